/*
 * Builds the issueTransferAccount auth request for a user, with userId as the only parameter and
 * the access token as a header when it is non-empty.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * Query issueTransferAccount request
 *
 */
public final class IssueTransferAccountRequest extends AuthRequest {

    public IssueTransferAccountRequest(@NonNull String userId,
                                       @NonNull String accessToken,
                                       @NonNull String apiVersion,
                                       @NonNull String appId) {
        super("issueTransferAccount", accessToken, apiVersion, appId);
        // Only userId is validated. accessToken is not checked, despite its annotation.
        Validate.notNullOrEmpty(userId, "userId");
        putParameter("userId", userId);
    }
}
