package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * Builds an "addMapping" request from the user id, the forcing flag, provider info and device
 * member info.
 */
public final class AddMappingRequest extends AuthRequest {

    public AddMappingRequest(
            final String newUserId,
            final String accessToken,
            final boolean isForcedMapping,
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String zone,
            @NonNull final String region) {
        super("addMapping", accessToken, zone, region);

        // Java requires the super call first, so userId is checked only after the header has been
        // set.
        Validate.notNullOrEmpty(newUserId, "userId");

        putParameter("userId", newUserId);
        putParameter("forcing", isForcedMapping);
        // newPayloadIdpInfo dereferences both the configuration and the credential, so neither may
        // be null.
        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }

    /**
     * Same request as above, but it also sends forcingMappingKey, which is not validated here.
     */
    public AddMappingRequest(
            final String newUserId,
            final String accessToken,
            final boolean isForcedMapping,
            final String forcedMappingKey,
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String zone,
            @NonNull final String region) {
        super("addMapping", accessToken, zone, region);

        Validate.notNullOrEmpty(newUserId, "userId");

        putParameter("userId", newUserId);
        putParameter("forcing", isForcedMapping);
        putParameter("forcingMappingKey", forcedMappingKey);

        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }
}
