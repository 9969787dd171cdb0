/*
 * Contract for account withdrawal: withdraw() reports its outcome through OnWithdraw, either as
 * success or as a GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface Withdrawable {

    void withdraw(@NonNull String userId, @NonNull String token, @NonNull OnWithdraw callback);

    interface OnWithdraw {
        void onSuccess();

        void onFail(GamebaseException gamebaseException);
    }
}
