package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * Receipts of the unfinished purchases that a retry delivered or failed to deliver.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;

    @Override
    public String toString() {
        return toJsonString();
    }
}
