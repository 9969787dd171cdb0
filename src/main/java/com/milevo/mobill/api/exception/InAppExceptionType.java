/*
 * Each constant pairs a fixed code, 101 to 106, with an English message. IAPActivity wraps both
 * into an InAppResult, and since none of these codes is 0, those results report failure.
 */
package com.milevo.mobill.api.exception;

/**
 * Failure kinds of the in-app purchase core, each with its own code.
 */
public enum InAppExceptionType {
    USER_CANCEL(101, "The purchase was cancelled."),
    FORCED_TERMINATION_ERROR(102, "The purchase screen was closed before the purchase ended."),
    INAPP_FAILED(103, "The purchase failed."),
    INAPP_INITIALIZED_ERROR(104, "In-app purchase could not be initialized."),
    UNSUPPORTED_MARKET(105, "This market is not supported."),
    INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(106, "The cash is insufficient.");

    private final int mErrorCode;
    private final String mMessage;

    InAppExceptionType(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * For example, UNSUPPORTED_MARKET with "GG" gives "This market is not supported. (marketId:
     * GG)"; a null id appears as "null".
     */
    public String getMessageWithMarketId(String marketId) {
        return mMessage + " (marketId: " + marketId + ")";
    }
}
