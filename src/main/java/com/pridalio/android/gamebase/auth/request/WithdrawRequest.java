/*
 * Builds the withdraw auth request for a user, with the access token as a header when it is
 * non-empty and the validated userId as the only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

public final class WithdrawRequest extends AuthRequest {

    public WithdrawRequest(
            final String userId,
            final String accessToken,
            @NonNull final String apiVersion,
            @NonNull final String appId) {
        super("withdraw", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }

}
