package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.Nullable;

/**
 * Asks the launching product for the current status only.
 */
public class GetLaunchingStatusRequest extends GetLaunchingRequest {
    private static final String API_ID = "getLaunchingStatus";

    public GetLaunchingStatusRequest(@Nullable String userId, long lastCheckedNoticeTimeMillis) {
        super(API_ID, userId, lastCheckedNoticeTimeMillis);
    }
}
