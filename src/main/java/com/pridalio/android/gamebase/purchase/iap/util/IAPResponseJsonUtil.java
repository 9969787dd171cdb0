/*
 * Converts IAP SDK JSON into Gamebase purchase objects: single receipts, receipt lists, retry
 * results made of a success list and a fail list, and item lists. Every field is read with a
 * required getter. One absent or wrongly typed field aborts the whole call with JSONException, and
 * no partial result is returned.
 */
package com.pridalio.android.gamebase.purchase.iap.util;

import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JSON answers of the IAP SDK. A missing or mistyped field throws JSONException.
 */
public final class IAPResponseJsonUtil {
    private IAPResponseJsonUtil() {
    }

    public static PurchasableReceipt parsePurchasableReceipt(JSONObject json) throws JSONException {
        PurchasableReceipt receipt = new PurchasableReceipt();
        receipt.itemSeq = json.getLong("itemSeq");
        // The price is read as a double and narrowed to float, so digits beyond float precision
        // are rounded.
        receipt.price = (float) json.getDouble("price");
        receipt.currency = json.getString("currency");
        receipt.paymentSeq = json.getString("paymentSeq");
        receipt.purchaseToken = json.getString("purchaseToken");
        return receipt;
    }

    public static List<PurchasableReceipt> parsePurchasableReceiptList(JSONArray array) throws JSONException {
        List<PurchasableReceipt> receipts = new ArrayList<>();
        // An empty array gives an empty list; one bad element throws and discards the receipts
        // already parsed.
        for (int i = 0; i < array.length(); i++) {
            receipts.add(parsePurchasableReceipt(array.getJSONObject(i)));
        }
        return receipts;
    }

    public static PurchasableRetryTransactionResult parsePurchasableRetryTransactionResult(JSONObject json) throws JSONException {
        PurchasableRetryTransactionResult result = new PurchasableRetryTransactionResult();
        result.successList = parsePurchasableReceiptList(json.getJSONArray("successList"));
        // Both arrays must be present, even when they are empty.
        result.failList = parsePurchasableReceiptList(json.getJSONArray("failList"));
        return result;
    }

    public static List<PurchasableItem> parsePurchasableItemList(JSONArray array) throws JSONException {
        List<PurchasableItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PurchasableItem item = new PurchasableItem();
            item.itemSeq = json.getLong("itemSeq");
            item.price = (float) json.getDouble("price");
            item.currency = json.getString("currency");
            // Item JSON uses the keys name and productId, which map to itemName and marketItemId.
            item.itemName = json.getString("name");
            item.marketItemId = json.getString("productId");
            items.add(item);
        }
        return items;
    }
}
