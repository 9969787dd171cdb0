package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Receipt of a paid purchase; paymentSeq identifies the payment.
 */
public class PurchasableReceipt extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;

    @Override
    public String toString() {
        return toJsonString();
    }
}
