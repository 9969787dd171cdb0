/*
 * Immutable result handed to INECallback. The two-argument constructor derives success from the
 * code, while the three-argument one lets the caller set it independently of the code.
 */
package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Result of an in-app purchase call; code 0 means success.
 */
public class InAppResult implements INEResult {
    private final boolean mSuccess;
    private final int mCode;
    private final String mMessage;

    public InAppResult(int code, String message) {
        // For example, code 0 gives success true, and code 104 gives false.
        this(code == 0, code, message);
    }

    public InAppResult(boolean success, int code, String message) {
        mSuccess = success;
        mCode = code;
        mMessage = message;
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // This is the text DebugLog prints in IAPActivity's answer.
        return "InAppResult{success=" + mSuccess + ", code=" + mCode + ", message=" + mMessage + "}";
    }
}
