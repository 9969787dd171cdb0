/*
 * Builds the tokenLogin auth request, which signs in with a provider name and an existing access
 * token. The token is used twice, as the header and inside the tokenInfo payload, where
 * newPayloadTokenInfo requires it to be non-empty.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public final class TokenLoginRequest extends AuthRequest {

    public TokenLoginRequest(
            @NonNull final String providerName,
            @NonNull final String accessToken,
            @Nullable final Map<String, Object> extraParams,
            @NonNull final String apiVersion,
            @NonNull final String appId) {
        super("tokenLogin", accessToken, apiVersion, appId);

        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken, extraParams));
        putPayload("member", newPayloadMember());
    }

}
