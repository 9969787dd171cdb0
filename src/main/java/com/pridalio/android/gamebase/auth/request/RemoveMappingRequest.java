/*
 * Builds the removeMapping auth request, which unlinks one identity provider from a user.
 * providerName, userId and accessToken are all validated. The provider name is stored under the
 * parameter key idPCode, the same key newPayloadIdpInfo uses.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class RemoveMappingRequest extends AuthRequest {

    public RemoveMappingRequest(
            final String providerName,
            final String userId,
            final String accessToken,
            @NonNull final String apiVersion,
            @NonNull final String appId) {
        super("removeMapping", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
