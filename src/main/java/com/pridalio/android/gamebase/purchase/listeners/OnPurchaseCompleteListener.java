package com.pridalio.android.gamebase.purchase.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

/**
 * Callback interface when a complete purchase request is finished.
 */
public interface OnPurchaseCompleteListener extends OnPurchaseListener {
    /**
     * This callback is called when the complete purchase request completed.
     */
    void onPurchaseComplete(@NonNull String storeCode, @NonNull PurchasableReceipt purchasableReceipt);
}
