package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why a transfer was refused, from the reply's "failTransferAccount" part. blockEndDate is epoch
 * milliseconds.
 */
public final class TransferAccountFailInfo extends ValueObject {

    private int failCount;
    private long blockEndDate;
    private String failResult;

    public int getFailCount() {
        return failCount;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
