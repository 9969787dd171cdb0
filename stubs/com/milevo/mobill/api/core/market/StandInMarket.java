// Stand-in for the store billing markets and the IAP server behind them; no store is reached.
// A purchase comes back UNPAID unless test code switches the market to paid; nothing is left
// unconsumed; the items come from iap-items.json beside this file, filtered by the app id.
package com.milevo.mobill.api.core.market;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevo.common.INECallback;
import com.milevo.mobill.api.core.INEItem;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.core.InternalInAppPurchase;
import com.milevo.mobill.api.exception.InAppExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StandInMarket implements InternalInAppPurchase {
    private static final String ITEMS_RESOURCE = "iap-items.json";

    private static final AtomicLong sPaymentSeq = new AtomicLong();
    /** Unpaid unless a test sets it, from test code in this package. */
    static volatile boolean sPaid = false;

    private final long mAppId;
    private final String mMarketId;

    public StandInMarket(long appId, String marketId) {
        mAppId = appId;
        mMarketId = marketId;
    }

    @Override
    public void requestPurchase(Activity activity, INEItem item, INECallback callback) {
        JsonObject found = null;
        for (JsonElement element : items(true)) {
            if (element.getAsJsonObject().get("itemSeq").getAsLong() == item.getItemId()) {
                found = element.getAsJsonObject();
            }
        }
        if (found == null) {
            callback.onCallback(failure("No item " + item.getItemId() + " for app " + mAppId), null);
            return;
        }
        if (!sPaid) {
            callback.onCallback(failure("The purchase was not paid."), null);
            return;
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("itemSeq", item.getItemId());
        receipt.addProperty("productId", found.get("productId").getAsString());
        receipt.addProperty("price", item.getPrice());
        receipt.addProperty("currency", item.getCurrency());
        receipt.addProperty("paymentSeq", mMarketId + "-" + mAppId + "-" + sPaymentSeq.incrementAndGet());
        receipt.addProperty("purchaseToken", UUID.randomUUID().toString());
        callback.onCallback(new InAppResult(true, 0, null), receipt);
    }

    // No store screen runs, so there is no lifecycle to follow.
    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    /** Paid purchases are consumed at once, so none is ever left. */
    @Override
    public void queryIncompletePurchases(Activity activity, INECallback callback) {
        callback.onCallback(new InAppResult(true, 0, null), new JsonArray());
    }

    @Override
    public void queryItems(Activity activity, INECallback callback) {
        callback.onCallback(new InAppResult(true, 0, null), items(true));
    }

    @Override
    public void queryTCConsoleItems(Activity activity, INECallback callback) {
        callback.onCallback(new InAppResult(true, 0, null), items(false));
    }

    @Override
    public void initializeForApi(Activity activity, INECallback callback) {
        queryIncompletePurchases(activity, callback);
    }

    /** Delivers every incomplete purchase given; none fails here. */
    @Override
    public void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement incompletePurchases) {
        JsonObject result = new JsonObject();
        result.add("successList", incompletePurchases.getAsJsonArray());
        result.add("failList", new JsonArray());
        callback.onCallback(new InAppResult(true, 0, null), result);
    }

    private static InAppResult failure(String message) {
        return new InAppResult(InAppExceptionType.INAPP_FAILED.getErrorCode(), message);
    }

    /** The items of this app: the ones on sale, or all registered ones. */
    private JsonArray items(boolean onSaleOnly) {
        JsonArray items = new JsonArray();
        for (JsonElement element : readItems()) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("appId").getAsLong() == mAppId && (!onSaleOnly || item.get("active").getAsBoolean())) {
                items.add(item);
            }
        }
        return items;
    }

    private static JsonArray readItems() {
        try (InputStream in = StandInMarket.class.getResourceAsStream(ITEMS_RESOURCE)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + ITEMS_RESOURCE, e);
        }
    }
}
