/*
 * Wraps a provider's login credentials in a map keyed by provider_name, access_token,
 * access_token_secret and authorization_code. The provider name is lowercased on the way in and
 * again on the way out. The public String constructors cover token-based and authorization-code
 * logins and feed the private one, which stores null for the parts not given.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderCredential {
    private final String TAG = AuthProviderCredential.class.getSimpleName();
    private final Map<String, Object> mCredentials;

    private AuthProviderCredential(@NonNull String providerName, @Nullable String accessToken, @Nullable String accessTokenSecret, @Nullable String authorizationCode) {
        mCredentials = new HashMap<>();
        mCredentials.put("provider_name", providerName.toLowerCase());
        mCredentials.put("access_token", accessToken);
        mCredentials.put("access_token_secret", accessTokenSecret);
        mCredentials.put("authorization_code", authorizationCode);
    }

    /**
     * Keeps the caller's map itself and lowercases provider_name inside it, so the caller sees
     * that change and later edits to the map show through. A provider_name that is not a String
     * throws ClassCastException.
     */
    public AuthProviderCredential(@NonNull Map<String, Object> credentials) {
        if (credentials.get("provider_name") != null) {
            credentials.put("provider_name", ((String)credentials.get("provider_name")).toLowerCase());
        }
        mCredentials = credentials;
    }

    public AuthProviderCredential(@NonNull String providerName, @NonNull String accessToken, @Nullable String accessTokenSecret) {
        this(providerName, accessToken, accessTokenSecret, null);
    }

    public AuthProviderCredential(@NonNull String providerName, @NonNull String authorizationCode) {
        this(providerName, null, null, authorizationCode);
    }

    public String getProviderName() {
        return ((String) mCredentials.get("provider_name")).toLowerCase();
    }

    public String getAccessToken() {
        return (String) mCredentials.get("access_token");
    }

    public String getAccessTokenSecret() {
        return (String) mCredentials.get("access_token_secret");
    }

    public String getAuthorizationCode() {
        return (String) mCredentials.get("authorization_code");
    }

    @Override
    public String toString() {
        return mCredentials.toString();
    }
}
