/*
 * Keeps the process-wide login session and drives every account operation: logging in through an
 * identity provider (IdP) or with a stored token, adding and removing provider mappings, logout,
 * withdrawal and account transfer. A public call first checks login state and the busy flag, then
 * may ask AuthProviderManager for an IdP credential, then sends the request through one of the
 * request helpers. Results come back through a wrapped callback that clears the busy flag before
 * forwarding. Successful operations update the shared AuthToken, persist it and the last provider
 * name to preferences, start or stop the heartbeat, and notify registered token listeners.
 * initialize must run before any login or mapping call, because it builds the provider manager and
 * the helpers those calls dereference.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.listeners.OnAuthListener;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.auth.login.AuthLogin;
import com.pridalio.android.gamebase.auth.login.Loginable;
import com.pridalio.android.gamebase.auth.logout.AuthLogout;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.AuthMapping;
import com.pridalio.android.gamebase.auth.mapping.Mappable;
import com.pridalio.android.gamebase.auth.transfer.AuthTransfer;
import com.pridalio.android.gamebase.auth.transfer.Transferable;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

final class GamebaseAuth extends GamebaseModule {

    // region Singleton implementation

    private static class Singleton {
        /**
         * The JVM initialises the holder class once, on the first getInstance call, so the
         * instance is created lazily and exactly once.
         */
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }

    public static GamebaseAuth getInstance() {
        return Singleton.INSTANCE;
    }

    // endregion

    private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();
    private static final String TAG = "GamebaseAuth";

    /**
     * Preference key for the extra parameters of the provider configuration used in the last
     * successful credential login; loginForLastLoggedIn reads them back and sends them with the
     * stored token.
     */
    private static final String KEY_AUTH_EXTRA_PARAMS = "authExtraParams";

    /**
     * Null until initialize; the provider getters, onActivityResult and onLaunchingInfoUpdate
     * check for that, while the login and mapping paths assume it is set.
     */
    private AuthProviderManager mAuthProviderManager;
    /**
     * Current session token; isLogin treats a non-empty user id here as logged in, and
     * setAuthToken replaces the object as a whole rather than editing it.
     */
    private AuthToken mAuthToken;
    /**
     * Created with the instance rather than in initialize, so onActivityResult can forward results
     * to it at any time.
     */
    private AuthSystemPopup mSystemPopup = new AuthSystemPopup();
    /**
     * Ban details of the most recent failed attempt that reported code 7; cleared at the start of
     * each login or mapping attempt and read by getBanInfo and the ban popup.
     */
    private BanInfo mBanInfo;
    /**
     * Fixed in initialize from two flags; when false, a ban is only recorded and the error goes
     * straight to the caller.
     */
    private boolean mEnableBanPopup;
    /**
     * Busy flag shared by login and mapping operations; read and written only through the
     * synchronized accessors at the end of the class.
     */
    private boolean mIsOnAuthProcess;

    /**
     * In-memory copy of the preference "auth_last_logged_in_provider"; setLastLoggedInProvider
     * writes both, and initialize loads it.
     */
    private String mLastLoggedInProvider;

    /**
     * Request helpers built in initialize; each receives the same web socket, server API version
     * and app id.
     */
    private Loginable mAuthLogin;
    private Mappable mAuthMapping;
    private Logoutable mAuthLogout;
    private Withdrawable mAuthWithdraw;
    private Transferable mAuthTransfer;

    /**
     * Private so the holder is the only place an instance is made.
     */
    private GamebaseAuth() {
    }

    /**
     * Launching info must already be present, since its result and its client settings are
     * dereferenced without null checks. Calling initialize again rebuilds every helper, reloads
     * token and provider from preferences and clears the busy flag.
     */
    public void initialize(@NonNull Context applicationContext, boolean isSandbox, boolean isPopupEnabled, boolean isBanPopupEnabled) {
        // Read launching stuff.
        LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();
        // Provider setup data for AuthProviderManager, passed on as returned.
        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();
        LaunchingForceRemoteSettings launchingForceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();

        // Stays null when conversion fails, and the provider manager is then initialised without
        // forced remote settings.
        Map<String, Object> forceRemoteSettings = null;
        try {
            // Round-trips the settings object through its JSON string to get a plain map. Any
            // exception, including one from missing settings, is caught and only logged at info
            // level.
            forceRemoteSettings = JsonUtil.toMap(launchingForceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        // Prepare each members being used for Auth module.
        mAuthProviderManager = new AuthProviderManager();
        // Must precede the provider calls below and any public login method, which all go through
        // this manager.
        mAuthProviderManager.initialize(applicationContext, idpInfo, forceRemoteSettings, isSandbox);

        mAuthToken = new AuthToken();
        // Only the Gamebase token part is restored from preferences, so a restart keeps the user
        // id and access token for isLogin and loginForLastLoggedIn.
        mAuthToken.setGamebaseToken(loadGamebaseToken());

        // Restored so loginForLastLoggedIn knows which provider to name after a restart.
        mLastLoggedInProvider = loadLastLoggedInProviderName();

        // The ban popup is shown only when both flags allow it.
        mEnableBanPopup = isPopupEnabled && isBanPopupEnabled;

        // Clears any busy state left from earlier use, so a fresh initialize accepts a new login
        // at once.
        mIsOnAuthProcess = false;

        // WebSocket
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        // System info
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        // These system values and the shared web socket are given to each of the five request
        // helpers created below.
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        // Members about authentication
        mAuthLogin = new AuthLogin(webSocket, serverApiVersion, appId);
        mAuthMapping = new AuthMapping(webSocket, serverApiVersion, appId);
        mAuthLogout = new AuthLogout(webSocket, serverApiVersion, appId);
        mAuthWithdraw = new AuthWithdraw(webSocket, serverApiVersion, appId);
        mAuthTransfer = new AuthTransfer(webSocket, serverApiVersion, appId);

    }

    /**
     * getAuthToken never returns null, so this works before initialize and simply reports false
     * there. A token whose user id is null or "" counts as logged out.
     */
    public boolean isLogin() {
        AuthToken authToken = getAuthToken();
        return !TextUtils.isEmpty(authToken.getUserId());
    }

    /**
     * May return null: before any banned attempt, and after any new login or mapping attempt has
     * cleared it.
     */
    public BanInfo getBanInfo() {
        Logger.d(TAG, "getBanInfo()");

        if (mBanInfo == null) {
            Logger.w(TAG, "mBanInfo == null");
        } else {
            Logger.v(TAG, "BanInfo : " + mBanInfo.toString());
        }
        return mBanInfo;
    }

    /**
     * Re-logs in with the stored access token and last provider without showing an IdP login.
     * Example: last provider "guest" with a stored token sends both to the server; success records
     * "guest" again and starts the heartbeat. Missing provider gives 3103, missing token gives
     * 3102.
     */
    public void loginForLastLoggedIn(@NonNull final Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Every exit below reports through this wrapper, which also clears the busy flag set by
        // startAuthProcess.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        // Checked before marking busy, so a second call made while another login or mapping is
        // running is refused with 3010.
        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // Marked busy before the validity checks; their early error callbacks go through the
        // wrapper and so clear the flag again.
        startAuthProcess();

        final String providerName = getLastLoggedInProvider();
        String accessToken = getAccessToken();

        Logger.i(TAG, "providerName: " + providerName);
        // maskToken logs only "(empty)" or "(set)", never the token itself.
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // A null or empty provider means nothing was recorded or it was reset after a failure, so
        // there is nothing to log in with.
        if (TextUtils.isEmpty(providerName)) {
            GamebaseException e = GamebaseError.newError(DOMAIN, 3103);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // This one provider name, compared case-insensitively, is refused with 3002 and the
        // appended message before any server call.
        if (providerName.equalsIgnoreCase("redbean_cc")) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, "China market does not support the loginForLastLoggedIn. Please try to login with RedbeanCC.");
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // Checked after the provider so that a missing provider is reported first when both are
        // absent.
        if (TextUtils.isEmpty(accessToken)) {
            GamebaseException e = GamebaseError.newError(DOMAIN, 3102);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // Drops ban details from an earlier attempt so getBanInfo reflects only this one.
        setBanInfo(null);

        Map<String, Object> authExtraParams;

        try {
            // Extra params saved by the last successful credential login. A JSON error is logged
            // and null is sent instead, so login still proceeds.
            authExtraParams = PreferencesUtil.getMap(KEY_AUTH_EXTRA_PARAMS);
        } catch (JSONException e) {
            authExtraParams = null;
            Logger.d(TAG, e.toString());
        }

        // Server-side login with the stored Gamebase access token; no IdP interaction happens on
        // this path.
        mAuthLogin.loginWithGamebaseAccessToken(
                providerName,
                accessToken,
                authExtraParams,
                new Loginable.OnLoginWithGamebaseAccessToken() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        // State is updated before the callback so the caller already sees isLogin
                        // true and the new token inside it.
                        onLoginComplete(providerName, authToken);
                        wrappedDataCallback.onCallback(authToken, null);
                    }

                    @Override
                    public void onFail(AuthToken authToken, GamebaseException exception, boolean isMappingRequired, boolean singleProviderMarket) {
                        // The server's mapping-required flag is passed as the token-clearing flag
                        // of onLastLoggedInLoginFailed.
                        onLastLoggedInLoginFailed(activity, providerName, authToken, exception, isMappingRequired, singleProviderMarket, wrappedDataCallback);
                    }
                }
        );
    }

    /**
     * Two steps: the provider manager runs the IdP login for providerName, then
     * loginWithIdPCredential sends the resulting credential to the server. Refused with 3201 while
     * a session exists and with 3010 while another operation is busy.
     */
    public void login(@NonNull final Activity activity, final String providerName, @Nullable final Map<String, Object> additionalProviderInfo, @Nullable GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        // Checked before the busy flag, so an existing session wins over a running operation in
        // the error reported.
        if (isLogin()) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3201, "You are already logged in.");
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        startAuthProcess();

        // The IdP login may show provider UI; its result comes back later through this callback,
        // possibly after onActivityResult.
        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(final AuthProviderCredential authProviderCredential, final GamebaseException exception) {
                // IdP failure ends the flow with the provider's exception; no server request is
                // made and no session state changes.
                if (exception != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    wrappedDataCallback.onCallback(null, exception);
                    return;
                }

                // Looked up only after IdP success; loginWithIdPCredential reads its provider name
                // and extra params.
                AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
                loginWithIdPCredential(activity, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
            }
        });
    }

    /**
     * Variant for a credential obtained by the caller: no IdP login is run, and the provider name
     * comes from the credential itself.
     */
    public void login(@NonNull Activity activity, @NonNull AuthProviderCredential authProviderCredential, @Nullable GamebaseDataCallback<AuthToken> callback) {
        String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (isLogin()) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3201, "You are already logged in.");
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        startAuthProcess();

        // Null when the credential names a provider the manager does not know.
        AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        // Unknown provider ends with 3202 and the provider name appended, before any server call.
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            GamebaseException e = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        loginWithIdPCredential(activity, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * Ends the session on the server and locally. The callback never carries an error once a
     * request is sent, because server failure still runs onLogoutComplete.
     */
    public void logout(@NonNull final Activity activity, @Nullable GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        // Not logged in gives code 2 and no request.
        if (!isLogin()) {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        // Read after the isLogin check, so userId is non-empty at this point.
        String userId = getUserId();
        String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // Null checks: userId, accessToken.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Logout does not use the busy flag, so it is not blocked by a running login or mapping.
        mAuthLogout.logout(
                userId,
                accessToken,
                new Logoutable.OnLogout() {
                    @Override
                    public void onSuccess() {
                        // Local state is cleared before the caller is told, so isLogin is already
                        // false in the callback.
                        onLogoutComplete(activity);
                        wrappedCallback.onCallback(null);
                    }

                    @Override
                    public void onFail(GamebaseException exception) {
                        // A failed server logout still clears the local session.
                        Logger.d(TAG, exception.toString());
                        onLogoutComplete(activity);
                        wrappedCallback.onCallback(null);
                    }
                }
        );
    }

    /**
     * Deletes the account on the server. Unlike logout, a server failure keeps the local session
     * and is passed to the caller.
     */
    public void withdraw(@NonNull final Activity activity, @Nullable GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!isLogin()) {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        String userId = getUserId();
        String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // Null checks: userId, accessToken.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Like logout, withdrawal does not use the busy flag.
        mAuthWithdraw.withdraw(
                userId,
                accessToken,
                new Withdrawable.OnWithdraw() {
                    @Override
                    public void onSuccess() {
                        // Clears the token, withdraws from the providers and stops the heartbeat
                        // before reporting success.
                        onWithdrawComplete(activity);
                        wrappedCallback.onCallback(null);
                    }

                    @Override
                    public void onFail(GamebaseException exception) {
                        // Token, last provider and provider sessions stay as they were.
                        wrappedCallback.onCallback(exception);
                    }
                }
        );
    }

    /**
     * Links another provider to the logged-in account: IdP login for providerName, then a mapping
     * request signed with the current user id and access token. Requires a session (code 2) and no
     * running operation (3010).
     */
    public void addMapping(@NonNull final Activity activity, @NonNull final String providerName, final boolean isForceMapping, @Nullable Map<String, Object> additionalProviderInfo, @Nullable GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!isLogin()) {
            GamebaseException e = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // Captured before the asynchronous IdP login, so the mapping request uses the session as
        // it was when this method was called.
        final String userId = getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // Null checks: userId, accessToken.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Checked after the session checks, so a logged-out caller gets code 2 even while busy.
        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        // Every result after this point reaches the caller through the wrapper, which clears the
        // flag.
        startAuthProcess();

        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(final AuthProviderCredential authProviderCredential, final GamebaseException authException) {
                if (authException != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    wrappedDataCallback.onCallback(null, authException);
                    return;
                }

                AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

                // Cleared only after IdP success, right before the server request.
                setBanInfo(null);

                // Null forcing key makes addMappingWithIdPCredential take the plain mapping path
                // even though isForceMapping is true.
                addMappingWithIdPCredential(activity, providerName, userId, accessToken, isForceMapping, null, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
            }
        });
    }

    /**
     * Credential variant of addMapping: no IdP login is run, and the provider name is taken from
     * the credential.
     */
    public void addMapping(@NonNull final Activity activity, final boolean isForceMapping, @NonNull AuthProviderCredential authProviderCredential, @Nullable GamebaseDataCallback<AuthToken> callback) {
        String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "addMapping with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        if (!isLogin()) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        // Taken after the isLogin check, so both belong to the current session.
        String userId = getUserId();
        String accessToken = getAccessToken();

        // Passed on as returned, even if the credential names an unknown provider.
        AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        startAuthProcess();

        // Cleared before the mapping request so a ban from an earlier attempt is not reported for
        // this one.
        setBanInfo(null);

        addMappingWithIdPCredential(activity, providerName, userId, accessToken, isForceMapping, null, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * Unlinks providerName from the current account on the server; on success the token's mapping
     * list is refreshed and the provider session is logged out.
     */
    public void removeMapping(@NonNull final Activity activity, final String providerName, @Nullable GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");

        final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

        if (!isLogin()) {
            wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, 2));
            return;
        }

        // Only logged; the request depends only on providerName and the current session.
        String lastLoggedInProvider = getLastLoggedInProvider();
        String userId = getUserId();
        String accessToken = getAccessToken();
        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // Null checks: userId, accessToken.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Checked after the session checks, so a logged-out caller gets code 2 even while busy.
        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedCallback.onCallback(e);
            return;
        }

        // Clears through the wrapper when either callback below fires.
        startAuthProcess();

        mAuthMapping.removeMapping(
                providerName,
                userId,
                accessToken,
                new Mappable.OnRemoveMapping() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        // Refreshes the stored mapping list from the response and logs out of the
                        // removed provider before reporting success.
                        onRemoveMappingComplete(activity, providerName, authToken);
                        wrappedCallback.onCallback(null);
                    }

                    @Override
                    public void onFail(AuthToken authToken, GamebaseException exception) {
                        // The stored token and mapping list stay unchanged on failure.
                        wrappedCallback.onCallback(exception);
                    }
                }
        );
    }

    /**
     * Like addMapping with an IdP login, but always forced and carrying forcingMappingKey to the
     * server.
     */
    public void addMappingForcibly(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String forcingMappingKey, @Nullable final Map<String, Object> additionalProviderInfo, @Nullable GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);
        Logger.i(TAG, "additionalProviderInfo: " + additionalProviderInfo);

        // Reading these before the isLogin check does not fail when logged out, because
        // getAuthToken never returns null; they are only used once the check passes.
        final String userId = getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        // Not logged in gives code 2 before the busy check.
        if (!isLogin()) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        startAuthProcess();

        // The mapping request is sent only after this IdP login succeeds.
        mAuthProviderManager.login(activity, providerName, additionalProviderInfo, new GamebaseDataCallback<AuthProviderCredential>() {
            @Override
            public void onCallback(final AuthProviderCredential authProviderCredential, final GamebaseException authException) {
                if (authException != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    wrappedDataCallback.onCallback(null, authException);
                    return;
                }

                // Logged for diagnostics and then passed to the mapping step.
                final AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
                Logger.i(TAG, "authProviderConfiguration: " + authProviderConfiguration);

                setBanInfo(null);
                // Forced path with this key; an empty key would instead fall back to a plain
                // mapping inside addMappingWithIdPCredential.
                addMappingWithIdPCredential(activity, providerName, userId, accessToken, true, forcingMappingKey, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
            }
        });
    }

    /**
     * Credential variant of addMappingForcibly: no IdP login, provider name from the credential,
     * forced mapping with the given key.
     */
    public void addMappingForcibly(@NonNull final Activity activity, @NonNull AuthProviderCredential authProviderCredential, @NonNull String forcingMappingKey, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);

        // Read before the isLogin check; getAuthToken never returns null, and the values are only
        // used after the check.
        final String userId = getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        if (!isLogin()) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, exception);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError(DOMAIN, 3010);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        startAuthProcess();

        // Logged and passed on without a null check.
        AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
        Logger.i(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        setBanInfo(null);

        // isForcing is true, so a non-empty key selects the forced mapping request.
        addMappingWithIdPCredential(activity, providerName, userId, accessToken, true, forcingMappingKey, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * Queries the transfer account details of the current session. It does not set the busy flag,
     * and a logged-out caller gets code 2.
     */
    public void queryTransferAccount(@NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        Logger.d(TAG, "askTransferAccount()");

        if (!isLogin()) {
            GamebaseException e = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        String userId = getUserId();
        String accessToken = getAccessToken();

        // Signed with the current session's user id and access token.
        mAuthTransfer.queryTransferAccount(
                userId,
                accessToken,
                new Transferable.OnAskTransferAccount() {
                    @Override
                    public void onSuccess(TransferAccountInfo transferAccountInfo) {
                        wrappedDataCallback.onCallback(transferAccountInfo, null);
                    }

                    @Override
                    public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                        Logger.d(TAG, exception.toString());
                        // Failure still forwards whatever TransferAccountInfo the helper returned
                        // along with the exception.
                        wrappedDataCallback.onCallback(transferAccountInfo, exception);
                    }
                }
        );
    }

    /**
     * Asks the server to issue transfer account details for the current session. Requires a
     * session (code 2) and does not set the busy flag.
     */
    public void issueTransferAccount(@NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        Logger.d(TAG, "askTransferAccount()");

        if (!isLogin()) {
            GamebaseException e = GamebaseError.newError(DOMAIN, 2);
            wrappedDataCallback.onCallback(null, e);
            return;
        }

        String userId = getUserId();
        String accessToken = getAccessToken();

        // Success and failure both pass the helper's TransferAccountInfo on unchanged.
        mAuthTransfer.issueTransferAccount(
                userId,
                accessToken,
                new Transferable.OnIssueTransferAccount() {
                    @Override
                    public void onSuccess(TransferAccountInfo transferAccountInfo) {
                        wrappedDataCallback.onCallback(transferAccountInfo, null);
                    }

                    @Override
                    public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                        Logger.d(TAG, exception.toString());
                        // Data and exception are forwarded together on failure.
                        wrappedDataCallback.onCallback(transferAccountInfo, exception);
                    }
                }
        );
    }

    /**
     * Renews the transfer account details using the given configuration, signed with the current
     * user id and access token as read here.
     */
    public void renewTransferAccount(@NonNull TransferAccountRenewConfiguration transferAccountRenewConfiguration, @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getUserId();
        String accessToken = getAccessToken();

        Logger.d(TAG, "renewTransferAccount()");

        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        // The request helper receives the configuration unchanged.
        mAuthTransfer.renewTransferAccount(
                userId,
                accessToken,
                transferAccountRenewConfiguration,
                new Transferable.OnRenewTransferAccount() {
                    @Override
                    public void onSuccess(TransferAccountInfo transferAccountInfo) {
                        wrappedDataCallback.onCallback(transferAccountInfo, null);
                    }

                    @Override
                    public void onFail(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                        Logger.d(TAG, exception.toString());
                        // Data and exception are forwarded together on failure.
                        wrappedDataCallback.onCallback(transferAccountInfo, exception);
                    }
                }
        );
    }

    /**
     * Takes over an account with a transfer id and password and makes it the session under the
     * "guest" provider. Allowed when logged out or logged in as guest; another logged-in provider
     * is refused with code 9.
     */
    public void transferAccountWithIdPLogin(@NonNull String accountId, @NonNull String accountPassword, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");

        // Example: logged in with "google" gives error 9 with "google" appended; logged in as
        // "Guest" passes, since the comparison ignores case; logged out passes.
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);

        // Check current login state
        if (isLogin() && !getLastLoggedInProvider().equalsIgnoreCase("guest")) {
            GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 9, getLastLoggedInProvider());
            Logger.w(TAG, gamebaseException.getMessage());

            wrappedDataCallback.onCallback(null, gamebaseException);
            return;
        }

        // Get authProviderConfiguration for requesting gamebase
        AuthProviderConfiguration authProviderConfiguration = mAuthProviderManager.getAuthProviderConfiguration("guest");

        // Only logged; the request below does not use it.
        final String accessToken = isLogin() ? getAccessToken() : null;
        Logger.i(TAG, "access token: " + maskToken(accessToken));

        // Read from the provider manager class itself, without using the instance built in
        // initialize.
        String guestIdPAccessToken = AuthProviderManager.getGuestIdPAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + maskToken(guestIdPAccessToken));

        // The credential is always for "guest". A missing guest configuration is checked just
        // below and ends with 3202 and "guest" appended.
        AuthProviderCredential authProviderCredential = new AuthProviderCredential("guest", guestIdPAccessToken, null);

        // Is authProviderConfiguration valid?
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, "guest");
            wrappedDataCallback.onCallback(null, gamebaseException);

            return;
        }

        // Sends the transfer id and password with the guest configuration and credential; the busy
        // flag is not used on this path.
        mAuthTransfer.transferAccountWithIdPLogin(
                accountId,
                accountPassword,
                authProviderConfiguration,
                authProviderCredential,
                new Transferable.OnTransferAccountWithIdPLogin() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        // Success is handled like a login: last provider becomes "guest", token
                        // stored, heartbeat started, listeners notified.
                        onRequestTransferComplete("guest", authToken);
                        wrappedDataCallback.onCallback(authToken, null);
                    }

                    @Override
                    public void onFail(AuthToken authToken, GamebaseException exception) {
                        // Only for code 101 is the shared web socket disconnected before the error
                        // is reported.
                        if (exception.getCode() == 101) {
                            GamebaseWebSocket.getInstance().disconnect();
                        }

                        Logger.d(TAG, exception.toString());
                        wrappedDataCallback.onCallback(authToken, exception);
                    }
                }
        );
    }

    /**
     * Called with refreshed launching info; ignored until initialize has built the provider
     * manager.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        if (mAuthProviderManager == null) {
            return;
        }

        mAuthProviderManager.onLaunchingInfoUpdate(launchingInfo);
    }

    /**
     * Returns the in-memory value, which may be null after a reset or when nothing was stored.
     */
    public String getLastLoggedInProvider() {
        return mLastLoggedInProvider;
    }

    /**
     * Never throws for lack of a token; returns whatever the current token holds, possibly null.
     */
    public String getUserId() {
        AuthToken authToken = getAuthToken();
        return authToken.getUserId();
    }

    public String getAccessToken() {
        AuthToken authToken = getAuthToken();
        return authToken.getAccessToken();
    }

    /**
     * Keys of the mapping list held by the current token; mapping completions replace that list.
     */
    public List<String> getMappingList() {
        AuthToken authToken = getAuthToken();
        return authToken.getAuthMappingInfoKeyList();
    }

    /**
     * Null before initialize; otherwise the provider manager's user id for that provider.
     */
    public String getAuthProviderUserId(@NonNull String providerName) {
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getUserId(providerName);
    }

    public String getAuthProviderAccessToken(@NonNull String providerName) {
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getAccessToken(providerName);
    }

    public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        if (mAuthProviderManager == null) {
            return null;
        }

        return mAuthProviderManager.getProfile(providerName);
    }

    /**
     * Forwards activity results so IdP login screens and the ban popup can finish; either receiver
     * is skipped if absent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthProviderManager != null) {
            mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mSystemPopup != null) {
            mSystemPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared tail of both login variants: sends the IdP credential to the server, and on success
     * records the session and saves the configuration's extra params for later
     * loginForLastLoggedIn calls.
     */
    private void loginWithIdPCredential(Activity activity, AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = providerConfiguration.getProviderName();

        // Clears ban details from an earlier attempt before the request.
        setBanInfo(null);

        mAuthLogin.loginWithIdPCredential(providerConfiguration, providerCredential, new Loginable.OnLoginWithIdPToken() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                onLoginComplete(providerName, authToken);
                // Saved after onLoginComplete; a failure to save is only logged and does not fail
                // the login.
                try {
                    PreferencesUtil.putMap(KEY_AUTH_EXTRA_PARAMS, providerConfiguration.getExtraParams());
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException exception) {
                int exceptionCode = exception.getCode();
                Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + exceptionCode);

                // For codes other than 110 and 101, the token is cleared and the provider logged
                // out. Example: code 7 also records ban info and, with the popup enabled, defers
                // the callback to the popup's close. Codes 110 and 101 leave all state untouched
                // and just report.
                if (exceptionCode != 110 && exceptionCode != 101) {

                    clearAuthToken();
                    mAuthProviderManager.logout(activity, providerName);

                    // Reads the same code as exceptionCode above.
                    if (exception.getCode() == 7) {
                        setBanInfo(authToken);

                        // With the popup disabled, the ban is recorded and the error goes straight
                        // to the caller.
                        if (mEnableBanPopup) {
                            showBanPopup(activity, exception, callback);
                            // The popup close listener delivers the callback, so returning here
                            // prevents a second call.
                            return;
                        }
                    }
                    callback.onCallback(authToken, exception);
                } else {
                    callback.onCallback(authToken, exception);
                }
            }
        });
    }

    /**
     * Shared mapping step: builds one result handler, then sends a forced request only when
     * isForcing is true and the key is non-empty, otherwise a plain mapping request.
     */
    private void addMappingWithIdPCredential(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String userId, @NonNull final String accessToken, boolean isForcing, @Nullable String forcingMappingKey, @NonNull final AuthProviderConfiguration providerConfiguration, @NonNull final AuthProviderCredential providerCredential, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        // On success the new mapping list is merged into the session; on failure the session token
        // is never cleared.
        Mappable.OnAddMapping onAddMapping = new Mappable.OnAddMapping() {
            @Override
            public void onSuccess(AuthToken authToken) {
                onAddMappingComplete(providerName, authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFail(AuthToken authToken, GamebaseException exception) {
                int exceptionCode = exception.getCode();
                Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + exceptionCode);

                // For codes other than 110 and 101 the newly used provider is logged out; either
                // way the error reaches the caller.
                if (exceptionCode != 110 && exceptionCode != 101) {
                    mAuthProviderManager.logout(activity, providerName);
                }
                callback.onCallback(authToken, exception);
            }
        };

        // Example: isForcing true with key "k1" sends a forced request; isForcing true with "" or
        // null, or isForcing false, sends a plain addMapping.
        if (isForcing && forcingMappingKey != null && !forcingMappingKey.isEmpty()) {
            mAuthMapping.addMappingForcibly(userId, accessToken, forcingMappingKey, providerConfiguration, providerCredential, onAddMapping);
        } else {
            mAuthMapping.addMapping(userId, accessToken, providerConfiguration, providerCredential, onAddMapping);
        }
    }

    /**
     * Failure handling for loginForLastLoggedIn. shouldClearAuthToken carries the server's
     * mapping-required flag, and singleProviderMarket resets the last provider, so the next
     * loginForLastLoggedIn ends with 3103.
     */
    private void onLastLoggedInLoginFailed(final Activity activity, final String providerName, final AuthToken authToken, final GamebaseException exception, final boolean shouldClearAuthToken, final boolean singleProviderMarket, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final int exceptionCode = exception.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + exceptionCode);

        // Codes 110 and 101 are reported with no change to token, provider or ban info.
        if (exceptionCode == 110 || exceptionCode == 101) {
            callback.onCallback(authToken, exception);
            return;
        }

        Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);

        // The session token is cleared only when the server sets this flag.
        if (shouldClearAuthToken) {
            Logger.d(TAG, "Reset AuthToken to null.");
            clearAuthToken();
        }

        Logger.d(TAG, "shouldResetLastLoggedInProvider: " + singleProviderMarket);

        // Stores null in both the field and preferences.
        if (singleProviderMarket) {
            Logger.d(TAG, "Reset last logged in provider to null.");
            setLastLoggedInProvider(null);
        }

        Logger.d(TAG, "Try to logout (" + providerName + ")");
        // The provider session is logged out for every code not returned early above.
        mAuthProviderManager.logout(activity, providerName);

        // Code 7 records ban info from the returned token and, with the popup enabled, hands the
        // callback to the popup.
        if (exceptionCode == 7) {
            setBanInfo(authToken);

            if (mEnableBanPopup) {
                showBanPopup(activity, exception, callback);
                return;
            }
        }

        // Reached for every non-returned code, including code 7 when the popup is disabled.
        callback.onCallback(authToken, exception);
    }

    /**
     * Null clears the ban info. Otherwise it takes the token's BanInfo, substitutes an empty one
     * when absent, and adds cs info and url when launching info exists. Example: a token without
     * ban info still yields a non-null BanInfo carrying only those cs fields.
     */
    private void setBanInfo(AuthToken tokenRespone) {
        Logger.d(TAG, "setBanInfo(" + (tokenRespone == null ? "null" : tokenRespone.toString()) + ")");

        if (tokenRespone == null) {
            mBanInfo = null;
        } else {
            // May replace a previous value even when the token carries none; the empty BanInfo
            // below keeps getBanInfo non-null after a ban.
            mBanInfo = tokenRespone.getBanInfo();

            if (mBanInfo == null) {
                Logger.w(TAG, "BanInfo is null");
                mBanInfo = new BanInfo();
            }

            // Launching info may be null here, in which case the cs fields are left as the token
            // gave them.
            LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();

            if (launchingInfo != null) {
                mBanInfo.csInfo = launchingInfo.getCsInfo();
                mBanInfo.csUrl = launchingInfo.getCsUrl();
            }
        }
    }

    /**
     * Shows the recorded ban info and, once the user closes the popup, reports null data with the
     * original exception. The callbacks passed in are wrapped, so the busy flag clears only then.
     */
    private void showBanPopup(@NonNull final Activity activity, @Nullable final GamebaseException exception, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        mSystemPopup.showBanPopup(activity, getBanInfo(), new AuthSystemPopup.OnCloseListener() {
            @Override
            public void onClose() {
                // A null callback is tolerated; closing the popup then has no effect beyond
                // dismissal.
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
            }
        });
    }

    /**
     * Builds an error from a web socket response, carrying its result code and message plus the
     * transaction id in the extras map.
     */
    private GamebaseException newErrorByResponse(String domain, String action, WebSocketResponse response) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, action, response.getResultCode(), response.getResultMessage(), extras);
    }

    // region OnAuthListener

    private Set<OnAuthListener> apiListeners = new CopyOnWriteArraySet<>();

    /**
     * A set keeps one entry per listener, and its copy-on-write backing lets onAuthTokenUpdate
     * iterate a snapshot while listeners are added or removed.
     */
    public void addOnAuthListener(OnAuthListener listener) {
        apiListeners.add(listener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeOnAuthListener(OnAuthListener listener) {
        apiListeners.remove(listener);
    }

    /**
     * Clears every registered listener.
     */
    public void removeAllOnAuthListener() {
        apiListeners.clear();
    }

    /**
     * Only listeners that also implement OnAuthTokenUpdateListener are told; other OnAuthListener
     * types are skipped.
     */
    private void onAuthTokenUpdate(@NonNull AuthToken authToken) {
        for (OnAuthListener listener : apiListeners) {
            if (listener instanceof OnAuthTokenUpdateListener) {
                ((OnAuthTokenUpdateListener) listener).onAuthTokenUpdate(authToken);
            }
        }
    }

    // endregion

    private void onLoginComplete(@NonNull String providerName, @NonNull AuthToken authToken) {
        // Order matters: provider and token are stored and persisted before the heartbeat starts
        // and listeners are told, so both see the new session.
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        // The heartbeat runs only while a session exists; logout and withdrawal stop it.
        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * If the session was a guest one, the mapped provider becomes the last provider and the
     * returned token replaces the session. In every case the returned mapping list is copied into
     * the current token. Example: last "guest", mapping "google" makes "google" the last provider.
     */
    private void onAddMappingComplete(@NonNull String providerName, @NonNull AuthToken authToken) {
        String lastLoggedInProvider = mLastLoggedInProvider;
        // The comparison ignores case, so "Guest" also triggers the switch.
        if (!TextUtils.isEmpty(lastLoggedInProvider) && lastLoggedInProvider.equalsIgnoreCase("guest")) {
            setLastLoggedInProvider(providerName);
            setAuthToken(authToken);
        }

        // After a switch this is already the returned token, so the copy sets the same list again.
        AuthToken storedToken = getAuthToken();
        storedToken.setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Only the mapping list is updated; user id and access token are kept.
     */
    private void onRemoveMappingComplete(@NonNull Activity activity, @NonNull String providerName, @NonNull AuthToken authToken) {
        AuthToken storedToken = getAuthToken();
        storedToken.setAuthMappingList(authToken.getAuthMappingList());

        // Logs out only the removed provider, not the whole provider manager.
        mAuthProviderManager.logout(activity, providerName);
    }

    /**
     * Clears and persists the token, logs out of every provider, stops the heartbeat, then tells
     * listeners with the now empty token.
     */
    private void onLogoutComplete(@NonNull Activity activity) {
        clearAuthToken();
        mAuthProviderManager.logout(activity);

        GamebaseHeartbeat.getInstance().stop();

        // mAuthToken is the fresh empty token set by clearAuthToken.
        onAuthTokenUpdate(mAuthToken);
    }

    /**
     * Same sequence as logout, but the provider manager withdraws instead of logging out.
     */
    private void onWithdrawComplete(@NonNull Activity activity) {
        clearAuthToken();
        mAuthProviderManager.withdraw(activity);

        GamebaseHeartbeat.getInstance().stop();

        onAuthTokenUpdate(mAuthToken);
    }

    /**
     * Same sequence as onLoginComplete; used by account transfer.
     */
    private void onRequestTransferComplete(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        GamebaseHeartbeat.getInstance().start();

        onAuthTokenUpdate(authToken);
    }

    /**
     * Null when nothing was stored under the key.
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");

        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    /**
     * Stored as JSON under "auth_gamebase_token"; loadGamebaseToken reads the same key.
     */
    private static void saveGamebaseToken(AuthGamebaseToken authGamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");

        PreferencesUtil.putString(
                "auth_gamebase_token",
                authGamebaseToken.toJsonString()
        );
    }

    /**
     * Returns a new empty token when nothing is stored or the stored string is empty; otherwise
     * parses the stored JSON.
     */
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String jsonString = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: " + maskToken(jsonString));

        // Covers both a missing preference and an empty string.
        if (TextUtils.isEmpty(jsonString)) {
            return new AuthGamebaseToken();
        }
        return ValueObject.fromJson(jsonString, AuthGamebaseToken.class);
    }

    // Logs only whether a token is present, never its value.
    private static String maskToken(@Nullable String token) {
        return TextUtils.isEmpty(token) ? "(empty)" : "(set)";
    }

    /**
     * Lazily replaces a null token with an empty one, so callers never get null.
     */
    @NonNull
    private AuthToken getAuthToken() {
        if (mAuthToken == null) {
            mAuthToken = new AuthToken();
        }
        return mAuthToken;
    }

    /**
     * Null becomes a fresh empty token, so clearing also persists that empty token's Gamebase
     * part. Every call writes to preferences.
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        if (authToken != null) {
            mAuthToken = authToken;
        } else {
            mAuthToken = new AuthToken();
        }

        // Persisting here keeps the preference in step with the in-memory session for the next
        // initialize.
        saveGamebaseToken(mAuthToken.getGamebaseToken());
    }

    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");

        setAuthToken(null);
    }

    /**
     * Writes the preference before the field; a null name is stored as null in both.
     */
    private void setLastLoggedInProvider(String providerName) {
        Logger.d(TAG, "setLastLoggedInProvider()");

        // Read back by loadLastLoggedInProviderName on the next initialize.
        PreferencesUtil.putString("auth_last_logged_in_provider", providerName);
        mLastLoggedInProvider = providerName;
    }

    /**
     * Called by the login and mapping methods after their busy check; cleared only through the
     * wrapped callbacks.
     */
    private void startAuthProcess() {
        setOnAuthProcess(true);
    }

    private void finishAuthProcess() {
        setOnAuthProcess(false);
    }

    /**
     * Synchronized so the flag's reads and writes from different threads see each other.
     */
    private synchronized boolean isOnAuthProcess() {
        return mIsOnAuthProcess;
    }

    private synchronized void setOnAuthProcess(boolean onAuthProcess) {
        mIsOnAuthProcess = onAuthProcess;
    }

    /**
     * Every result passes through here: the busy flag is cleared, any exception is logged as a
     * warning, then the caller's callback runs if one was given.
     */
    private <T> GamebaseDataCallback<T> makeWrappedGamebaseDataCallback(@Nullable final GamebaseDataCallback<T> callback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T data, GamebaseException exception) {
                // Cleared before the caller runs, so a new login may be started from inside the
                // callback.
                finishAuthProcess();
                if (exception != null) {
                    Logger.w(TAG, exception.toString());
                }
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };
    }

    /**
     * Same wrapper for callbacks that carry only an exception: clears the busy flag, logs any
     * error, then forwards.
     */
    private GamebaseCallback makeWrappedGamebaseCallback(@Nullable final GamebaseCallback callback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                finishAuthProcess();
                if (exception != null) {
                    Logger.w(TAG, exception.toString());
                }
                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };
    }
}
