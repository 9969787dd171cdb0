package com.pridalio.android.gamebase.auth.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Told of every login, logout and withdrawal with the token now held (empty after a logout).
 */
public interface OnAuthTokenUpdateListener extends OnAuthListener {
    void onAuthTokenUpdate(@NonNull AuthToken authToken);
}
