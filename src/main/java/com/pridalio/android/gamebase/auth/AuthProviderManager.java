/*
 * Creates, configures and drives one authentication adapter per identity provider listed in the
 * launching data. initialize builds an AuthProviderConfiguration for each provider from SDK system
 * info plus that provider's launching entry. It stores the configuration and then tries to load
 * the adapter: guest is built in, others come from a reflective factory. The two maps keyed by
 * provider name are the shared state; configurations exist for every listed provider, adapters
 * only for those that loaded. login routes a call through one adapter, logout and withdraw fan out
 * and only log outcomes, and the update methods write new values into every stored configuration's
 * extras.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class AuthProviderManager implements LaunchingInfoUpdateListener {

    private static final String TAG = "AuthProviderManager";
    /**
     * Error domain for the codes login reports through GamebaseError.
     */
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();
    /**
     * Holds only providers whose adapter was created and initialized; a name can be in the
     * configuration map without being here.
     */
    private final Map<String, AuthProvider> mAuthProviders = new HashMap<>();
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations = new HashMap<>();

    public AuthProviderManager() {
    }

    public void initialize(@NonNull Context appContext, @Nullable Map<String, Object> idpInfo, @Nullable Map<String, Object> idpExtraParams, boolean isSandbox) {
        // Without IdP info nothing is registered, so every later login fails with 3202 and the
        // fan-out methods do nothing.
        if (idpInfo == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        for (String providerName : idpInfo.keySet()) {
            Map<String, Object> providerInfo = (Map<String, Object>) idpInfo.get(providerName);
            // Each provider gets its own sdk info map with system info, the guest token and the
            // sandbox flag.
            Map<String, Object> sdkInfo = new HashMap<>();

            sdkInfo.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            sdkInfo.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            sdkInfo.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            sdkInfo.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            sdkInfo.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            sdkInfo.put("guestAccessToken", getGuestIdPAccessToken());
            sdkInfo.put("isSandbox", isSandbox);

            AuthProviderConfiguration authProviderConfiguration = new AuthProviderConfiguration(providerName, sdkInfo, providerInfo, idpExtraParams);
            // The configuration is stored before the adapter is loaded, so a provider whose module
            // is absent keeps a configuration and login later reports 3002 rather than 3202.
            mAuthProviderConfigurations.put(providerName, authProviderConfiguration);

            try {
                AuthProvider authProvider = newAuthProvider(providerName);
                authProvider.initialize(appContext, authProviderConfiguration);
                mAuthProviders.put(providerName, authProvider);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            }
        }
    }

    public void updateDeviceLanguageCode(String deviceLanguageCode) {
        updateSdkInfo("deviceLanguageCode", deviceLanguageCode);
    }

    public void updateDisplayLanguageCode(String displayLanguageCode) {
        updateSdkInfo("displayLanguageCode", displayLanguageCode);
    }

    public void updateIsDebugMode(boolean isDebugMode) {
        updateSdkInfo("isDebugMode", isDebugMode);
    }

    /**
     * sdk values are changed in place inside each configuration's "sdk" extras map.
     */
    private void updateSdkInfo(String propertyName, Object value) {
        updateAuthProviderConfigurationInfo("sdk", propertyName, value);
    }

    public void updateLaunchingIdpInfo(Map<String, Object> idpMappings) {
        // Each configuration gets only its own entry of idpMappings under "launching.app.idP".
        // Exceptions are logged per provider, so one bad or missing entry does not stop the rest.
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            try {
                AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
                authProviderConfiguration.putExtras("launching.app.idP", (Map<String, Object>) idpMappings.get(providerName));
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }

    public void updateRemoteSettingsInfo(Map<String, Object> remoteSettingsInfo) {
        updateAuthProviderConfigurationInfo("launching.tcgbClient.remoteSettings", remoteSettingsInfo);
    }

    /**
     * Replaces the runtime extra params in every configuration; login separately sets per-call
     * values through setExtraParams.
     */
    public void updateIdpExtraParamsInfo(Map<String, Object> idpExtraParams) {
        updateAuthProviderConfigurationInfo("runtime.idP.extraParams", idpExtraParams);
    }

    /**
     * Edits the map already stored under the family key, so each configuration must hold a map
     * there; no new family is created.
     */
    private void updateAuthProviderConfigurationInfo(String familyPropertyName, String propertyName, Object value) {
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
            Map<String, Object> extrasInfo = (Map<String, Object>) authProviderConfiguration.getExtras().get(familyPropertyName);
            extrasInfo.put(propertyName, value);
        }
    }

    /**
     * Replaces the whole value under the family key in every configuration, unlike the
     * three-argument form, which edits one property.
     */
    private void updateAuthProviderConfigurationInfo(String familyPropertyName, Object value) {
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
            authProviderConfiguration.putExtras(familyPropertyName, value);
        }
    }

    /**
     * "GAMEBASE" followed by the guest UUID; for example, UUID "1a2b" gives "GAMEBASE1a2b". It
     * goes into each provider's sdk info as guestAccessToken.
     */
    public static String getGuestIdPAccessToken() {
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private boolean isIgnoreProviderName(String providerName) {
        return providerName.equals("")
                || providerName.equals("iosgamecenter")
                || providerName.equals("gbid");
    }

    public void login(Activity activity, String providerName, @Nullable Map<String, Object> additionalInfo, @Nullable GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");
        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        AuthProviderConfiguration authProviderConfiguration = getAuthProviderConfiguration(providerName);

        // The configuration check runs first. A name absent from the launching data yields 3202,
        // while a listed name whose adapter failed to load yields 3002.
        if (null == authProviderConfiguration) {
            Logger.d(TAG, "Invalid provider configuration");

            if (null != callback) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 3202, providerName));
            }
            return;
        }

        Logger.d(TAG, "All AuthProviders : " + mAuthProviders);
        if (null == authProvider) {
            Logger.d(TAG, "Not supported provider.");

            if (null != callback) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 3002, providerName));
            }
            return;
        }

        // The stored configuration itself is changed, so this call's additional info stays in it
        // for later calls until replaced.
        authProviderConfiguration.setUserAdditionalInfo(additionalInfo);
        authProviderConfiguration.setExtraParams(additionalInfo);

        authProvider.login(activity, authProviderConfiguration, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (null != callback) {
                    // Only the credential reaches the caller; the adapter's profile is dropped.
                    callback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");
                if (null != callback) {
                    // Cancellation becomes error 3001 in this manager's domain, while adapter
                    // errors in onError pass through unchanged.
                    callback.onCallback(null, GamebaseError.newError(
                            DOMAIN, 3001));
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Login Error");
                if (null != callback) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    public void logout(@NonNull final Activity activity) {
        Logger.d(TAG, "logout()");

        // Logs out of every loaded adapter; outcomes are only logged and nothing reports back to
        // the caller.
        for (String providerName : mAuthProviders.keySet()) {
            logout(activity, providerName);
        }
    }

    public void logout(@NonNull final Activity activity, final String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        final AuthProvider provider = mAuthProviders.get(providerName);
        // Names without a loaded adapter are ignored silently.
        if (provider == null) {
            return;
        }

        provider.logout(activity, new AuthProvider.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Logout Success(" + providerName + ")");
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Logout Failed by cancel(" + providerName + ")");
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Logout Error(" + providerName + ", " + error.toString() + ")");
            }
        });
    }

    public void withdraw(@NonNull final Activity activity) {
        Logger.d(TAG, "withdraw()");

        // Same fan-out as logout: every loaded adapter withdraws, and outcomes are only logged.
        for (String providerName : mAuthProviders.keySet()) {
            withdraw(activity, providerName);
        }
    }

    public void withdraw(@NonNull final Activity activity, final String providerName) {
        Logger.d(TAG, "withdraw()");

        final AuthProvider provider = mAuthProviders.get(providerName);
        if (provider == null) {
            return;
        }
        provider.withdraw(activity, new AuthProvider.WithdrawCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Withdraw Success(" + providerName + ")");
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Withdraw Failed by cancel(" + providerName + ")");
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Withdraw Error(" + providerName + ", " + error.toString() + ")");
            }
        });
    }

    public String getAccessToken(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        // Returns null when no adapter is loaded for the name, as getUserId and getProfile also
        // do.
        if (authProvider == null) {
            return null;
        }

        return authProvider.getAccessToken();
    }

    public String getUserId(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        if (authProvider == null) {
            return null;
        }

        return authProvider.getUserId();
    }

    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        if (authProvider == null) {
            return null;
        }

        return authProvider.getProfile();
    }

    private AuthProvider getAuthProvider(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviders.get(providerName);
    }

    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviderConfigurations.get(providerName);
    }

    /**
     * "guest" is matched case-insensitively and built in. Other names load
     * com.pridalio.android.gamebase.auth.<lowercased name>.AuthProviderFactory and call its static
     * no-arg create(). For example, "Google" maps to the ...auth.google factory. Any reflective
     * failure becomes a ReflectionException.
     */
    @NonNull
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {
            if ("guest".equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }

            Class<?> adapterProviderFactory = ClassUtil.getClassForName("com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory");
            Method createMethod = adapterProviderFactory.getMethod("create");
            if (createMethod != null) {
                // create is static, so it is invoked with a null target. A returned object that is
                // not an AuthProvider throws ClassCastException, which the catch wraps like any
                // other reflective failure.
                return (AuthProvider) createMethod.invoke(null);
            }
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to every loaded adapter; this manager does no filtering by request code.
        for (String providerName : mAuthProviders.keySet()) {
            AuthProvider authProvider = mAuthProviders.get(providerName);
            if (authProvider != null) {
                authProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull final LaunchingInfo launchingInfo) {
        // IdP entries are applied first, then remote settings. A JSONException from the conversion
        // is logged and leaves the stored remote settings as they were.
        updateLaunchingIdpInfo(launchingInfo.getIdpInfo());

        LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            // Remote settings are turned into their JSON string and back into a plain map before
            // being stored in every configuration.
            updateRemoteSettingsInfo(JsonUtil.toMap(forceRemoteSettings.toJsonString()));
        } catch (JSONException e) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }
}
