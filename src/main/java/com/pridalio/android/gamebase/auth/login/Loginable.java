package com.pridalio.android.gamebase.auth.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.Map;

/**
 * A interface of login.
 */
public interface Loginable {

    /**
     * A callback interface when login with gamebase access token is finished.
     */
    interface OnLoginWithGamebaseAccessToken {
        /**
         * Notifies when response was successful.
         *
         * @param authToken Contains user information.
         */
        void onSuccess(AuthToken authToken);

        /**
         * Notifies when response was failed.
         *
         * @param authToken Contains user information.
         * @param gamebaseException Exception object.
         * @param shouldResetAuthToken Whether the authentication information should be reset.
         * @param shouldResetLastLoggedInProvider Whether the provider name of the last successful user authentication should be reset.
         */
        void onFail(AuthToken authToken, GamebaseException gamebaseException, boolean shouldResetAuthToken, boolean shouldResetLastLoggedInProvider);
    }

    /**
     * A callback interface when login with IdP credential is finished.
     */
    interface OnLoginWithIdPToken {
        /**
         * Notifies when response was successful.
         *
         * @param authToken Contains user information.
         */
        void onSuccess(AuthToken authToken);

        /**
         * Notifies when response was failed.
         *
         * @param authToken Contains user information.
         * @param gamebaseException Exception object.
         */
        void onFail(AuthToken authToken, GamebaseException gamebaseException);
    }

    /**
     * Tries login with gamebase access token.
     *
     * @param providerName A token provider name.
     * @param providerAccessToken A token of the token provider that has been authenticated.
     * @param additionalData if additional data for login is needed send as parameter.
     * @param callback A result callback.
     */
    void loginWithGamebaseAccessToken(@NonNull String providerName, @NonNull String providerAccessToken, @Nullable Map<String, Object> additionalData, @NonNull final OnLoginWithGamebaseAccessToken callback);

    /**
     * Requests login with idp credential.
     *
     * @param authProviderConfiguration An authentication provider configuration object.
     * @param authProviderCredential An authentication provider credential object.
     * @param callback A result callback.
     */
    void loginWithIdPCredential(@NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnLoginWithIdPToken callback);


}
