/*
 * Builds the idPLogin auth request, which signs in with an identity provider's credential. No
 * access token is passed, so no token header is set. The content is the idPInfo payload built from
 * the provider configuration and credential, plus the device member payload.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class IdpLoginRequest extends AuthRequest {

    public IdpLoginRequest(
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String apiVersion,
            @NonNull final String appId) {

        super("idPLogin", null, apiVersion, appId);

        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }
}
