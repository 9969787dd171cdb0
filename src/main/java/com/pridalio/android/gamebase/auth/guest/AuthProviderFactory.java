package com.pridalio.android.gamebase.auth.guest;

import com.pridalio.android.gamebase.auth.AuthGuest;
import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * Found by name by AuthProviderManager for the IdP "guest".
 */
public final class AuthProviderFactory {

    private AuthProviderFactory() {
    }

    public static AuthProvider create() {
        return new AuthGuest();
    }
}
