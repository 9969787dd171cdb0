/*
 * Builds the presence heartbeat message for the socket channel. It is addressed with the app id
 * and server API version from system info and is sent once with no retries. It carries the access
 * token as a header and the user id as a parameter.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Tells the server the logged-in user is alive (presence/heartbeat, not retried).
 */
public class HeartbeatRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "presence";
    private static final String API_ID = "heartbeat";
    private static final int RETRY_COUNT = 0;

    public HeartbeatRequest(String userId, String accessToken) {
        super(PRODUCT_ID, API_ID, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), RETRY_COUNT);

        putHeader("X-TCGB-Access-Token", accessToken);
        putParameter("userId", userId);
    }
}
