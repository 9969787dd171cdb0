/*
 * Withdraws a user account by sending a WithdrawRequest over the shared game websocket and
 * reporting the outcome through the Withdrawable callback. The request carries the user ID and
 * token together with the API version and app ID given at construction. The reply arrives
 * asynchronously in the request callback. There, a transport error goes to onFail as is, a success
 * response or one extra result code goes to onSuccess, and any other response goes to onFail as an
 * error built from that response.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public class AuthWithdraw implements Withdrawable {

    /**
     * Used as the error domain when a failure is built from a server response.
     */
    public static final String DOMAIN = AuthWithdraw.class.getSimpleName();
    public static final String TAG = AuthWithdraw.class.getSimpleName();

    private final String serverApiVersion;
    private final String appId;
    private final GamebaseWebSocket mGamebaseWebSocket;

    public AuthWithdraw(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void withdraw(@NonNull final String userId, @NonNull String token, @NonNull final OnWithdraw callback) {
        Logger.d(TAG, "requestWithdraw()");

        // Only the user ID is checked here; the token is passed on as given.
        Validate.notNullOrEmpty(userId, "userId");

        final WithdrawRequest request = new WithdrawRequest(userId, token, serverApiVersion, appId);

        mGamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket ws, @Nullable WebSocketResponse webSocketResponse, @Nullable GamebaseException gamebaseException) {

                // A transport or request error goes straight to the caller without the response
                // being examined.
                if (gamebaseException != null) {
                    callback.onFail(gamebaseException);
                    return;
                }

                Validate.notNull(webSocketResponse, "response");

                // Besides a success flag, result code -4100401 is also reported as a successful
                // withdrawal.
                if (webSocketResponse.isSuccess() || webSocketResponse.getResultCode() == -4100401) {
                    Logger.d(TAG, "Request withdraw successful");
                    callback.onSuccess();

                } else {
                    Logger.v(TAG, "Request withdraw failed (" + webSocketResponse.getResponseData() + ")");

                    // Builds the error from the response itself, tagged with this class's domain
                    // and the "withdraw" API name.
                    GamebaseException responseError = AuthErrorManager.newErrorByResponse(DOMAIN, "withdraw", webSocketResponse);

                    callback.onFail(responseError);
                }
            }
        });
    }

}
