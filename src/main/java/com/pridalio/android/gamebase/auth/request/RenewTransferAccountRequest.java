/*
 * Builds the renewTransferAccount auth request. It stores userId as a parameter and puts the
 * renewal mode and target in the payload as enum names. It also adds an account map holding the
 * requested id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Query renewTransferAccount request
 *
 */
public final class RenewTransferAccountRequest extends AuthRequest {

    public RenewTransferAccountRequest(String userId,
                                       String accessToken,
                                       RenewalModeType renewalModeType,
                                       RenewalTargetType renewalTargetType,
                                       String accountId,
                                       String accountPassword,
                                       @NonNull String apiVersion,
                                       @NonNull String appId) {
        super("renewTransferAccount", accessToken, apiVersion, appId);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);

        // name() gives the enum constant's declared name, so the payload holds a string rather
        // than the enum object.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());

        Map<String, Object> payloadMap = new HashMap<String, Object>();

        // Empty strings become null so that null and "" end up identical: accountId "" gives id
        // null, and "abc" gives "abc". Both keys are present in the map even when their values are
        // null.
        payloadMap.put("id", accountId == null ? null : (accountId.isEmpty() ? null : accountId));
        payloadMap.put("password", accountPassword == null ? null : (accountPassword.isEmpty() ? null : accountPassword));

        putPayload("account", payloadMap);
    }
}
