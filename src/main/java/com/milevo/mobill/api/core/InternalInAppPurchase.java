package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;

/**
 * Contract of a store market. Every answer goes to the given callback; list answers carry a Gson
 * JsonArray, the purchase a JsonObject receipt.
 */
public interface InternalInAppPurchase {
    void requestPurchase(Activity activity, INEItem item, INECallback callback);

    void onResume();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void queryIncompletePurchases(Activity activity, INECallback callback);

    void queryItems(Activity activity, INECallback callback);

    void queryTCConsoleItems(Activity activity, INECallback callback);

    /** Answers the incomplete purchases as a JsonElement, to be handed to processesIncompletePurchases. */
    void initializeForApi(Activity activity, INECallback callback);

    void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement incompletePurchases);
}
