/*
 * Contract for an identity-provider adapter: it is initialized with a Context and an
 * AuthProviderConfiguration, then runs login, logout and withdraw from an Activity. Each operation
 * reports through its own callback, which offers success, error and cancel. onActivityResult lets
 * the host forward activity results to the provider. The string constants name the providers.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface AuthProvider {
    String GUEST = "guest";
    String FACEBOOK = "facebook";
    String TWITTER = "twitter";
    String GOOGLE = "google";
    String LINE = "line";
    String NAVER = "naver";
    String PAYCO = "payco";
    String REDBEANCC = "redbean_cc";

    void initialize(Context context, AuthProviderConfiguration configuration);
    String getUserId();
    String getAccessToken();
    String getProviderName();
    AuthProviderProfile getProfile();

    void login(Activity currentActivity, @NonNull AuthProviderConfiguration providerConfiguration, @Nullable LoginCallback callback);
    void logout(@NonNull Activity currentActivity, @Nullable LogoutCallback callback);
    void withdraw(@NonNull Activity currentActivity, @Nullable WithdrawCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * A successful login delivers both the credential and the profile obtained from the provider.
     */
    interface LoginCallback {
        void onSuccess(AuthProviderCredential authProviderCredential, AuthProviderProfile authProviderProfile);
        void onError(GamebaseException gamebaseException);
        void onCancel();
    }

    interface LogoutCallback {
        void onSuccess();
        void onError(GamebaseException gamebaseException);
        void onCancel();
    }

    interface WithdrawCallback {
        void onSuccess();
        void onError(GamebaseException gamebaseException);
        void onCancel();
    }
}
