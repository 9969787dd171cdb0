package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A interface of logout.
 */
public interface Logoutable {

    /**
     * A callback interface when logout is finished.
     */
    interface OnLogout {
        /**
         * Notifies when response was successful.
         */
        void onSuccess();

        /**
         * Notifies when response was failed.
         *
         * @param gamebaseException Exception object.
         */
        void onFail(GamebaseException gamebaseException);
    }

    /**
     * Requests logout.
     *
     * @param userId The user ID.
     * @param accessToken The user information for the authentication.
     * @param callback A result callback.
     */
    void logout(@NonNull String userId, @NonNull String accessToken, @NonNull final OnLogout callback);

}
