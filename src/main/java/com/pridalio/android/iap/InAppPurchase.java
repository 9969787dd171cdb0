/*
 * Holds the four callback interfaces of the IAP entry points and cannot be instantiated.
 * Object-result callbacks get a JSONObject and list-result callbacks get a JSONArray. As
 * InAppPurchases fills them, the result is null on failure and the exception carries the SDK's
 * code and message.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks of the IAP SDK; the exception is null on success.
 */
public final class InAppPurchase {
    private InAppPurchase() {
    }

    public interface PurchaseCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    public interface IncompletePurchasesCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    public interface PurchaseListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    public interface ItemListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }
}
