package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * The user logout implementation class.
 */
public class AuthLogout implements Logoutable {
    public static final String DOMAIN = AuthLogout.class.getSimpleName();
    public static final String TAG = AuthLogout.class.getSimpleName();

    private final GamebaseWebSocket mGamebaseWebSocket;
    private final String serverApiVersion;
    private final String appId;

    /**
     * The server API version and app ID given here are put on every logout request this instance
     * builds.
     */
    public AuthLogout(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Requests logout.
     *
     * @param userId The user ID.
     * @param accessToken The user information for the authentication.
     * @param callback A result callback.
     */
    @Override
    public void logout(@NonNull String userId, @NonNull String accessToken, @NonNull final OnLogout callback) {
        Logger.d(TAG, "requestLogout()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Request
        LogoutRequest request = new LogoutRequest(userId, accessToken, serverApiVersion, appId);

        // Each completion calls exactly one of onFail or onSuccess, because every failure branch
        // returns.
        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            /**
             * Called to indicate the request is complete and gives either a valid response or exception.
             *
             * @param socket A Gamebase web socket instance which called this callback.
             * @param response A web socket response.
             * @param error An exception.
             */
            @Override
            public void onCompleted(@NonNull WebSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                // Logout reads nothing from the response, so a transport error is reported
                // immediately and the response is never touched.
                if (error != null) {
                    callback.onFail(error);
                    return;
                }

                // Past this point a missing response goes to Validate rather than to the callback.
                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");

                    // Get detailed information.
                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "logout", response);
                    callback.onFail(detailError);
                    return;
                }

                Logger.d(TAG, "Request logout successful");

                callback.onSuccess();
            }
        });
    }
}
