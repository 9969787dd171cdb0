/*
 * Builds the transferAccountWithIdPLogin auth request, which pairs an identity-provider login with
 * a transfer account id and password. Like IdpLoginRequest it passes no access token, so no token
 * header is set. The idPInfo and member payloads are built the same way as for a plain provider
 * login.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.HashMap;

public final class TransferAccountWithIdPLoginRequest extends AuthRequest {

    public TransferAccountWithIdPLoginRequest(
            final String accountId,
            final String accountPassword,
            final AuthProviderConfiguration authProviderConfiguration,
            final AuthProviderCredential authProviderCredential,
            @NonNull final String apiVersion,
            @NonNull final String appId) {

        super("transferAccountWithIdPLogin", null, apiVersion, appId);

        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());

        // Unlike RenewTransferAccountRequest, id and password are stored as given, with no
        // empty-to-null conversion and no validation.
        putPayload("account", new HashMap<String, String>() {{
            put("id", accountId);
            put("password", accountPassword);
        }});

    }
}
