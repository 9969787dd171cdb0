/*
 * Holds the adapter's build version string, which PurchaseIAPAdapter.init logs next to the IAP SDK
 * version.
 */
package com.pridalio.android.gamebase.purchase.iap;

/**
 * PurchaseAdapter Version
 */
public class PurchaseAdapterVersion {
    public static final String BUILD = "2.3.0";
}
