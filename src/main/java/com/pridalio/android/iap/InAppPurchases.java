/*
 * Static facade over NEIAP. The nested InAppPurchase class forwards setup calls directly and wraps
 * each asynchronous NEIAP answer, an INEResult plus untyped data, into the JSON result and
 * exception of the matching callback. Three helpers share the conversion. toException yields null
 * on success. toJSONObject and toJSONArray parse the data's toString only on success, and return
 * null when the data is absent or not valid JSON. requestPurchase differs from the rest by
 * chaining two calls: an item query, then the purchase.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.util.DebugLog;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the IAP SDK. {@link InAppPurchase} forwards to NEIAP and turns its answers into JSON
 * and InAppPurchaseException.
 */
public final class InAppPurchases {
    /**
     * Returned as is by getSdkVersion.
     */
    private static final String SDK_VERSION = "1.5.3";

    private InAppPurchases() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Has the same simple name as com.pridalio.android.iap.InAppPurchase, which is why the
     * callback types below are written fully qualified.
     */
    public static final class InAppPurchase {
        private InAppPurchase() {
        }

        public static void registerServerPhase(InAppServer server) {
            NEIAP.registerServerPhase(server);
        }

        public static void setDebugMode(boolean debugMode) {
            DebugLog.setDebugMode(debugMode);
        }

        /**
         * Boxed to Long for NEIAP.registerAppId.
         */
        public static void registerAppId(long appId) {
            NEIAP.registerAppId(Long.valueOf(appId));
        }

        public static void registerMarketId(String marketId) {
            NEIAP.registerMarketId(marketId);
        }

        public static void registerUserId(String userId) {
            NEIAP.registerUserId(userId);
        }

        /**
         * Looks the item up in the market's item list for its currency and price, then buys it.
         */
        public static void requestPurchase(final Activity activity, final long itemSeq,
                                           final com.pridalio.android.iap.InAppPurchase.PurchaseCallback callback) {
            // The purchase needs the item's currency and price, which the caller does not pass. So
            // the item list is fetched first and scanned for the matching itemSeq.
            NEIAP.queryItems(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    // A failed query or unreadable data gives null here. The loop's null check
                    // then runs zero iterations.
                    JSONArray items = toJSONArray(result, data);
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        // optLong returns 0 when the field is missing or not a number, so an item
                        // without itemSeq matches only a requested itemSeq of 0.
                        if (item != null && item.optLong("itemSeq") == itemSeq) {
                            // optString gives "" for a missing currency and optDouble gives NaN
                            // for a missing price. The double is narrowed to float for createItem.
                            NEIAP.requestPurchase(activity, NEIAP.createItem(itemSeq, item.optString("currency"),
                                    (float) item.optDouble("price")), new INECallback() {
                                @Override
                                public void onCallback(INEResult result, Object data) {
                                    callback.onCallback(toJSONObject(result, data), toException(result));
                                }
                            });
                            // Stops at the first match, so only one purchase starts and the
                            // not-found callback below is skipped. The caller's callback then
                            // fires from the purchase answer.
                            return;
                        }
                    }
                    // Reached when no item matched. A successful query without the item, including
                    // one whose data could not be parsed, yields an INAPP_FAILED exception naming
                    // the itemSeq. A failed query passes on its own code and message. The result
                    // is null in both cases.
                    callback.onCallback(null, result.isSuccess() ? new InAppPurchaseException(
                            InAppExceptionType.INAPP_FAILED.getErrorCode(), "No purchasable item with itemSeq " + itemSeq)
                            : toException(result));
                }
            });
        }

        public static void queryPurchases(Activity activity, final com.pridalio.android.iap.InAppPurchase.PurchaseListCallback callback) {
            // The list reported is whatever NEIAP.queryIncompletePurchases answers.
            NEIAP.queryIncompletePurchases(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    callback.onCallback(toJSONArray(result, data), toException(result));
                }
            });
        }

        public static void processesIncompletePurchases(Activity activity, final com.pridalio.android.iap.InAppPurchase.IncompletePurchasesCallback callback) {
            NEIAP.processesIncompletePurchases(activity, new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    callback.onCallback(toJSONObject(result, data), toException(result));
                }
            });
        }

        public static void queryItems(Activity activity, com.pridalio.android.iap.InAppPurchase.ItemListCallback callback) {
            NEIAP.queryItems(activity, toItemListCallback(callback));
        }

        public static void queryTCConsoleItems(Activity activity, com.pridalio.android.iap.InAppPurchase.ItemListCallback callback) {
            NEIAP.queryTCConsoleItems(activity, toItemListCallback(callback));
        }

        /**
         * Shared by queryItems and queryTCConsoleItems, which differ only in the NEIAP query they
         * start.
         */
        private static INECallback toItemListCallback(final com.pridalio.android.iap.InAppPurchase.ItemListCallback callback) {
            return new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    callback.onCallback(toJSONArray(result, data), toException(result));
                }
            };
        }
    }

    /**
     * On failure the SDK's own code and message go into the exception unchanged.
     */
    private static InAppPurchaseException toException(INEResult result) {
        return result.isSuccess() ? null : new InAppPurchaseException(result.getCode(), result.getMessage());
    }

    /** The success data as a JSONObject; null on failure or unreadable data. */
    private static JSONObject toJSONObject(INEResult result, Object data) {
        try {
            // data.toString() is parsed, so data may be a String or any object whose text is JSON.
            // A success with null data also yields null, which cannot be told apart from a parse
            // failure.
            return result.isSuccess() && data != null ? new JSONObject(data.toString()) : null;
        } catch (JSONException e) {
            // The exception is swallowed after a debug log. On success the caller therefore sees a
            // null result together with a null exception.
            DebugLog.d("Unreadable result: " + data);
            return null;
        }
    }

    /** The success data as a JSONArray; null on failure or unreadable data. */
    private static JSONArray toJSONArray(INEResult result, Object data) {
        try {
            // Data "[{\"itemSeq\":5}]" gives a one-element array. Data "{}" throws JSONException
            // and gives null.
            return result.isSuccess() && data != null ? new JSONArray(data.toString()) : null;
        } catch (JSONException e) {
            DebugLog.d("Unreadable result: " + data);
            return null;
        }
    }
}
