package com.pridalio.android.gamebase;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * Values are fixed at build() and there are no setters. Use the two-argument Builder so that appId
 * and appVersion get validated.
 */
public class GamebaseConfiguration {
    private static final String TAG = "GamebaseConfiguration";

    private static final String DEFAULT_SERVICE_ZONE = "real";
    // 서버 정식서비스 api version 입니다.
    private static final String SERVER_API_VERSION = "v1.1.3";

    private final String mAppId;
    private final String mAppVersion;
    private String mZoneType;
    private String mServerApiVersion;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mStoreCode;
    private String mFCMSenderId;

    private String mTencentAccessKey;
    private String mTencentAccessId;

    private String mDisplayLanguage;

    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mZoneType = builder.mZoneType;
        // Defaults to SERVER_API_VERSION unless the Builder field is changed; no setter for it is
        // shown.
        mServerApiVersion = builder.mServerApiVersion;
        // A copy, so popup setters called on the Builder after build() leave this configuration
        // as it was built.
        mUIPopupConfiguration = new UIPopupConfiguration();
        mUIPopupConfiguration.enablePopup = builder.mUIPopupConfiguration.enablePopup;
        mUIPopupConfiguration.enableLaunchingStatusPopup = builder.mUIPopupConfiguration.enableLaunchingStatusPopup;
        mUIPopupConfiguration.enableBanPopup = builder.mUIPopupConfiguration.enableBanPopup;
        mStoreCode = builder.mStoreCode;
        mFCMSenderId = builder.mFCMSenderId;
        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;
        mDisplayLanguage = builder.mDisplayLanguage;
    }

    /**
     * Get the version value of Gamebase Server API<br>
     * Gamebase Server API 버전값을 반환합니다.
     */
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * Get the current developed server zone type.<br>
     * 현재 개발중인 게임서버의 존 타입을 반환합니다.
     */
    public String getZoneType() {
        return mZoneType;
    }

    /**
     * Get the gamebase appId<br>
     * Gamebase appId 값을 반환합니다.
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Get the gamebase appVersion<br>
     * 현재 게임의 버전값을 반환합니다.
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Get the UI popup configuration for Gamebase<br>
     * Gamebase Popup Configuration 설정값을 반환합니다.
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * Falls back to the LocaleUtil language when the stored code is null or empty, so the result
     * follows the device until a code is set.
     */
    public String getDisplayLanguageCode() {
        return TextUtils.isEmpty(mDisplayLanguage)
                ? LocaleUtil.getLanguage() : mDisplayLanguage;
    }

    /**
     * Delegates to Object, so it prints the class name and hash, not the fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public static class Builder {
        private String mAppId;
        private String mAppVersion;
        /**
         * Stays "real" unless setZoneType receives a value that ZoneType accepts.
         */
        private String mZoneType = DEFAULT_SERVICE_ZONE;
        private String mServerApiVersion = SERVER_API_VERSION;
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        /**
         * Kept unless setStoreCode receives a value that StoreCode accepts.
         */
        private String mStoreCode = "GG";
        private String mFCMSenderId;
        private String mTencentAccessId;
        private String mTencentAccessKey;
        private String mDisplayLanguage;

        /**
         * Skips validation, so appId and appVersion stay null unless the deprecated setters are
         * called.
         */
        @Deprecated
        public Builder() {
        }

        public Builder(String appId, String appVersion) {
            Validate.notNullOrEmpty(appId, "AppId");
            Validate.notNullOrEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        @Deprecated
        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        @Deprecated
        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        /**
         * Set Zone Type to the value of {@link ZoneType}<br>
         * {@link ZoneType}으로 지정되어 있는 값을 사용하여 존 타입을 세팅합니다.
         *
         * @param zoneType Refer to {@link ZoneType}<br>{@link ZoneType} 참고
         */
        public Builder setZoneType(String zoneType) {
            // An invalid zone is logged and ignored, so the previous value ("real" by default) is
            // kept instead of an error being thrown.
            if (!ZoneType.isValid(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See "
                        + ZoneType.class.getCanonicalName());
                return this;
            }

            mZoneType = zoneType;
            return this;
        }

        /**
         * Set the popups to be automatically displayed.<br>
         * true로 설정한 경우 Gamebase 기본 팝업을 표시합니다.
         *
         * @param enable true to enable, false otherwise
         */
        public Builder enablePopup(boolean enable) {
            // The popup setters change the Builder's UIPopupConfiguration; build() copies it.
            mUIPopupConfiguration.enablePopup = enable;
            return this;
        }

        /**
         * Whether only the status check popup will be shown automatically.<br>
         * 점검 팝업 만을 자동으로 띄울지 않을지를 설정합니다.
         *
         * @param enable enable to enable, false otherwise
         */
        public Builder enableLaunchingStatusPopup(boolean enable) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enable;
            return this;
        }

        /**
         * Whether only the ban popup will be shown automatically.<br>
         * 게임유저가 BAN일 경우 Gamebase BAN 팝업만을 자동으로 띄울지 않을지를 설정합니다.
         *
         * @param enable enable to enable, false otherwise
         */
        public Builder enableBanPopup(boolean enable) {
            mUIPopupConfiguration.enableBanPopup = enable;
            return this;
        }

        /**
         * Set Store Code to the value of {@link PurchaseProvider.StoreCode}<br>
         * {@link PurchaseProvider.StoreCode}으로 지정되어 있는 값을 사용하여 스토어 코드를 세팅합니다.
         *
         * @param storeCode Refer to {@link PurchaseProvider.StoreCode}<br>{@link PurchaseProvider.StoreCode} 참고
         */
        public Builder setStoreCode(String storeCode) {
            // An invalid store code is logged and ignored, so the previous value is kept.
            if (!PurchaseProvider.StoreCode.isValid(storeCode)) {
                Logger.e(TAG, storeCode + " : is not 'IAP Store Code'. See "
                        + PurchaseProvider.StoreCode.class.getCanonicalName());
                return this;
            }

            mStoreCode = storeCode;
            return this;
        }

        /**
         * Push notification sender key settings via FCM (Firebase Cloud Messaging)
         *
         * @param fcmSenderId FCM sender id
         */
        public Builder setFCMSenderId(String fcmSenderId) {
            // Not validated; null or empty values are stored as given.
            mFCMSenderId = fcmSenderId;
            return this;
        }

        public Builder setTencentAccessKey(String tencentAccessKey) {
            mTencentAccessKey = tencentAccessKey;
            return this;
        }

        public Builder setTencentAccessId(String tencentAccessId) {
            mTencentAccessId = tencentAccessId;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            mDisplayLanguage = displayLanguageCode;
            return this;
        }
    }
}
