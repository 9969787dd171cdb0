/*
 * Built-in guest provider that answers every call at once without any UI: initialize stores the
 * guest token from the configuration, login wraps it in a "guest" credential, and logout and
 * withdraw discard that credential.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class AuthGuest implements AuthProvider {
    private String mGuestIdPAccessToken;
    private AuthProviderCredential mCredential;

    @Override
    public void initialize(Context context, AuthProviderConfiguration authProviderConfiguration) {
        mGuestIdPAccessToken = authProviderConfiguration.getGuestAccessToken();
        // initialize must run before login, otherwise the credential is built with a null token.
        Validate.notNullOrEmpty(mGuestIdPAccessToken,"mGuestIdPAccessToken");
    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration authProviderConfiguration, @Nullable LoginCallback loginCallback) {
        mCredential = new AuthProviderCredential("guest", mGuestIdPAccessToken, null);

        if (loginCallback != null) {
            // Success is reported synchronously on the caller's thread, with no profile.
            loginCallback.onSuccess(mCredential, null);
        }
    }

    @Override
    public void logout(@NonNull Activity activity, @Nullable LogoutCallback logoutCallback) {
        mCredential = null;

        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    @Override
    public void withdraw(@NonNull Activity activity, @Nullable WithdrawCallback withdrawCallback) {
        mCredential = null;

        if (withdrawCallback != null) {
            withdrawCallback.onSuccess();
        }
    }

    /**
     * Token, user id and profile are not exposed here; only the credential passed to onSuccess
     * carries the token.
     */
    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public String getProviderName() {
        return "guest";
    }

    /**
     * Nothing to handle, since no method in this provider starts another activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
