/*
 * Builds the getTransferAccount auth request for one user, with the access token as a header when
 * it is non-empty and userId as the only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * Query getTransferAccount request
 *
 */
public final class AskTransferAccountRequest extends AuthRequest {

    public AskTransferAccountRequest(@NonNull String userId,
                                           @NonNull String accessToken,
                                           @NonNull String apiVersion,
                                           @NonNull String appId) {
        super("getTransferAccount", accessToken, apiVersion, appId);
        // Only userId is checked here. An empty accessToken passes and simply leaves the header
        // off.
        Validate.notNullOrEmpty(userId, "userId");
        putParameter("userId", userId);
    }
}
