/*
 * Serves as the public static facade of the SDK: each call is forwarded, arguments unchanged, to
 * an internal manager. GamebaseCore handles initialization, authentication, analytics and debug
 * mode. GamebaseSystemInfo answers device, language, carrier and store questions. Launching,
 * network, push, purchase, web view, server-push and observer calls each go to their own manager.
 * Nested classes group the calls by feature. Results of asynchronous operations reach the caller
 * through GamebaseCallback or GamebaseDataCallback. The facade keeps no fields; its only own logic
 * is isSuccess and the overloads that fill omitted arguments with null or fixed values.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

public final class Gamebase {
    /**
     * Passes the context straight to the core instance; nothing is returned, so any outcome is
     * decided and handled inside GamebaseCore.
     */
    public static void activeApp(Context context) {
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * The LaunchingInfo produced by initialization is delivered through the callback, which the
     * annotation allows to be null when the caller does not need it.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * Gamebase 초기화 여부를 반환한다.
     *
     * @return 초기화 여부
     */
    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * Success means a null exception or one whose code is 0. isSuccess(null) is true, an exception
     * carrying code 0 is also true, and one carrying code 3 is false.
     */
    public static boolean isSuccess(GamebaseException gamebaseException) {
        return gamebaseException == null || gamebaseException.getCode() == 0;
    }

    /**
     * Reads the flag through the same GamebaseCore.Debugger class that setDebugMode writes to.
     */
    public static boolean isDebugMode() {
        return GamebaseCore.Debugger.isDebugMode();
    }

    public static void setDebugMode(boolean isDebugMode) {
        GamebaseCore.Debugger.setDebugMode(isDebugMode);
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Answered by the launching manager rather than by the core or by system info.
     */
    public static boolean isSandbox() {
        return GamebaseLaunching.getInstance().isSandbox();
    }

    /**
     * Shortcut overload that forwards with attributes set to null.
     */
    public static void login(@NonNull Activity activity,
                             String authProviderCode,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        login(activity, authProviderCode, null, callback);
    }

    /**
     * Provider-code login; attributes may be null, which is exactly what the shorter overload
     * passes.
     */
    public static void login(@NonNull Activity activity,
                             String authProviderCode,
                             @Nullable Map<String, Object> attributes,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.login(activity, authProviderCode, attributes, callback);
    }

    /**
     * Login driven by a single credentials map instead of a provider code plus attributes.
     */
    public static void login(@NonNull Activity activity,
                             @NonNull Map<String, Object> credentials,
                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.login(activity, credentials, callback);
    }

    /**
     * Takes no provider argument; GamebaseCore.Auth chooses the provider it recorded as last used.
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.loginForLastLoggedInProvider(activity, callback);
    }

    /**
     * Same null-attributes shortcut as the matching login overload.
     */
    public static void addMapping(@NonNull Activity activity,
                                  @NonNull String authProviderCode,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMapping(activity, authProviderCode, null, callback);
    }

    /**
     * Forwards the provider code and optional attributes to GamebaseCore.Auth.addMapping; the
     * resulting AuthToken reaches the optional callback.
     */
    public static void addMapping(@NonNull Activity activity,
                                  @NonNull String authProviderCode,
                                  @Nullable Map<String, Object> attributes,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.addMapping(activity, authProviderCode, attributes, callback);
    }

    /**
     * Credentials-map variant of addMapping, mirroring the credentials login overload.
     */
    public static void addMapping(@NonNull Activity activity,
                                  @NonNull Map<String, Object> credentials,
                                  @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.addMapping(activity, credentials, callback);
    }

    /**
     * Delegates to the five-argument overload with attributes set to null.
     */
    public static void addMappingForcibly(@NonNull Activity activity,
                                          @NonNull String authProviderCode,
                                          @NonNull String forcingMappingKey,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMappingForcibly(activity, authProviderCode, forcingMappingKey, null, callback);
    }

    /**
     * The forcing key travels together with the provider code and attributes to
     * GamebaseCore.Auth.addMappingForcibly.
     */
    public static void addMappingForcibly(@NonNull Activity activity,
                                          @NonNull String authProviderCode,
                                          @NonNull String forcingMappingKey,
                                          @Nullable Map<String, Object> attributes,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.addMappingForcibly(activity, authProviderCode, forcingMappingKey, attributes, callback);
    }

    /**
     * Credentials variant; unlike the provider-code form it takes no attributes argument.
     */
    public static void addMappingForcibly(@NonNull Activity activity,
                                          @NonNull Map<String, Object> credentials,
                                          @NonNull String forcingMappingKey,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The credentials and forcingMappingKey are forwarded unchanged; no checks are made here.
        GamebaseCore.Auth.addMappingForcibly(activity, credentials, forcingMappingKey, callback);
    }

    public static void removeMapping(@NonNull Activity activity, String authProviderCode, @Nullable GamebaseCallback callback) {
        GamebaseCore.Auth.removeMapping(activity, authProviderCode, callback);
    }

    /**
     * logout and withdraw report only the outcome through GamebaseCallback, with no data payload.
     */
    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseCore.Auth.logout(activity, callback);
    }

    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseCore.Auth.withdraw(activity, callback);
    }

    /**
     * Transfer-account calls forward to GamebaseCore.Auth. They deliver TransferAccountInfo,
     * except transferAccountWithIdPLogin, which delivers an AuthToken.
     */
    public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.Auth.queryTransferAccount(callback);
    }

    public static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.Auth.issueTransferAccount(callback);
    }

    /**
     * All renewal settings are passed together as one configuration object.
     */
    public static void renewTransferAccount(TransferAccountRenewConfiguration transferAccountRenewConfiguration, final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.Auth.renewTransferAccount(transferAccountRenewConfiguration, callback);
    }

    /**
     * Account id and password are forwarded as plain strings, and the login result comes back as
     * an AuthToken.
     */
    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.Auth.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    /**
     * These getters are synchronous and return what GamebaseCore.Auth holds at call time; no
     * request is started in this method.
     */
    public static String getUserID() {
        return GamebaseCore.Auth.getUserID();
    }

    public static String getAccessToken() {
        return GamebaseCore.Auth.getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCore.Auth.getLastLoggedInProvider();
    }

    public static List<String> getAuthMappingList() {
        return GamebaseCore.Auth.getAuthMappingList();
    }

    /**
     * Per-provider lookups use the provider code as key. What comes back for a provider that is
     * not mapped is decided by GamebaseCore.Auth.
     */
    public static String getAuthProviderUserID(@NonNull String authProviderCode) {
        return GamebaseCore.Auth.getAuthProviderUserID(authProviderCode);
    }

    public static String getAuthProviderAccessToken(@NonNull String authProviderCode) {
        return GamebaseCore.Auth.getAuthProviderAccessToken(authProviderCode);
    }

    public static AuthProviderProfile getAuthProviderProfile(@NonNull String authProviderCode) {
        return GamebaseCore.Auth.getAuthProviderProfile(authProviderCode);
    }

    /**
     * Kept for older callers; getBanInfo below returns the ban details as BanInfo instead of
     * AuthBanInfo.
     */
    @Deprecated
    public static AuthBanInfo getAuthBanInfo() {
        return GamebaseCore.Auth.getAuthBanInfo();
    }

    public static BanInfo getBanInfo() {
        return GamebaseCore.Auth.getBanInfo();
    }

    /**
     * Deprecated alias that returns exactly what getDeviceLanguageCode returns.
     */
    @Deprecated
    public static String getLanguageCode() {
        return getDeviceLanguageCode();
    }

    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Read from GamebaseSystemInfo, while the setter below writes to DisplayLanguage, so getter
     * and setter go through different objects.
     */
    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static void setDisplayLanguageCode(String languageCode) {
        DisplayLanguage.getInstance().setDisplayLanguageCode(languageCode);
    }

    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * Three country-code getters: the plain one and the ones named for the USIM and for the
     * device. Each is answered by GamebaseSystemInfo.
     */
    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * Forwards the raw request code, result code and intent to the core instance unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Server-push listeners are kept by GamebaseServerPushEventManager; add, remove and remove-all
     * all act on that one manager.
     */
    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().addServerPushEvent(serverPushEvent);
    }

    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().removeServerPushEvent(serverPushEvent);
    }

    public static void removeAllServerPushEvent() {
        GamebaseServerPushEventManager.getInstance().removeAllServerPushEvent();
    }

    /**
     * Observers follow the same add, remove and remove-all pattern through
     * GamebaseObserverManager.
     */
    public static void addObserver(Observer observer) {
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    public static void removeAllObserver() {
        GamebaseObserverManager.getInstance().removeAllObserver();
    }

    /**
     * UI and permission helpers that need only a Context, not an Activity.
     */
    public static final class Util {
        /**
         * 토스트를 출력한다.
         *
         * @param context  Context
         * @param message  메시지
         * @param duration 시간
         */
        public static void showToast(@NonNull Context context, @NonNull String message, int duration) {
            SimpleToast.showToast(context, message, duration);
        }

        /**
         * Alert 다이얼로그를 출력한다.
         *
         * @param context Context
         * @param title   Alert 제목
         * @param message Alert 메시지
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message) {
            // Shows the alert with no click listener and with the final flag set to false.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        /**
         * Alert 다이얼로그를 출력한다.
         *
         * @param context  Context
         * @param title    Alert 제목
         * @param message  Alert 메시지
         * @param listener 버튼 클릭 리스너
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable DialogInterface.OnClickListener listener) {
            // Same as the three-argument form except that the listener receives button clicks; the
            // final flag is still false.
            SimpleAlertDialog.show(context, title, message, listener, false);
        }

        /**
         * 권한을 요청한다.
         *
         * @param context Context
         * @param permissionList 요청할 권한 목록
         * @param callback 권한 요청 결과 콜백
         */
        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissionList, @Nullable PermissionsUtil.RequestPermissionCallback callback) {
            // The request's result arrives through the optional callback, whereas checkPermissions
            // below answers at once with a boolean.
            PermissionsUtil.requestPermissions(context, permissionList, callback);
        }

        /**
         * 권한을 확인한다.
         *
         * @param context Context
         * @param permissionList 확인할 권한 목록
         * @return 권한 확인 여부
         */
        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissionList) {
            return PermissionsUtil.checkPermissions(context, permissionList);
        }
    }

    /**
     * Connectivity questions, each answered by GamebaseNetworkManager.
     */
    public static final class Network {
        /**
         * 네트워크 연결 여부를 확인한다.
         *
         * @return 네트워크 연결 여부
         */
        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        /**
         * 리턴되는 타입에 대한 설명입니다.
         * {@link ConnectivityManager#TYPE_BLUETOOTH}
         * {@link ConnectivityManager#TYPE_DUMMY}
         * {@link ConnectivityManager#TYPE_ETHERNET}
         * {@link ConnectivityManager#TYPE_MOBILE}
         * {@link ConnectivityManager#TYPE_MOBILE_DUN}
         * {@link ConnectivityManager#TYPE_MOBILE_HIPRI}
         * {@link ConnectivityManager#TYPE_MOBILE_MMS}
         * {@link ConnectivityManager#TYPE_MOBILE_SUPL}
         * {@link ConnectivityManager#TYPE_VPN}
         * {@link ConnectivityManager#TYPE_WIFI}
         * {@link ConnectivityManager#TYPE_WIMAX}
         *
         * @return 네트워크 타입
         */
        public static int getType() {
            // Returns the raw int type; getTypeName below asks the same manager for a readable
            // name.
            return GamebaseNetworkManager.getInstance().getType();
        }

        /**
         * 네트워크 타입을 알기 쉽게 문자열로 리턴한다.
         *
         * @return 네트워크 타입명
         */
        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getTypeName();
        }
    }

    /**
     * Passes game-defined user data and level-up data to GamebaseCore.Analytics.
     */
    public static class Analytics {
        /**
         * @param gameUserData 유저 데이터
         */
        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseCore.Analytics.setGameUserData(gameUserData);
        }

        /**
         * @param levelUpData 유저 레벨업
         */
        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.Analytics.traceLevelUp(levelUpData);
        }
    }

    public static final class WebView {
        /**
         * 웹 페이지를 브라우저로 연다.
         *
         * @param activity Activity
         * @param url      웹 링크 url
         */
        public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
            // Separate entry point from showWebView, though both delegate to GamebaseWebView.
            GamebaseWebView.openWebBrowser(activity, url);
        }

        /**
         * 웹 페이지를 보여준다.
         *
         * @param activity Activity
         * @param url      웹 링크 url
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            // Shortest overload: passes null for the configuration, the close callback, the
            // allowed url list and the url callback.
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * 웹 페이지를 보여준다.
         *
         * @param activity      Activity
         * @param url           웹 링크 url
         * @param configuration 웹 링크 configuration
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
            // Keeps the given configuration and passes null for the callback, the allowed url list
            // and the url callback.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * 웹 페이지를 보여준다.
         *
         * @param activity      Activity
         * @param url           웹 페이지에서 요청할 리소스 주소
         * @param configuration WebView 의 각종 설정 값
         * @param callback      웹 페이지 창 종료 콜백
         */
        public static void showWebView(@NonNull Activity activity,
                                       @NonNull String url,
                                       @NonNull GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback callback,
                                       List<String> allowedUrlList,
                                       GamebaseDataCallback<String> urlCallback) {
            // allowedUrlList and urlCallback are forwarded unchanged, and urlCallback is typed to
            // deliver a String.
            GamebaseWebView.showWebView(activity, url, configuration, callback, allowedUrlList, urlCallback);
        }

        /**
         * 웹 페이지를 닫는다.
         *
         * @param activity Activity
         */
        public static void closeWebView(@NonNull Activity activity) {
            GamebaseWebView.closeWebView(activity);
        }
    }

    /**
     * Push registration and lookup go through GamebasePush; queryPush returns the current settings
     * as a PushConfiguration.
     */
    public static final class Push {
        /**
         * Push 설정 및 등록
         */
        public static void registerPush(@NonNull final Activity activity,
                                        @NonNull final PushConfiguration pushConfiguration,
                                        @NonNull final GamebaseCallback callback) {
            GamebasePush.getInstance().registerPush(activity, pushConfiguration, callback);
        }

        /**
         * Push 정보 조회
         */
        public static void queryPush(@NonNull final Activity activity,
                                     @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
            GamebasePush.getInstance().queryPush(activity, callback);
        }

    }

    /**
     * Store code and purchase requests: the store code is kept in GamebaseSystemInfo, and purchase
     * calls go to GamebasePurchase.
     */
    public static final class Purchase {
        /**
         * @return 스토어 코드
         */
        public static String getStoreCode() {
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * 스토어 코드를 설정한다.
         *
         * @param storeCode
         */
        public static void setStoreCode(String storeCode) {
            // Setter counterpart of getStoreCode, called on the same GamebaseSystemInfo instance.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * 인앱 상품의 결제를 요청한다.
         *
         * @param activity  Activity
         * @param productID 상품 번호
         * @param callback  결제 결과 콜백
         */
        public static void requestPurchase(@NonNull final Activity activity,
                                           long productID,
                                           @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
            // The product id is a primitive long, so it cannot be null; the receipt reaches the
            // required callback.
            GamebasePurchase.getInstance().requestPurchase(activity, productID, callback);
        }

        /**
         * 소비되지 않은 결제 항목 리스트를 받아오기 위한 요청을 보낸다.
         *
         * @param activity Activity
         * @param callback 결과 콜백
         */
        public static void requestItemListOfNotConsumed(@NonNull final Activity activity,
                                                        @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Delivers a list of receipts for purchases not yet consumed.
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, callback);
        }

        /**
         * 미처리 트랜잭션의 재처리를 요청한다.
         *
         * @param activity Activity
         * @param callback 결과 콜백
         */
        public static void requestRetryTransaction(@NonNull final Activity activity,
                                                   @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            // Asks GamebasePurchase to retry pending transactions and reports a
            // PurchasableRetryTransactionResult.
            GamebasePurchase.getInstance().requestRetryTransaction(activity, callback);
        }

        /**
         * 현재 스토어에 등록되어 결제 가능한 상품 리스트를 받아오기 위한 요청을 보낸다.
         *
         * @param activity Activity
         * @param callback 결과 콜백
         */
        public static void requestItemListPurchasable(@NonNull final Activity activity,
                                                      @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
            // The two item-list queries differ by source: this one lists items purchasable in the
            // current store, and the next lists items registered in the IAP console.
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, callback);
        }

        /**
         * IAP 콘솔에 등록된 상품 리스트를 받아오기 위한 요청을 보낸다.
         *
         * @param activity Activity
         * @param callback 결과 콜백
         */
        public static void requestItemListAtIAPConsole(@NonNull final Activity activity,
                                                       @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, callback);
        }
    }

    /**
     * Read-only launching data held by GamebaseLaunching.
     */
    public static final class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        public static int getLaunchingStatus() {
            // Returns the status as an int code, separate from the LaunchingInfo object.
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }
    }
}
