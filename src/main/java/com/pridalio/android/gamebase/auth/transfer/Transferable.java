/*
 * Sets out the asynchronous account-transfer contract: query, issue and renew transfer info for a
 * logged-in user, and transfer an account onto an IdP login. Each operation has its own listener
 * interface with a success method and a failure method, and onFail takes the result type plus the
 * exception.
 */
package com.pridalio.android.gamebase.auth.transfer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public interface Transferable {
    /**
     * onFail takes a TransferAccountInfo and the error; AuthTransfer always passes null for the
     * info.
     */
    public interface OnAskTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException e);
    }

    public interface OnIssueTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException e);
    }

    public interface OnRenewTransferAccount {
        void onSuccess(TransferAccountInfo transferAccountInfo);

        void onFail(TransferAccountInfo transferAccountInfo, GamebaseException e);
    }

    /**
     * Success returns an AuthToken instead of transfer info, because this operation ends in a
     * login.
     */
    public interface OnTransferAccountWithIdPLogin {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException e);
    }

    /**
     * userId and accessToken identify the logged-in account whose transfer info is read.
     */
    void queryTransferAccount(@NonNull String userId, @NonNull String accessToken,
            @NonNull final OnAskTransferAccount onAskTransferAccount);

    void issueTransferAccount(@NonNull String userId, @NonNull String accessToken,
            @NonNull final OnIssueTransferAccount onIssueTransferAccount);

    /**
     * The configuration supplies the renewal mode, target, account id and password. AuthTransfer
     * checks the password before sending.
     */
    void renewTransferAccount(@NonNull String userId, @NonNull String accessToken,
            @NonNull TransferAccountRenewConfiguration transferAccountRenewConfiguration,
            @NonNull final OnRenewTransferAccount onRenewTransferAccount);

    /**
     * accountId and accountPassword name the account being moved, and the provider configuration
     * and credential describe the IdP login it moves to.
     */
    void transferAccountWithIdPLogin(@NonNull String accountId, @NonNull String accountPassword,
            @NonNull final AuthProviderConfiguration authProviderConfiguration,
            @NonNull final AuthProviderCredential authProviderCredential,
            @NonNull final OnTransferAccountWithIdPLogin onTransferAccountWithIdPLogin);
}
