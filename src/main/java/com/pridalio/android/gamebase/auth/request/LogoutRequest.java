/*
 * Builds the logout auth request, storing both userId and accessToken as parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class LogoutRequest extends AuthRequest {

    public LogoutRequest(@NonNull final String userId,
                         @NonNull final String accessToken,
                         @NonNull final String apiVersion,
                         @NonNull final String appId) {
        super("logout", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");
        // Unlike the transfer-account requests, accessToken is validated here too. It ends up both
        // as the header set by AuthRequest and as a parameter.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
