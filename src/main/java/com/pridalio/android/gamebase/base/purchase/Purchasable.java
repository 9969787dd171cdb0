/*
 * Interface that the purchase adapters loaded by reflection are cast to, so callers use one set of
 * calls for any store. init() receives the activity and app ID. Every other request reports its
 * outcome only through callbacks: PurchaseCallback carries a typed result (item lists, unconsumed
 * receipts, a purchase receipt or a retry result), and PurchaseVoidCallback covers steps that only
 * succeed or fail. Both report failure as a GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public interface Purchasable {
    void init(@NonNull Activity activity, @NonNull String appID);

    String getProviderName();

    void requestRetryTransaction(@NonNull Activity activity, @NonNull PurchaseCallback<PurchasableRetryTransactionResult> callback);

    /**
     * The callback may be null here, unlike in the other requests.
     */
    void initializePurchase(@NonNull Activity activity, @NonNull PurchaseConfiguration config, @Nullable PurchaseVoidCallback callback);

    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListPurchasable(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableReceipt>> callback);

    void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull PurchaseCallback<PurchasableReceipt> callback);

    interface PurchaseVoidCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }

    interface PurchaseCallback<T> {
        void onSuccess(T result);

        void onError(GamebaseException error);
    }
}
