/*
 * Holds one process-wide instance that wires the SDK modules together and gates the public API
 * behind an initialization flag. activeApp() must run first with the Application: it sets up
 * system info, preferences, lifecycle tracking and the network manager, and stores the context.
 * initialize() then copies the configuration into GamebaseSystemInfo, prepares the WebSocket and
 * the module singletons, and registers launching listeners. It connects the WebSocket and starts
 * launching, and only on success initializes the remaining modules and sets the flag. The nested
 * Debugger, Analytics and Auth classes are static façades over the shared instance; most Auth
 * calls that change account state first refresh the launching status and refuse unless it is
 * playable.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * <p>
 * Gamebase의 구성 요소와 관련된 클래스들을 통합 관리하기 위한 클래스로
 * 용도에 따라 GamebaseCore의 내부 클래스를 사용하는 방식으로 사용하여야 한다.
 * </p>
 *
 */
final class GamebaseCore {

    /**
     * Error domain passed to GamebaseError for failures raised here: code 32 when initialize()
     * runs before activeApp(), and code 1 when an Auth façade call arrives before initialization
     * completes.
     */
    private static final String DOMAIN = "GamebaseCore";
    private static final String TAG = "GamebaseCore";

    /**
     * Read once when the class is loaded, so the pool size follows the processor count at that
     * moment; a device reporting 4 processors gets a core pool of 4 + 1 = 5 threads.
     */
    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Becomes true only inside the launching success callback of initialize(), after
     * initializeModules() has run. A repeated initialize() resets it to false. The Analytics and
     * Auth façades read it before touching any module field.
     */
    private boolean mIsInitialized = false;

    /**
     * Set only by activeApp() when it receives an Application. While it is null, initialize()
     * reports error 32 through the callback instead of proceeding, and initializeModules() passes
     * it to auth.
     */
    private Context mApplicationContext;
    /**
     * Created lazily by getScheduledThreadPool() and then reused for the life of the process;
     * initialize() hands it to the WebSocket.
     */
    private ScheduledExecutorService mScheduledThreadPool;
    /**
     * These module references stay null until makeGamebaseModuleInstances() runs inside
     * initialize(). onActivityResult() null-checks auth and launching. The façades instead rely on
     * mIsInitialized, which cannot be true before these fields are assigned.
     */
    @Nullable
    private GamebaseLaunching launching;
    @Nullable
    private GamebaseAnalytics analytics;
    @Nullable
    private GamebaseAuth auth;
    @Nullable
    private GamebasePush push;
    @Nullable
    private GamebasePurchase purchase;
    @Nullable
    private GamebaseWebSocket websocket;

    /**
     * Created in the constructor, so Debugger façade calls work before activeApp() or
     * initialize(). It is also registered as a launching info listener on every initialize().
     */
    @NonNull
    private final GamebaseDebugger debugger;
    /**
     * Created with the debugger and registered both as its debuggable listener and as a launching
     * info listener.
     */
    @NonNull
    private final GamebaseLogger logger;

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time getInstance() touches this
     * class. The JVM's class initialization guarantees the constructor runs once, even under
     * concurrent first calls.
     */
    private static class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    private GamebaseCore() {
        debugger = new GamebaseDebugger();
        logger = new GamebaseLogger();

        // Links the logger to the debugger right at construction, so the logger is attached before
        // any debug mode change can be made through the Debugger façade.
        debugger.addDebuggableListener(logger);
    }

    public static GamebaseCore getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Must be given the Application, not an Activity. isInstance accepts any Application subclass,
     * while any other Context (an Activity, for example) ends in IllegalStateException. A null
     * context is rejected by Validate.notNull before anything else runs.
     */
    public void activeApp(Context applicationContext) {
        Validate.notNull(applicationContext, "applicationContext");

        Validate.hasInternetPermissions(applicationContext, false);

        // Each helper below receives the same Application. Lifecycle tracking needs the
        // Application type itself, which is why the cast is guarded by this check.
        if (Application.class.isInstance(applicationContext)) {
            GamebaseSystemInfo.getInstance().initialize(applicationContext);
            PreferencesUtil.initialize(applicationContext, "com.pridalio.gamebase");
            GamebaseLifecycleTracker.getInstance().startTracking((Application) applicationContext);
            GamebaseNetworkManager.getInstance().initialize(applicationContext);

            // Assigned last, so if one of the helper initializers above throws, the stored context
            // keeps its previous value. On a first call, initialize() will then still report that
            // activeApp() did not complete.
            mApplicationContext = applicationContext;
        } else {
            String message = "Gamebase SDK is not active and cannot obtain the Application object";
            throw new IllegalStateException(message);
        }
    }

    // Gamebase 초기화 함수. activeApp()이 먼저 호출되어야 한다.
    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Validate.notNull(activity, "activity");

        // Reports the missing activeApp() through the callback rather than throwing. With a null
        // callback the only trace is the error log line.
        if (mApplicationContext == null) {
            String message = "You must call 'activeApp()' before calling initialize().";
            Logger.e(TAG, message);

            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, 32,
                    "You must be called 'activeApp()' before initialization.", new IllegalStateException(message));
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        // On a second initialize() the flag is cleared first, so façade calls are rejected until
        // the new launching round succeeds and sets it true again.
        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            mIsInitialized = false;
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());

        // The display language and all GamebaseSystemInfo values are set from the configuration
        // before the WebSocket is initialized. The WebSocket reads its server URL from the same
        // GamebaseSystemInfo.
        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);
        // Hooks the server push event manager into activity lifecycle callbacks; this registration
        // runs on every call to initialize().
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseServerPushEventManager.getInstance().getLifeCycleListener());

        // WebSocket 초기화.
        GamebaseWebSocket.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(), getScheduledThreadPool());
        // Sdk 모듈 초기화.
        makeGamebaseModuleInstances();
        // The launching status popup is enabled only when both flags are true. For example,
        // enablePopup = true with enableLaunchingStatusPopup = false gives false.
        launching.initialize(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        // Clearing first keeps a repeated initialize() from registering the same listeners twice.
        // Debugger, logger, auth, purchase and push are then notified of launching info updates.
        launching.removeAllLaunchingInfoUpdateListener();
        launching.addLaunchingInfoUpdateListener(debugger);
        launching.addLaunchingInfoUpdateListener(logger);
        launching.addLaunchingInfoUpdateListener(auth);
        launching.addLaunchingInfoUpdateListener(purchase);
        launching.addLaunchingInfoUpdateListener(push);

        // WebSocket Connect 처리.
        // Connect가 성공하면 Launching 을 진행한다.
        websocket.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }

                    return;
                }

                // A launching failure is forwarded with whatever data launching supplied, which
                // may be non-null, and the flag stays false.
                launching.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo data, GamebaseException exception) {
                        if (exception != null) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            return;
                        }

                        // Modules are initialized before the flag turns true, so any façade call
                        // admitted by the flag finds auth, purchase, push and analytics ready. The
                        // callback fires afterwards, letting the caller use the API immediately.
                        initializeModules(activity, configuration);

                        mIsInitialized = true;

                        if (callback != null) {
                            callback.onCallback(data, null);
                        }
                    }
                });
            }
        });
    }

    // Sdk Module Instance.
    private void makeGamebaseModuleInstances() {
        // Every module except analytics is a shared singleton, so repeated calls assign the same
        // objects. Analytics is constructed anew around the WebSocket each time, which replaces
        // the previous instance.
        launching = GamebaseLaunching.getInstance();
        websocket = GamebaseWebSocket.getInstance();
        auth = GamebaseAuth.getInstance();
        push = GamebasePush.getInstance();
        purchase = GamebasePurchase.getInstance();
        analytics = new GamebaseAnalytics(websocket);
    }


    // SDK 초기화.
    private void initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        // Auth receives the sandbox flag from launching. That value is available here because
        // initializeModules() runs only after startLaunching has succeeded. The two popup flags
        // come from the same UI popup configuration used for launching.
        auth.initialize(mApplicationContext, launching.isSandbox(), configuration.getUIPopupConfiguration().enablePopup, configuration.getUIPopupConfiguration().enableBanPopup);

        purchase.init(activity);

        push.initialize(configuration);

        analytics.initialize(configuration);

        // Since a repeated initialize() creates a new analytics object, listeners from the
        // previous one are removed from the singleton auth and purchase modules before the current
        // analytics listeners are attached. Otherwise both instances would receive token and
        // purchase events.
        clearAllSubModuleDependencies();

        // Wires analytics to auth token updates and completed purchases. This is the only link
        // from those modules to analytics in this class.
        auth.addOnAuthListener(analytics.getOnAuthTokenUpdateListener());
        purchase.addOnPurchaseListener(analytics.getOnPurchaseCompleteListener());
    }

    /**
     * Empties the auth listener list and the purchase listener list wholesale, not just the
     * analytics entries.
     */
    private void clearAllSubModuleDependencies() {
        auth.removeAllOnAuthListener();
        purchase.removeAllOnPurchaseListener();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Lazy creation on first call. The same executor is returned afterwards and is not shut down
     * anywhere in this class.
     */
    public ScheduledExecutorService getScheduledThreadPool() {
        if (mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }

        return mScheduledThreadPool;
    }

    /**
     * Forwards activity results to whichever modules exist. Before initialize() has created the
     * modules, only GamebaseWebView receives the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (auth != null) {
            auth.onActivityResult(requestCode, resultCode, data);
        }

        if (launching != null) {
            launching.onActivityResult(requestCode, resultCode, data);
        }

        GamebaseWebView.onActivityResult(requestCode, resultCode, data);
    }

    // 초기화가 필요한 API 표시용 어노테이션.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface InitializeCheck {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * Static access to the SDK debug mode held by the singleton's debugger. Because the debugger
     * exists from construction, these calls work before activeApp() or initialize().
     */
    public static final class Debugger {

        public static boolean isDebugMode() {
            return GamebaseCore.getInstance().debugger.isDebugModeBySDK();
        }

        public static void setDebugMode(boolean debugMode) {
            GamebaseCore.getInstance().debugger.setDebugModeBySDK(debugMode);
        }
    }

    /**
     * Analytics calls made before initialization are dropped after a warning; nothing is queued
     * for later.
     */
    public static class Analytics {

        @InitializeCheck
        public static void setGameUserData(final GameUserData data) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            // The user data supplied by the game is handed to analytics as its level data on
            // login.
            GamebaseCore.getInstance().analytics.setLevelDataOnLogin(data);
        }

        @InitializeCheck
        public static void traceLevelUp(final LevelUpData data) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            GamebaseCore.getInstance().analytics.setLevelUpData(data);
        }
    }

    /**
     * Static façade over the auth module. Synchronous getters return null when not initialized.
     * Asynchronous calls report GamebaseError code 1 in the GamebaseCore domain through the
     * callback, when one is given.
     */
    public static final class Auth {

        @Nullable
        @InitializeCheck
        public static String getUserID() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getUserId();
        }

        @Nullable
        @InitializeCheck
        public static String getAccessToken() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getAccessToken();
        }

        @InitializeCheck
        public static String getLastLoggedInProvider() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getLastLoggedInProvider();
        }

        @InitializeCheck
        public static List<String> getAuthMappingList() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getMappingList();
        }

        @InitializeCheck
        public static String getAuthProviderUserID(String providerName) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // A null provider name yields null; an empty name is not filtered here, so it is
            // passed on as an empty string after lowercasing.
            if (providerName == null) {
                return null;
            }

            // Provider names are lowercased before lookup, so "Google" and "google" select the
            // same provider.
            return GamebaseCore.getInstance().auth.getAuthProviderUserId(providerName.toLowerCase());
        }

        @InitializeCheck
        public static String getAuthProviderAccessToken(String providerName) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Both null and empty provider names return null without consulting auth.
            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().auth.getAuthProviderAccessToken(providerName.toLowerCase());
        }

        @InitializeCheck
        public static AuthProviderProfile getAuthProviderProfile(String providerName) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().auth.getAuthProviderProfile(providerName.toLowerCase());
        }

        /**
         * Builds the deprecated AuthBanInfo by serializing the current BanInfo to JSON and parsing
         * it into the older class. Matching fields carry over; any exception during conversion is
         * printed and null is returned.
         */
        @Deprecated
        @InitializeCheck
        public static AuthBanInfo getAuthBanInfo() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            try {
                BanInfo banInfo = GamebaseCore.Auth.getBanInfo();

                if (banInfo == null) {
                    return null;
                }

                return ValueObject.fromJson(banInfo.toJsonString(), AuthBanInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @InitializeCheck
        public static BanInfo getBanInfo() {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().auth.getBanInfo();
        }

        /**
         * Unlike login(), this checks the launching status already held by the launching module
         * and does not request a refresh first.
         */
        @InitializeCheck
        public static void loginForLastLoggedInProvider(
                @NonNull final Activity activity,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {

            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            final LaunchingStatus launchingStatus = gamebaseCore.launching.getLaunchingStatus();
            // A non-playable status is reported as code 3701 in the "Launching" domain. The cause
            // is an inner exception carrying the status's own code and message, so callers can
            // read the specific launching state.
            if (launchingStatus.isPlayable() == false) {
                if (callback != null) {
                    callback.onCallback(null,
                            GamebaseError.newError
                                    (
                                            "Launching",
                                            3701,
                                            new GamebaseException(
                                                    "Launching",
                                                    launchingStatus.getCode(),
                                                    launchingStatus.getMessage()
                                            )
                                    )
                    );
                }
                return;
            }
            gamebaseCore.auth.loginForLastLoggedIn(activity, callback);
        }

        /**
         * Login sequence: initialization check, then a launching status request through
         * requestGetLaunchingStatusIfNeedUpdate, then the playability check, and only then auth
         * login. Each failure goes to the callback with null data.
         */
        @InitializeCheck
        public static void login(@NonNull final Activity activity,
                                 final String providerName,
                                 @Nullable final Map<String, Object> additionalInfo,
                                 @Nullable final GamebaseDataCallback<AuthToken> callback) {

            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    // An error while obtaining the launching status ends the call here, before the
                    // status object is read.
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }
                        return;
                    }

                    // The provider name is lowercased only inside the status callback, just before
                    // the auth module receives it.
                    final String providerNameLower = providerName.toLowerCase();
                    gamebaseCore.auth.login(activity, providerNameLower, additionalInfo, callback);
                }
            });
        }

        /**
         * Credential variant of login: same launching status refresh and playability gate, but the
         * caller's map is wrapped in an AuthProviderCredential instead of naming a provider.
         */
        @InitializeCheck
        public static void login(@NonNull final Activity activity,
                                 @NonNull final Map<String, Object> credentialInfo,
                                 @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }

                        return;
                    }

                    // The credential is built only after the status checks pass, so a rejected
                    // call never constructs it.
                    final AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
                    gamebaseCore.auth.login(activity, credential, callback);
                }
            });
        }

        /**
         * Logout checks only initialization; it does not consult the launching status.
         */
        @InitializeCheck
        public static void logout(final @NonNull Activity activity, @Nullable final GamebaseCallback callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.logout(activity, callback);
        }

        /**
         * Withdraw, like logout, is gated only on initialization and skips the launching
         * playability check.
         */
        @InitializeCheck
        public static void withdraw(final @NonNull Activity activity, @Nullable final GamebaseCallback callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.withdraw(activity, callback);
        }

        /**
         * Adds a mapping to the logged-in account from a credential map, after the same launching
         * status refresh and playability gate as login.
         */
        @InitializeCheck
        public static void addMapping(
                @NonNull final Activity activity,
                @NonNull final Map<String, Object> credentialInfo,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }

                        return;
                    }

                    final AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);

                    // The credential map is wrapped just before delegation; the boolean is passed
                    // to auth as given.
                    gamebaseCore.auth.addMapping(activity, false, credential, callback);
                }
            });
        }

        /**
         * Provider-name variant of addMapping with the same gate. Unlike the getters above, it
         * passes providerName to auth without lowercasing it.
         */
        @InitializeCheck
        public static void addMapping(
                @NonNull final Activity activity,
                final String providerName,
                @Nullable final Map<String, Object> additionalInfo,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();

            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }

                        return;
                    }

                    gamebaseCore.auth.addMapping(activity, providerName, false, additionalInfo, callback);
                }
            });
        }

        /**
         * Mapping removal uses the single-argument GamebaseCallback, so errors from the gate are
         * reported without data.
         */
        @InitializeCheck
        public static void removeMapping(
                @NonNull final Activity activity,
                final String providerName,
                @Nullable final GamebaseCallback callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(statusError);
                        }

                        return;
                    }

                    gamebaseCore.auth.removeMapping(activity, providerName, callback);
                }
            });
        }

        /**
         * Forced mapping by provider name, using the key supplied by the caller. It goes through
         * the same launching status refresh and playability gate before delegating.
         */
        @InitializeCheck
        public static void addMappingForcibly(
                @NonNull final Activity activity,
                @NonNull final String providerName,
                @NonNull final String forcingMappingKey,
                @Nullable final Map<String, Object> additionalInfo,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }

                        return;
                    }
                    gamebaseCore.auth.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
                }
            });
        }

        /**
         * Credential variant of forced mapping: the map becomes an AuthProviderCredential only
         * after the launching status is confirmed playable.
         */
        @InitializeCheck
        public static void addMappingForcibly(
                @NonNull final Activity activity,
                @NonNull final Map<String, Object> credentialInfo,
                @NonNull final String forcingMappingKey,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {

            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            final GamebaseCore gamebaseCore = GamebaseCore.getInstance();
            gamebaseCore.launching.requestGetLaunchingStatusIfNeedUpdate(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                    if (e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        return;
                    }

                    if (launchingStatus.isPlayable() == false) {
                        GamebaseException statusError = GamebaseError.newError
                                (
                                        "Launching",
                                        3701,
                                        new GamebaseException(
                                                "Launching",
                                                launchingStatus.getCode(),
                                                launchingStatus.getMessage()
                                        )
                                );
                        if (callback != null) {
                            callback.onCallback(null, statusError);
                        }

                        return;
                    }

                    final AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
                    gamebaseCore.auth.addMappingForcibly(activity, credential, forcingMappingKey, callback);
                }
            });
        }

        /**
         * Transfer account queries are gated only on initialization; none of the four transfer
         * calls below refreshes or checks the launching status.
         */
        @InitializeCheck
        public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.queryTransferAccount(callback);
        }

        /**
         * Issuing a transfer account delegates directly to auth once initialization is confirmed.
         */
        @InitializeCheck
        public static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.issueTransferAccount(callback);
        }

        /**
         * The renew configuration is forwarded to auth unchanged.
         */
        @InitializeCheck
        public static void renewTransferAccount(final TransferAccountRenewConfiguration transferAccountRenewConfiguration, final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.renewTransferAccount(transferAccountRenewConfiguration, callback);
        }

        /**
         * Account id and password go straight to auth, which reports the login result through the
         * callback.
         */
        @InitializeCheck
        public static void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final GamebaseDataCallback<AuthToken> callback) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
                if (callback != null) {
                    callback.onCallback(null, exception);
                }

                return;
            }

            GamebaseCore.getInstance().auth.transferAccountWithIdPLogin(accountId, accountPassword, callback);
        }
    }
}
