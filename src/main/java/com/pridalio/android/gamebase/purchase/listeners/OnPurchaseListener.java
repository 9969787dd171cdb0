package com.pridalio.android.gamebase.purchase.listeners;

/**
 * Marker for the listeners that GamebasePurchase notifies.
 */
public interface OnPurchaseListener {
}
