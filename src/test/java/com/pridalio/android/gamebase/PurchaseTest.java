/*
 * Tests Gamebase.Purchase as a game calls it: each test first initializes and logs in a guest
 * through the shared base class, then sends a request whose answer arrives in a Result that await
 * blocks on. A purchase does not finish on its own: it starts the IAPActivity screen, and
 * runPurchaseScreen builds that screen from the started intent so the purchase can run.
 * PaidMarket.setPaid decides whether that purchase is paid, and completion looks for the server's
 * record of a completed purchase. Error codes are compared as plain numbers.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.milevo.mobill.api.core.IAPActivity;
import com.milevo.mobill.api.core.market.PaidMarket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Gamebase.Purchase on the billing stand-in (app id 1010 for store GG in the launching data).
 */
public class PurchaseTest extends GamebaseTestCase {
    /**
     * Item seq of the first item in both the purchasable and the console list, and the item every
     * purchase here asks for.
     */
    private static final long GEM_100 = 1000001L;

    @Test
    public void itemListsComeFromTheStoreOfTheLaunchingAppId() {
        initialize();
        login("guest");

        Result<List<PurchasableItem>> purchasable = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable);
        // itemSeqs keeps the list order and List.equals compares in order, so this checks both the
        // items and their order; the console list at 44 has one more item.
        assertEquals(List.of(1000001L, 1000002L), itemSeqs(await(purchasable).require()));

        Result<List<PurchasableItem>> console = new Result<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console);
        assertEquals(List.of(1000001L, 1000002L, 1000003L), itemSeqs(await(console).require()));
    }

    @Test
    public void storeCodeChoosesThePurchaseModule() {
        initialize();
        login("guest");
        // The store code comes from the default configuration until setStoreCode changes it.
        assertEquals("GG", Gamebase.Purchase.getStoreCode());
        try {
            // A store code with no purchase module gives 4999; the finally block puts GG back so
            // that later tests in the same process still start from GG.
            Gamebase.Purchase.setStoreCode("REDBEANCC");
            Result<List<PurchasableItem>> result = new Result<>();
            Gamebase.Purchase.requestItemListPurchasable(activity, result);
            assertEquals(4999, await(result).error.getCode());
        } finally {
            Gamebase.Purchase.setStoreCode("GG");
        }
    }

    @Test
    public void storeWithoutIapAppIdInLaunchingLeavesPurchaseOff() {
        // ONESTORE has no IAP app id in the launching data, so purchase stays off and requests
        // answer 4001.
        initialize(configuration().setStoreCode("ONESTORE"));
        login("guest");
        Result<List<PurchasableItem>> result = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, result);
        assertEquals(4001, await(result).error.getCode());
    }

    @Test
    public void unpaidPurchaseFailsAndASecondOneWhileItRunsIsRefused() {
        initialize();
        login("guest");

        Result<PurchasableReceipt> first = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, GEM_100, first);
        Result<PurchasableReceipt> second = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, GEM_100, second);
        // The first purchase is still waiting for its screen, so the second is refused at once
        // with 4003 and the first is not answered yet.
        assertEquals(4003, await(second).error.getCode());
        assertFalse(first.done);

        runPurchaseScreen();
        // PaidMarket is unpaid unless setPaid(true), so the purchase fails with 4201 and its cause
        // carries code 103.
        assertEquals(4201, await(first).error.getCode());
        assertEquals(103, ((GamebaseException) first.error.getCause()).getCode());

        // The refusal ended the running purchase: the next one reaches the store again.
        Result<PurchasableReceipt> again = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, GEM_100, again);
        runPurchaseScreen();
        assertEquals(4201, await(again).error.getCode());
    }

    @Test
    public void paidPurchaseGivesReceiptAndIsReportedToTheServer() {
        initialize();
        login("guest");
        String userId = Gamebase.getUserID();

        Result<PurchasableReceipt> result = new Result<>();
        // The paid flag is static, so the finally block resets it even when the purchase fails and
        // the test aborts.
        PaidMarket.setPaid(true);
        try {
            Gamebase.Purchase.requestPurchase(activity, GEM_100, result);
            runPurchaseScreen();
            await(result).require();
        } finally {
            PaidMarket.setPaid(false);
        }
        PurchasableReceipt receipt = result.data;
        assertEquals(GEM_100, receipt.itemSeq);
        assertNotNull(receipt.paymentSeq);

        // The completion is reported to the server after the receipt is delivered, so the test
        // idles until a record with this paySeq appears.
        idleUntil(() -> completion(receipt.paymentSeq) != null);
        assertEquals(userId, completion(receipt.paymentSeq).getAsJsonObject("parameters").get("userId").getAsString());
    }

    @Test
    public void notConsumedListIsEmptyAndRetryDeliversNothing() {
        initialize();
        login("guest");

        Result<List<PurchasableReceipt>> notConsumed = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
        assertTrue(await(notConsumed).require().isEmpty());

        Result<PurchasableRetryTransactionResult> retry = new Result<>();
        Gamebase.Purchase.requestRetryTransaction(activity, retry);
        assertTrue(await(retry).require().successList.isEmpty());
        assertTrue(retry.data.failList.isEmpty());
    }

    @Test
    public void requestsBeforeLoginAreRefused() {
        initialize();
        // A user may still be logged in after initialize, so the test logs out first and only when
        // a user id is present.
        if (Gamebase.getUserID() != null && !Gamebase.getUserID().isEmpty()) {
            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            await(logout).require();
        }

        Result<PurchasableReceipt> purchase = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, GEM_100, purchase);
        assertEquals(2, await(purchase).error.getCode());
        Result<List<PurchasableItem>> items = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items);
        assertEquals(2, await(items).error.getCode());
        // Both refusals come before any screen starts: no activity was launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Android would create the purchase screen NEIAP started; the purchase runs there. */
    private void runPurchaseScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before the purchase screen, so their intents are
        // skipped until the IAPActivity one.
        while (intent != null && !IAPActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The loop also stops when no started intents are left, and this assertion then fails the
        // test with a message.
        assertNotNull("IAPActivity was not started", intent);
        Robolectric.buildActivity(IAPActivity.class, intent).setup();
        idleUntil(() -> true);
    }

    /**
     * Scans every completePurchase record in order and returns the first whose payload.paySeq
     * matches; null when none matches, which keeps the idleUntil at 113 waiting.
     */
    private static JsonObject completion(String paySeq) {
        for (JsonObject record : server.records("completePurchase")) {
            if (paySeq.equals(record.getAsJsonObject("payload").get("paySeq").getAsString())) {
                return record;
            }
        }
        return null;
    }

    private static List<Long> itemSeqs(List<PurchasableItem> items) {
        List<Long> seqs = new ArrayList<>();
        for (PurchasableItem item : items) {
            seqs.add(item.itemSeq);
        }
        return seqs;
    }
}
