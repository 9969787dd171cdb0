package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ApplicationUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

/**
 * 게임베이스 시스템 정보를 담고 있는 클래스
 */
public class GamebaseSystemInfo {
    private static final String TAG = "GamebaseSystemInfo";

    private static final String GAMEBASE_OS_CODE = "AOS";

    private static final String GAMEBASE_SERVER_REAL_URL = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_BETA_URL = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_ALPHA_URL = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String META_DATA_SERVER_URL_KEY = "com.gamebase.server.url";

    private Context mApplicationContext;

    private String mAppId;
    private String mAppVersion;
    private String mAppName;
    private String mCountryCode;

    /**
     * Gamebase SDK가 자체적으로 판단한 디버깅 가능 여부
     */
    private boolean mIsDebugEnabledBySDK = false;

    private String mZoneType;
    private String mServerApiVersion;

    // StoreCode는 나중에 설정 할 수 있음
    private String mStoreCode;

    private String mDeviceKey;
    private String mGuestUUID;

    private GamebaseConfiguration configuration;

    private static class Singleton {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    public void initialize(Context context) {
        // The context is stored as given. Every method that reads app, device, SIM or network data
        // passes it on, so initialize() must run before them.
        mApplicationContext = context;
    }

    /**
     * 애플리케이션의 컨텍스트를 반환한다.
     *
     * @return 애플리케이션 컨텍스트
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 게임베이스 콘솔에 등록된 App ID를 반환합니다.
     *
     * @return App ID
     */
    public String getAppId() {
        // The value is validated as non-null and non-empty on every read, so call this only after
        // setAppId() has stored one.
        Validate.notNullOrEmpty(mAppId, "mAppId");
        return mAppId;
    }

    void setAppId(String appId) {
        mAppId = appId;
    }

    /**
     * 게임베이스 콘솔에 등록된 App 버전을 반환합니다.
     *
     * @return App Version
     */
    public String getAppVersion() {
        Validate.notNullOrEmpty(mAppVersion, "mAppVersion");
        return mAppVersion;
    }

    void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * App 이름을 반환합니다.<br/>
     * <br/>
     * 설정된 App 이름이 없으면 애플리케이션 이름을 반환합니다.
     *
     * @return App Name
     */
    public String getAppName() {
        // Falls back to the application's own name when no non-empty app name is set.
        if (!TextUtils.isEmpty(mAppName)) {
            return mAppName;
        }

        return ApplicationUtil.getApplicationName(mApplicationContext);
    }

    /**
     * Gamebase SDK가 자체적으로 판단한 디버깅 가능 여부를 반환합니다.
     *
     * @return SDK Debugging 상태
     */
    public boolean isDebugMode() {
        return mIsDebugEnabledBySDK;
    }

    void setDebugMode(boolean isDebugMode) {
        mIsDebugEnabledBySDK = isDebugMode;
    }

    /**
     * Zone 타입에 맞는 서버 URL
     *
     * @return 서버 URL
     */
    public String getServerUrl() {
        // The manifest meta-data META_DATA_SERVER_URL_KEY, when present, is used instead of the zone's URL.
        try {
            Bundle metaData = mApplicationContext.getPackageManager().getApplicationInfo(
                    mApplicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String url = (metaData != null) ? metaData.getString(META_DATA_SERVER_URL_KEY) : null;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Matching is case-sensitive, unlike the push URL logic, which ignores case. Any other
        // value, such as "Beta", falls back to the real server URL.
        switch (getZoneType()) {
            case "real":
                return GAMEBASE_SERVER_REAL_URL;
            case "beta":
                return GAMEBASE_SERVER_BETA_URL;
            case "alpha":
                return GAMEBASE_SERVER_ALPHA_URL;
            default:
                return GAMEBASE_SERVER_REAL_URL;
        }
    }

    /**
     * Zone의 타입 정보를 반환합니다.<br/>
     *
     * @return 현재 App의 Zone의 타입 정보
     */
    public String getZoneType() {
        // The zone type is validated on every read. Both getServerUrl() and the push server URLs
        // depend on it being set.
        Validate.notNullOrEmpty(mZoneType, "mZoneType");
        return mZoneType;
    }

    void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    void setServerApiVersion(String serverApiVersion) {
        mServerApiVersion = serverApiVersion;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * 스토어 코드
     *
     * @return 스토어 코드
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    /**
     * Device key를 반환합니다.
     *
     * @return device key
     */
    public String getDeviceKey() {
        // Lookup order is memory, then the "device_key" preference, then a key derived from the
        // Android ID, then a random UUID. Whatever is found or made is stored, so the key stays
        // the same across launches while the preference is kept.
        if (mDeviceKey == null) {

            // 캐쉬된 값 확인
            mDeviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + mDeviceKey);

            if (mDeviceKey == null) {

                // 캐쉬된 값이 없을경우 새로 생성해서 캐쉬
                mDeviceKey = DeviceUtil.generateDeviceKeyUsingAndroidId(mApplicationContext);

                Logger.i(TAG, "generate by android id device key: " + mDeviceKey);

                // Used when no key can be derived from the Android ID.
                if (mDeviceKey == null) {
                    mDeviceKey = Utility.generateUUID();
                    Logger.i(TAG, "generate by UUID device key: " + mDeviceKey);
                }

                // 캐쉬한다
                PreferencesUtil.putString("device_key", mDeviceKey);
            }
        }

        Logger.i(TAG, "device key: " + mDeviceKey);

        return mDeviceKey;
    }

    /**
     * 게스트 UUID를 반환합니다.
     *
     * @return guest UUID
     */
    public String getGuestUUID() {
        // Same caching as the device key: generated once, then read back from the "guest_uuid"
        // preference.
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + mGuestUUID);

            if (mGuestUUID == null) {
                mGuestUUID = Utility.generateUUID();
                Logger.i(TAG, "generate guest UUID: " + mGuestUUID);

                PreferencesUtil.putString("guest_uuid", mGuestUUID);
            }
        }

        Logger.i(TAG, "guest UUID: " + mGuestUUID);

        return mGuestUUID;
    }

    /**
     * 해당하는 디바이스의 OS 버전을 반환합니다.
     *
     * @return OS 버전
     */
    public String getOsVersion() {
        return DeviceUtil.getBuildVersion();
    }

    /**
     * 해당하는 디바이스의 모델 정보를 반환합니다.
     *
     * @return 디바이스 모델
     */
    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    /**
     * SIM에 등록된 통신사 코드를 반환합니다.
     *
     * @return 통신사 코드
     */
    public String getCarrierCode() {
        return DeviceUtil.getSimOperator(mApplicationContext);
    }

    /**
     * 디바이스가 연결된 통신사명을 반환합니다.
     *
     * @return 통신사의 이름
     */
    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    /**
     * ISO 3166-1 alpha-2 형식의 국가코드
     *
     * @return 국가코드(자동감지된 <a href="https://ko.wikipedia.org/wiki/ISO_3166-1">ISO 3166-1 alpha-2</a> 국가코드)
     * @see <a href="https://ko.wikipedia.org/wiki/ISO_3166-1">ISO 3166-1 - Wikipedia</a>
     */
    public String getCountryCode() {
        // The country code is resolved once and kept for the process: SIM country first, then the
        // device locale, then "ZZ". The result is upper-cased, so a SIM value "kr" becomes "KR".
        if (TextUtils.isEmpty(mCountryCode)) {
            String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
            Logger.v(TAG, "Country code from SIM: " + countryCode);

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + countryCode);
            }

            mCountryCode = (TextUtils.isEmpty(countryCode)) ? "ZZ" : countryCode.toUpperCase();
        }

        Logger.v(TAG, "Country code: " + mCountryCode);

        return mCountryCode;
    }

    /**
     * 해당하는 디바이스가 연결된 Universal Subscriber Identification Module (USIM) 의 Country Code를 반환합니다.
     *
     * @return USIM에 등록된 Country Code
     */
    public String getCountryCodeOfUSIM() {
        // Not cached, unlike getCountryCode(). The SIM is read on every call, and the code falls
        // back to "ZZ" without trying the locale.
        String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
        return (TextUtils.isEmpty(countryCode) ? "ZZ" : countryCode).toUpperCase();
    }

    /**
     * 해당하는 디바이스의 기기 설정 country Code를 반환합니다.
     * Locale 값을 이용하여 획득합니다.
     *
     * @return 기기 Locale의 Country Code
     */
    public String getCountryCodeOfDevice() {
        // Only the locale is used; the SIM is ignored. An empty value gives "ZZ".
        String countryCode = LocaleUtil.getCountry();
        return (TextUtils.isEmpty(countryCode) ? "ZZ" : countryCode).toUpperCase();
    }

    /**
     * 해당하는 디바이스의 Network 이름을 반환합니다.
     *
     * @return Network 이름
     */
    public String getNetworkName() {
        return NetworkManager.getTypeName(mApplicationContext);
    }
    
    /**
     * 해당하는 디바이스의 Network Operator 이름을 반환합니다.
     *
     * @return Network Operator 이름
     */
    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }    
    
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * 설정된 언어 코드 값을 반환합니다.
     *
     * @return 언어 코드
     */
    public String getConfigurationLanguageCode() {
        return DisplayLanguage.getInstance().getConfigurationLanguageCode();
    }

    /**
     * 콘솔로 설정된 언어 코드 값을 반환합니다.
     *
     * @return 언어 코드
     */
    public String getConsoleLanguageCode() {
        return DisplayLanguage.getInstance().getConsoleLanguageCode();

    }

    /**
     * 디바이스의 언어 코드 값을 반환합니다.<br>
     * <br>
     * 해당 기기에 설정된 언어로부터 획득한 값입니다.
     *
     * @return 언어 코드
     */
    public String getDeviceLanguageCode() {
        return DisplayLanguage.getInstance().getDeviceLanguageCode();
    }

    public String getOsCode() {
        return GAMEBASE_OS_CODE;
    }

    public String getDisplayLanguageCode() {
        return DisplayLanguage.getInstance().getDisplayLanguageCode();
    }

    public String getSDKVersion() {
        return GamebaseVersion.SDK_VERSION;
    }

}
