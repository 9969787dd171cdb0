/*
 * Builds the addMapping auth request, which links another identity provider to an existing user.
 * Both constructors store userId and the forcing flag as parameters and attach an idPInfo payload
 * and a member payload. The second constructor also stores forcingMappingKey. The userId check
 * runs after the super call, so the access-token header is already set when it runs, but before
 * any parameter is stored.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class AddMappingRequest extends AuthRequest {

    public AddMappingRequest(
            final String userId,
            final String accessToken,
            final boolean isForcedMapping,
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String apiVersion,
            @NonNull final String appId) {
        super("addMapping", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        // The boolean is stored whether it is true or false, unlike the optional strings that
        // AuthRequest drops when empty.
        putParameter("forcing", isForcedMapping);
        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }

    public AddMappingRequest(
            final String userId,
            final String accessToken,
            final boolean isForcedMapping,
            final String forcedMappingKey,
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String apiVersion,
            @NonNull final String appId) {
        super("addMapping", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", isForcedMapping);
        // forcedMappingKey is not validated here, unlike userId, so it is stored exactly as passed
        // in.
        putParameter("forcingMappingKey", forcedMappingKey);

        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }
}
