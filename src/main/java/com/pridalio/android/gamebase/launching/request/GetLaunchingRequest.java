/*
 * Builds the launching request for the socket channel, sent with up to three retries. It carries
 * the user id when known, the last notice time, and the display and device language codes. The
 * package-private constructor lets GetLaunchingStatusRequest reuse every parameter under its own
 * API id.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Asks the launching product for the whole launching data.
 */
public class GetLaunchingRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "launching";
    private static final int RETRY_COUNT = 3;
    private static final String API_ID = "getLaunching";

    public GetLaunchingRequest(@Nullable String userId, long lastCheckedNoticeTimeMillis) {
        this(API_ID, userId, lastCheckedNoticeTimeMillis);
    }

    GetLaunchingRequest(String apiId, @Nullable String userId, long lastCheckedNoticeTimeMillis) {
        super(PRODUCT_ID, apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), RETRY_COUNT);

        // userId is left out before login.
        if (userId != null) {
            putParameter("userId", userId);
        }
        // Always sent, and passed through unchanged, even when it is 0.
        putParameter("lastCheckedNoticeTime", lastCheckedNoticeTimeMillis);
        // The server answers them in request.language and launching.app.language.deviceLanguage.
        putParameter("displayLanguage", DisplayLanguage.getInstance().getDisplayLanguageCode());
        // Both codes are read from DisplayLanguage each time a request is built, so a language
        // change shows in the next request.
        putParameter("deviceLanguage", DisplayLanguage.getInstance().getDeviceLanguageCode());
    }
}
