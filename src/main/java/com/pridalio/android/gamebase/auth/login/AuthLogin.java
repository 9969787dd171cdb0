package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;

/**
 * The user authentication implementation class.
 */
public final class AuthLogin implements Loginable {
    public static final String DOMAIN = AuthLogin.class.getSimpleName();
    public static final String TAG = AuthLogin.class.getSimpleName();

    /**
     * A transport-level error always asks the caller to reset the stored auth token and keep the
     * last logged-in provider. A server-side failure uses the flags from the response instead.
     */
    public static final boolean DEFAULT_SHOULD_RESET_AUTH_TOKEN = true;
    public static final boolean DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER = false;

    private final GamebaseWebSocket mGamebaseWebSocket;
    private final String serverApiVersion;
    private final String appId;

    /**
     * The server API version and app ID given here are put on every login request this instance
     * builds.
     */
    public AuthLogin(GamebaseWebSocket gamebaseWebSocket,
                     final String serverApiVersion,
                     final String appId) {
        super();
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Requests login based on Gamebase Token.
     *
     * @param providerName The login provider name.
     * @param providerAccessToken Access token received from the login provider.
     * @param additionalData Additional data for Token login server.
     * @param callback A result callback.
     */
    @Override
    public void loginWithGamebaseAccessToken(@NonNull String providerName, @NonNull String providerAccessToken, @Nullable Map<String, Object> additionalData, @NonNull final OnLoginWithGamebaseAccessToken callback) {
        Logger.d(TAG, "requestTokenLogin()");

        // Both strings are checked before any request is built, so a bad argument never reaches
        // the socket.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(providerAccessToken, "accessToken");

        // Request
        TokenLoginRequest request = new TokenLoginRequest(providerName, providerAccessToken, additionalData, serverApiVersion, appId);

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
                // Get authToken object.
                AuthToken authToken = null;
                // Parsing runs before the error checks so that every failure path still passes the
                // callback whatever token the response carried. Any exception, including one from
                // a null response, is only logged and leaves authToken null.
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // A transport error takes precedence and returns before the response is validated
                // or its success flag read.
                if (error != null) {
                    callback.onFail(authToken, error, DEFAULT_SHOULD_RESET_AUTH_TOKEN, DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER);
                    return;
                }

                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");

                    // Check whether a client resets authentication data when error occurs.
                    boolean shouldResetAuthToken = response.shouldResetAuthToken();
                    boolean shouldResetLastLoggedInProvider = response.shouldResetLastLoggedInProvider();

                    // Get detailed information.
                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "tokenLogin", response);
                    // The server decides per failure whether the client drops its saved token and
                    // last provider.
                    callback.onFail(authToken, detailError, shouldResetAuthToken, shouldResetLastLoggedInProvider);
                    return;
                }

                Logger.d(TAG, "Request tokenLogin successful");

                // authToken can still be null here if the response data did not parse.
                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Requests login based on Idp credential.
     *
     * @param authProviderConfiguration Authentication provider configuration instance.
     * @param authProviderCredential Authentication provider credential instance.
     * @param callback A result callback.
     */
    @Override
    public void loginWithIdPCredential(@NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnLoginWithIdPToken callback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");

        Validate.notNull(authProviderConfiguration, "authProviderConfiguration");
        Validate.notNull(authProviderCredential, "authProviderCredential");

        // Request
        IdpLoginRequest request = new IdpLoginRequest(authProviderConfiguration, authProviderCredential, serverApiVersion, appId);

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
                // Get authToken object.
                AuthToken authToken = null;
                // Same parse-first order as the token login, so onFail also gets any token the
                // response carried.
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // Unlike the token login, the IdP callback receives no reset flags on either
                // failure path.
                if (error != null) {
                    callback.onFail(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "idPLogin", response);
                    callback.onFail(authToken, detailError);
                    return;
                }

                Logger.d(TAG, "Request idpLogin successful");

                callback.onSuccess(authToken);
            }
        });
    }
}
