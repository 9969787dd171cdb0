/*
 * Routes in-app purchase requests from the game to one of the loaded purchase adapters, chosen by
 * the device's store code. init tries to create the "iap" and "redbeancc" providers, and marks the
 * module usable only if at least one loads and the launching info gives a non-zero app id for the
 * current store. Each request method checks, in order, that init ran, that it succeeded and that a
 * user is logged in. It then calls initializePurchase, which builds a fresh PurchaseConfiguration
 * and passes the configured adapter back through InitializePurchaseCallback. Adapter results and
 * errors reach the caller's GamebaseDataCallback, and a completed purchase is also sent to
 * registered OnPurchaseCompleteListener instances.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The only instance comes from getInstance, because the constructor is private. Every request
 * relies on init having been called on that instance first.
 */
final class GamebasePurchase extends GamebaseModule {
    private static final String TAG = "GamebasePurchase";
    private static final String DOMAIN = GamebasePurchase.class.getCanonicalName();
    /**
     * Compared case-insensitively with the last logged-in provider. When they match, purchases are
     * made under that provider's own user id instead of the Gamebase user id.
     */
    private static final String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Stays null until init runs, so requests can tell "init never called" (error code 10) apart
     * from "init ran but failed" (code 4001). Each init call replaces it with a new list.
     */
    private List<Purchasable> mPurchases = null;
    /**
     * Read by every request method and by initializePurchase. It ends true only after init finds
     * at least one adapter and a non-zero store app id.
     */
    private boolean mInitialized = false;

    /**
     * Maps a store code to the provider name an adapter reports. For example, "ONESTORE" maps to
     * "iap", so on that store the adapter whose getProviderName equals "iap" (ignoring case) is
     * used.
     */
    private Map<String, String> mProviderAndStoreMap;
    /**
     * A copy-on-write set lets listeners be added or removed while onPurchaseComplete is
     * iterating, because iteration runs over a snapshot. Adding the same listener twice keeps one
     * entry.
     */
    private Set<OnPurchaseListener> apiListeners = new CopyOnWriteArraySet<>();
    /**
     * Copied into every PurchaseConfiguration as debugMode. It is false until
     * onLaunchingInfoUpdate sets it from the log policy.
     */
    private boolean mEnableLog = false;

    public void addOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.add(listener);
    }

    public void removeOnPurchaseListener(OnPurchaseListener listener) {
        apiListeners.remove(listener);
    }

    public void removeAllOnPurchaseListener() {
        apiListeners.clear();
    }

    /**
     * Only listeners that implement OnPurchaseCompleteListener are notified; other
     * OnPurchaseListener types are skipped here. The store code is read again for each listener,
     * so every one receives the current store code with the receipt.
     */
    private void onPurchaseComplete(@NonNull PurchasableReceipt receipt) {
        for (OnPurchaseListener listener : apiListeners) {
            if (listener instanceof OnPurchaseCompleteListener) {
                GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
                String storeCode = systemInfo.getStoreCode();

                ((OnPurchaseCompleteListener) listener).onPurchaseComplete(storeCode, receipt);
            }
        }
    }

    /**
     * @return error telling that there is no purchase adapter.
     */
    private GamebaseException newErrorNotSupported() {
        // Error code 10 in this class's domain. Request methods return it only when mPurchases is
        // still null.
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, 10, "Purchase adapter is not exist");
    }

    /**
     *
     * @return If user logged in by ongame idp, then returns ongame's user id. Otherwise, returns
     *          currently logged in user id.
     */
    String getPurchaseUserId() {
        GamebaseAuth auth = GamebaseAuth.getInstance();

        // equalsIgnoreCase returns false for a null provider, so with no recorded provider the
        // method falls through to the Gamebase user id.
        String lastLoggedInProvider = GamebaseAuth.getInstance().getLastLoggedInProvider();
        if (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(lastLoggedInProvider)) {
            return GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID);
        } else {
            return GamebaseAuth.getInstance().getUserId();
        }
    }

    /**
     * @return
     *      Return store app id for the store code based on launching info, or 0 if it is not valid.
     */
    long getPurchaseAppId(String storeCode) {
        // runtime exception handling by try/catch and default value.
        try {
            GamebaseLaunching launching = GamebaseLaunching.getInstance();
            LaunchingInfo info = launching.getLaunchingInfo();

            // The IAP id is looked up per store code, so the same launching info can give
            // different app ids on different stores.
            String appId = info.getIapId(storeCode);

            // Long.parseLong throws on a null or non-numeric id, and a null launching info throws
            // before this line. Every such failure lands in the catch. For example, "12345" yields
            // 12345 and "abc" yields 0.
            return Long.valueOf(Long.parseLong(appId));
        } catch (Exception e) {
            // do not use the GamebaseException. we do not want make the system stopped.
            Logger.i(TAG, "[Exception] AppID is not valid : " + e.getMessage() + "(storeCode: " + storeCode + ")");
        }

        // Zero is the value init tests to switch purchases off for a store with no usable IAP id.
        return 0L;
    }

    /**
     * @return
     *      Return IAP app key based on launching info, or null if it is not valid.
     */
    String getPurchaseAppKey() {
        try {
            GamebaseLaunching launching = GamebaseLaunching.getInstance();
            LaunchingInfo info = launching.getLaunchingInfo();

            // The app key is read under the "iap" name whatever the store. A failure returns null,
            // and that null goes straight into configuration.appKey.
            return info.getAppKey("iap");
        } catch (Exception e) {
            // do not use the GamebaseException. we do not want make the system stopped.
            Logger.i(TAG, "[Exception] AppKey is not valid : " + e.getMessage());
        }

        return null;
    }

    /**
     * Order matters here. mInitialized is set first and cleared when no purchase module is found
     * or the store app id is missing, so later requests end in the 4001 check.
     */
    void init(@NonNull final Activity activity) {
        Logger.d(TAG, "init()");

        mInitialized = true;
        // The adapter list is rebuilt on every init call, so adapters from an earlier call are
        // dropped and new ones are created.
        mPurchases = new ArrayList<>();

        // Filled only once. A later init call keeps the existing map.
        if (mProviderAndStoreMap == null) {
            mProviderAndStoreMap = new HashMap<>();
            mProviderAndStoreMap.put("GG", "iap");
            mProviderAndStoreMap.put("ONESTORE", "iap");
            mProviderAndStoreMap.put("TS", "iap");
            mProviderAndStoreMap.put("ONGATE", "iap");
            // Only this store code selects the "redbeancc" adapter; the other listed codes select
            // "iap". A store code missing from the map gives a null provider name, which makes
            // findPurchasableWithStoreCode return null and the request fail with code 4999.
            mProviderAndStoreMap.put("REDBEANCC", "redbeancc");
        }

        // try get the IAP module
        try {
            // A ReflectionException means this provider cannot be created, and it is skipped so
            // the other provider can still load. The adapter is added to the list only after its
            // own init returns.
            Purchasable purchasable = PurchaseProvider.newPurchasable("iap");
            purchasable.init(activity, "iap");

            mPurchases.add(purchasable);
        } catch (ReflectionException e) {
            // there is no iap module in this project.
        }

        // try get the Redbean module
        try {
            // Both adapters may load. The list order is "iap" then "redbeancc", which is the order
            // findPurchasableWithStoreCode searches.
            Purchasable purchasable = PurchaseProvider.newPurchasable("redbeancc");
            purchasable.init(activity, "redbeancc");

            mPurchases.add(purchasable);
        } catch (ReflectionException e) {
            // there is no redbean module in this project.
        }

        // With no adapters, mPurchases is left as an empty but non-null list. Later requests
        // therefore report code 4001 rather than code 10.
        if (mPurchases.size() < 1) {
            Logger.d(TAG, "There is not purchase module in this project");
            mInitialized = false;
            return;
        }

        // appId가 없는 경우에는 동작하지 않도록 중지한다.
        long appId = getPurchaseAppId(GamebaseSystemInfo.getInstance().getStoreCode());
        if (appId == 0) {
            Logger.i(TAG, "IAP store appId is empty. This application does not use the IAP.");
            mInitialized = false;
            return;
        }

        // Reached only after both checks pass.
        mInitialized = true;
    }

    /**
     * Returns the first adapter whose provider name matches the mapped name, ignoring case. For
     * example, "GG" maps to "iap" and returns the iap adapter if it loaded. The result is null
     * when the store code is not in the map or no loaded adapter has that name.
     */
    private Purchasable findPurchasableWithStoreCode(List<Purchasable> purchasables, String storeCode) {
        String providerName = mProviderAndStoreMap.get(storeCode);

        for (Purchasable purchasable : purchasables) {
            if (providerName != null && providerName.equalsIgnoreCase(purchasable.getProviderName())) {
                return purchasable;
            }
        }

        return null;
    }

    /**
     * Builds the configuration anew for each request, so the current zone, log flag, launching
     * values and logged-in user are picked up every time. On success the adapter goes to
     * callback.onSuccess, and on failure the error goes to callback.onFailed.
     */
    private void initializePurchase(@NonNull final Activity activity,
                                    @Nullable final InitializePurchaseCallback callback) {

        Logger.v(TAG, "initializePurchase()");

        // if not initialized, do nothing.
        if (! mInitialized) {
            // Returns without invoking the callback. The request methods test mInitialized before
            // calling, so they do not reach this point in that state.
            return;
        }

        String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();

        final PurchaseConfiguration configuration = new PurchaseConfiguration();
        configuration.zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        configuration.debugMode = mEnableLog;
        configuration.appId = getPurchaseAppId(storeCode);
        configuration.appKey = getPurchaseAppKey();
        configuration.storeCode = storeCode;
        // The user id follows getPurchaseUserId, so a login through the "ongame" provider sends
        // that provider's user id to the adapter.
        configuration.userId = getPurchaseUserId();

        // select which purchasable with store code
        final Purchasable purchasable = findPurchasableWithStoreCode(mPurchases, storeCode);
        if (purchasable == null) {
            Logger.e(TAG, "Can't find purchasable with the store code! : " + storeCode);

            // Code 4999 carries the store code in its message. The null check lets
            // initializePurchase be called without a callback on this path.
            if (callback != null) {
                callback.onFailed(GamebaseError.newErrorWithAppendMessage(DOMAIN, 4999,
                        "Can't find purchasable with store code : " + storeCode));
            }

            return;
        }

        // run purchase api on UI Thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // initialize purchase
                purchasable.initializePurchase(activity, configuration,
                        new Purchasable.PurchaseVoidCallback() {
                            @Override
                            public void onSuccess() {
                                // Hands over the same adapter that was just configured, so the
                                // follow-up request runs against it.
                                callback.onSuccess(purchasable);
                            }

                            @Override
                            public void onError(GamebaseException exception) {
                                if (callback != null) {
                                    // An adapter initialization failure is wrapped as code 4201 in
                                    // this domain, with the adapter's exception passed along.
                                    callback.onFailed(GamebaseError.newError(DOMAIN, 4201, exception));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Buys the item identified by itemSeq through the adapter chosen for the store. itemSeq is
     * passed through unchanged, and a completed purchase reaches both the purchase listeners and
     * the callback.
     */
    void requestPurchase(@NonNull final Activity activity,
                                final long itemSeq,
                                @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {

        Logger.d(TAG, "requestPurchase(" + itemSeq + ")");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            // The checks run in this order, so a module whose init never ran reports code 10 even
            // when no user is logged in.
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop purchase immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            // Code 2 is returned whenever no user is logged in, before any adapter work starts.
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                // run purchase api
                purchasable.requestPurchase(activity, itemSeq, new Purchasable.PurchaseCallback<PurchasableReceipt>() {
                    @Override
                    public void onSuccess(final PurchasableReceipt result) {
                        Logger.d(TAG, "requestPurchase.onSuccess()");
                        Logger.i(TAG, "result : " + result.toString());

                        // notify the purchase complete listeners.
                        onPurchaseComplete(result);

                        callback.onCallback(result, null);
                    }

                    @Override
                    public void onError(final GamebaseException exception) {
                        Logger.d(TAG, "requestPurchase.onError()");
                        Logger.w(TAG, exception.toString());

                        // Errors from the purchase itself pass through unchanged, unlike
                        // initialization failures, which arrive as code 4201 or 4999.
                        callback.onCallback(null, exception);
                    }
                });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                // Receives the 4999 or 4201 error produced in initializePurchase.
                callback.onCallback(null, error);
            }
        });
    }

    /**
     * Asks the chosen adapter for receipts it reports as not yet consumed. Unlike requestPurchase,
     * it does not notify purchase listeners.
     */
    void requestItemListOfNotConsumed(@NonNull final Activity activity,
                                                     @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {

        Logger.d(TAG, "requestItemListOfNotConsumed()");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop purchase immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                // run purchase api
                purchasable.requestItemListOfNotConsumed(activity,
                        new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {
                            @Override
                            public void onSuccess(final List<PurchasableReceipt> result) {
                                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                                Logger.i(TAG, "result : " + result.toString());
                                callback.onCallback(result, null);
                            }

                            @Override
                            public void onError(final GamebaseException exception) {
                                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                                // Logs the domain, code and message separately instead of calling
                                // the exception's toString.
                                Logger.w(TAG, "Exception : [" + exception.getDomain() + ", "
                                        + exception.getCode() + ", " + exception.getMessage() + "]");
                                callback.onCallback(null, exception);
                            }
                        });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                callback.onCallback(null, error);
            }
        });
    }

    /**
     * Asks the chosen adapter to retry pending transactions and returns its result object. It is
     * guarded by the same three checks as the other requests.
     */
    void requestRetryTransaction(@NonNull final Activity activity,
                                           @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {

        Logger.d(TAG, "requestRetryTransaction()");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop purchase immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                purchasable.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
                    @Override
                    public void onSuccess(final PurchasableRetryTransactionResult result) {
                        Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                        Logger.i(TAG, "result : " + result.toString());
                        callback.onCallback(result, null);
                    }

                    @Override
                    public void onError(final GamebaseException exception) {
                        Logger.d(TAG, "requestRetryTransaction.onError()");
                        Logger.w(TAG, exception.toString());
                        callback.onCallback(null, exception);
                    }
                });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                callback.onCallback(null, error);
            }
        });
    }

    /**
     * Same guard-and-initialize flow, returning the item list from the adapter's
     * requestItemListPurchasable.
     */
    void requestItemListPurchasable(@NonNull final Activity activity,
                                              @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListPurchasable()");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop requestItemListPurchasable immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                // run requestItemListPurchasable api
                purchasable.requestItemListPurchasable(activity,
                        new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
                            @Override
                            public void onSuccess(final List<PurchasableItem> result) {
                                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                                Logger.i(TAG, "result : " + result.toString());
                                callback.onCallback(result, null);
                            }

                            @Override
                            public void onError(final GamebaseException exception) {
                                Logger.d(TAG, "requestItemListPurchasable.onError()");
                                Logger.w(TAG, exception.toString());
                                callback.onCallback(null, exception);
                            }
                        });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                callback.onCallback(null, error);
            }
        });
    }

    /**
     * Same flow as requestItemListPurchasable; only the adapter method called differs.
     */
    void requestItemListAtIAPConsole(@NonNull final Activity activity,
                                               @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListAtIAPConsole()");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop requestItemListAtIAPConsole immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                // run requestItemListAtIAPConsole api
                purchasable.requestItemListAtIAPConsole(activity,
                        new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
                            @Override
                            public void onSuccess(final List<PurchasableItem> result) {
                                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                                Logger.i(TAG, "result : " + result.toString());
                                callback.onCallback(result, null);
                            }

                            @Override
                            public void onError(final GamebaseException exception) {
                                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                                Logger.w(TAG, exception.toString());
                                callback.onCallback(null, exception);
                            }
                        });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                callback.onCallback(null, error);
            }
        });
    }

    /**
     * Same flow again, calling the adapter's requestItemListAtMarketConsole.
     */
    void requestItemListAtMarketConsole(@NonNull final Activity activity,
                                                  @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListAtMarketConsole()");

        // init() has not been called, so no purchase adapter is available.
        if (mPurchases == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        // if is it not properly initialized, stop requestItemListAtMarketConsole immediately.
        if (! mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001));
            return;
        }

        // check if the user is loggined
        if (! GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 2));
            return;
        }

        initializePurchase(activity, new InitializePurchaseCallback() {
            @Override
            public void onSuccess(final Purchasable purchasable) {
                // run requestItemListAtMarketConsole api
                purchasable.requestItemListAtMarketConsole(activity,
                        new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
                            @Override
                            public void onSuccess(final List<PurchasableItem> result) {
                                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                                Logger.i(TAG, "result : " + result.toString());
                                callback.onCallback(result, null);
                            }

                            @Override
                            public void onError(final GamebaseException exception) {
                                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                                Logger.w(TAG, exception.toString());
                                callback.onCallback(null, exception);
                            }
                        });
            }

            @Override
            public void onFailed(GamebaseException error) {
                Logger.w(TAG, error.toString());

                callback.onCallback(null, error);
            }
        });
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {
        // Enum.valueOf throws IllegalArgumentException for a policy name that is not an enum
        // constant, so an unknown policy string escapes this method.
        LogPolicy policy = LogPolicy.valueOf(info.getTcgbClient().
                getForceRemoteSettings().getLog().getPolicy());

        // SDK copies Gamebase.isDebugMode at the time of the update, and OFF and ON force the
        // flag. Any other policy leaves mEnableLog as it was. The change takes effect at the next
        // initializePurchase, because the configuration is built per request.
        if (policy == LogPolicy.SDK) {
            mEnableLog = Gamebase.isDebugMode();
        } else if (policy == LogPolicy.OFF) {
            mEnableLog = false;
        } else if (policy == LogPolicy.ON) {
            mEnableLog = true;
        }
    }

    /*
     * 쓰레드 세이프한 싱글톤 패턴 방법
     *
     * initialization-on-demand holder idiom.
     */
    static GamebasePurchase getInstance() {
        // INSTANCE is created when the holder class is first loaded, which happens on the first
        // call here.
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }

    /**
     * A new instance starts with mPurchases null and mInitialized false, so requests report code
     * 10 until init runs.
     */
    private GamebasePurchase() {
    }

    /**
     * Connects initializePurchase to the request methods. onSuccess receives the configured
     * adapter to call, and onFailed receives code 4999 or 4201.
     */
    interface InitializePurchaseCallback {
        void onSuccess(final Purchasable purchasable);
        void onFailed(GamebaseException error);
    }
}
