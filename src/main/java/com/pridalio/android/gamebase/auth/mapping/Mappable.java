package com.pridalio.android.gamebase.auth.mapping;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Public interface about user mapping.
 */
public interface Mappable {

    /**
     * This is the result of both addMapping and addMappingForcibly. Both methods receive the token
     * parsed from the response, which is null when parsing failed. On a server-side failure the
     * exception may carry a "forcingMappingTicket" extra.
     */
    interface OnAddMapping {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException gamebaseException);
    }

    /**
     * This is the result of removeMapping. Both methods receive the token parsed from the
     * response, which is null when parsing failed. The failure exception never carries a mapping
     * ticket extra.
     */
    interface OnRemoveMapping {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException gamebaseException);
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
    void addMapping(@NonNull String userId, @NonNull String userAccessToken, @NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnAddMapping callback);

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
    void addMappingForcibly(@NonNull String userId, @NonNull String userAccessToken, @NonNull String forcingMappingKey, @NonNull AuthProviderConfiguration authProviderConfiguration, @NonNull AuthProviderCredential authProviderCredential, @NonNull final OnAddMapping callback);

    /**
     * Removes the specified user account mapping from the specified provider.
     *
     * @param providerName A token provider name.
     * @param userId The user ID.
     * @param userAccessToken The user information for the authentication.
     * @param callback A result callback.
     */
    void removeMapping(@NonNull String providerName, @NonNull String userId, @NonNull String userAccessToken, @NonNull final OnRemoveMapping callback);


}
