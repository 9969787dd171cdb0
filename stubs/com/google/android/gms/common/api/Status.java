// Stand-in for Google Play services' call status.
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Status, this one is not Parcelable and implements no Result.
 */
public final class Status {

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
