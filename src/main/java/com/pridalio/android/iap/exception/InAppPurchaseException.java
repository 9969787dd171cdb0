package com.pridalio.android.iap.exception;

/**
 * Failure of an IAP SDK call; the error code is an InAppExceptionType code.
 */
public class InAppPurchaseException extends Exception {
    private final int mErrorCode;

    public InAppPurchaseException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
