package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * A authentication mapping class.
 */
public final class AuthMapping implements Mappable {
    /**
     * All three operations share one pattern. They send a request over the web socket, parse an
     * AuthToken from the response first, then report either the transport error, a server-side
     * error, or success.
     */
    private static final String TAG = AuthMapping.class.getSimpleName();
    private static final String DOMAIN = AuthMapping.class.getSimpleName();

    private final GamebaseWebSocket mGamebaseWebSocket;
    private final String serverApiVersion;
    private final String appId;

    public AuthMapping(GamebaseWebSocket gamebaseWebSocket, String serverApiVersion, String appId) {
        this.mGamebaseWebSocket = gamebaseWebSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Adds the mapping of corresponding provider name with specified provider credential.
     *
     * @param userId The user ID.
     * @param userAccessToken The user information for the authentication.
     * @param authProviderConfiguration Authentication provider configuration instance.
     * @param authProviderCredential Authentication provider credential instance.
     * @param callback A result callback.
     */
    @Override
    public void addMapping(@NonNull String userId, @NonNull String userAccessToken, @NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnAddMapping callback) {
        Logger.d(TAG, "requestAddMapping()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(authProviderConfiguration, "providerConfiguration");
        Validate.notNull(authProviderCredential, "providerCredential");

        // Request
        AddMappingRequest request = new AddMappingRequest(userId, userAccessToken, false, authProviderConfiguration, authProviderCredential, serverApiVersion, appId);

        // The false flag with no forcing key marks a normal mapping. addMappingForcibly sends true
        // plus the key through the same request type.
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
                // Parsing runs before the error checks so that onFail still gets any token the
                // response carried. Any exception, including one from a null response, is only
                // logged and leaves authToken null.
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                // A transport error returns before the response is validated and carries no
                // mapping ticket extra.
                if (error != null) {
                    callback.onFail(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");

                    // Get detailed information.
                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);

                    // Put the mapping ticket in the error object if it exists.
                    try {
                        // If authToken is null or the getter throws, the exception is only logged
                        // and the error is sent without the "forcingMappingTicket" extra.
                        detailError.putExtra("forcingMappingTicket", authToken.getAuthMappingTicket());
                    } catch (Exception e) {
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }
                    callback.onFail(authToken, detailError);
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");

                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Requests the forcible mapping of corresponding provider name with specified provider credential.
     *
     * @param userId The user ID.
     * @param userAccessToken The user information for the authentication.
     * @param forcingMappingKey A forcing mapping key.
     * @param authProviderConfiguration Authentication provider configuration instance.
     * @param authProviderCredential Authentication provider credential instance.
     * @param callback A result callback.
     */
    @Override
    public void addMappingForcibly(@NonNull String userId, @NonNull String userAccessToken, @NonNull String forcingMappingKey, @NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnAddMapping callback) {
        Logger.d(TAG, "requestAddMapping forcibly()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(forcingMappingKey, "forcingMappingKey");

        // Request
        AddMappingRequest request = new AddMappingRequest(userId, userAccessToken, true, forcingMappingKey, authProviderConfiguration, authProviderCredential, serverApiVersion, appId);

        // Response handling matches addMapping, including the ticket extra on a server-side
        // failure.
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
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    callback.onFail(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");

                    // Get detailed information.
                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);

                    // Put the mapping ticket in the error object if it exists.
                    try {
                        // A null authToken or a throwing getter only skips the extra; the callback
                        // still receives the error.
                        detailError.putExtra("forcingMappingTicket", authToken.getAuthMappingTicket());
                    } catch (Exception e) {
                        Logger.d(TAG, "There does not exist forcingMappingTicket key in response.");
                    }
                    callback.onFail(authToken, detailError);
                    return;
                }

                Logger.d(TAG, "Request addMapping successful");

                callback.onSuccess(authToken);
            }
        });
    }

    /**
     * Removes the specified user account mapping from the specified provider.
     *
     * @param providerName A token provider name.
     * @param userId The user ID.
     * @param userAccessToken The user information for the authentication.
     * @param callback A result callback.
     */
    @Override
    public void removeMapping(@NonNull String providerName, @NonNull String userId, @NonNull String userAccessToken, @NonNull final OnRemoveMapping callback) {
        Logger.d(TAG, "requestRemoveMapping()");

        // All three strings are checked before the request is built.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(userAccessToken, "accessToken");

        // Request
        RemoveMappingRequest request = new RemoveMappingRequest(providerName, userId, userAccessToken, serverApiVersion, appId);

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
                // Same parse-first order as the mapping calls, so onFail also receives any token
                // the response carried.
                try {
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (error != null) {
                    callback.onFail(authToken, error);
                    return;
                }

                Validate.notNull(response, "response");

                if (!response.isSuccess()) {
                    Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");

                    // Get detailed information.
                    GamebaseException detailError =
                            AuthErrorManager.newErrorByResponse(DOMAIN, "removeMapping", response);
                    // Unlike addMapping, removeMapping attaches no mapping ticket to its error.
                    callback.onFail(authToken, detailError);
                    return;
                }

                Logger.d(TAG, "Request removeMapping successful");

                // authToken can still be null here if the response data did not parse.
                callback.onSuccess(authToken);
            }
        });
    }
}
