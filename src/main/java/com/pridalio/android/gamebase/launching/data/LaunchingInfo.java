/*
 * Holds the launching configuration and exposes it through read-only getters that walk a nested
 * tree of private holder classes. The constructors create the status, app, maintenance, access,
 * URL and install holders up front, so those getters never dereference a null holder even before
 * values are filled in, though the leaf strings can still be null. Product app keys and store IAP
 * ids are found by case-insensitive match and fall back to an empty string when nothing matches.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {

    /**
     * Accepted values for getAppKey. They are compared case-insensitively, so "IAP" selects the
     * same entry as "iap".
     */
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    /**
     * Possible values of getAppTypeCode. Nothing in this class checks typeCode against them.
     */
    public static final String APP_TYPE_CODE_REAL = "REAL";
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";

    @NonNull
    Launching launching;
    @NonNull
    TcProduct tcProduct;

    @Nullable
    List<TcIapInfo> tcIap;

    /**
     * A fresh instance has status code 0, the int default in LaunchingStatus. isPlayable is
     * therefore false, and LaunchingStatusPopup shows "Unknown status code (0)".
     */
    public LaunchingInfo() {
        launching = new Launching();
        tcProduct = new TcProduct();
    }

    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    /**
     * Returns the map held inside App itself, so changes made by the caller show up in later
     * calls.
     */
    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Returns null for an absent key, since the backing HashMap starts empty.
     */
    public Object getIdpInfo(String key) {
        return launching.app.idP.get(key);
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    /**
     * notice is the one Launching child the constructor leaves null, so check this before using
     * getNoticeInfo.
     */
    public boolean hasNoticeInfo() {
        return (launching.notice != null);
    }

    /**
     * A known type whose product entry exists but holds no appKey returns null, not the empty
     * string. An unrecognised type or a missing entry returns "".
     */
    public String getAppKey(@NonNull @TcProductType String type) {
        if (type.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE)) {
            if (tcProduct.gamebase != null) {
                return tcProduct.gamebase.appKey;
            }
        } else if (type.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING)) {
            if (tcProduct.tcLaunching != null) {
                return tcProduct.tcLaunching.appKey;
            }
        } else if (type.equalsIgnoreCase(TCPRODUCT_TYPE_IAP)) {
            if (tcProduct.iap != null) {
                return tcProduct.iap.appKey;
            }
        } else if (type.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH)) {
            if (tcProduct.push != null) {
                return tcProduct.push.appKey;
            }
        }
        return "";
    }

    public String getIapId(@NonNull String storeCode) {
        if (tcIap != null) {
            // Entries are searched in list order and the first case-insensitive storeCode match
            // wins, so a duplicate store code later in the list is never returned.
            for (TcIapInfo i : tcIap) {
                if (i.storeCode.equalsIgnoreCase(storeCode)) {
                    return i.id;
                }
            }
        }

        // Also reached when tcIap is null or no entry matches. A null storeCode argument lands
        // here too, because equalsIgnoreCase(null) is false.
        return "";
    }

    /**
     * May be null: Install is created with no url set.
     */
    public String getMarketUrl() {
        return launching.app.install.url;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    public String getCsInfo() {
        return launching.app.accessInfo.csInfo;
    }

    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }

    /**
     * The only mutator. It replaces the status object in the tree, and later getStatus calls
     * return the new one.
     */
    @Deprecated
    public void setStatus(@NonNull LaunchingStatus status) {
        this.launching.status = status;
    }

    /**
     * Starts non-null because the Launching constructor creates a LaunchingTcgbClient.
     */
    public LaunchingTcgbClient getTcgbClient() {
        return launching.tcgbClient;
    }

    /**
     * Source-only marker on getAppKey's parameter. It has no members and is dropped at compile
     * time, so callers are not limited to the TCPRODUCT_TYPE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcProductType {
    }

    /**
     * Every holder except notice is created here, so the outer getters can chain field accesses
     * such as launching.app.install.url.
     */
    private static final class Launching {
        @NonNull LaunchingStatus status;
        @NonNull App app;
        @Nullable LaunchingNoticeInfo notice;
        @NonNull LaunchingMaintenanceInfo maintenance;
        @Nullable LaunchingTcgbClient tcgbClient;

        Launching() {
            status = new LaunchingStatus();
            app = new App();
            maintenance = new LaunchingMaintenanceInfo();
            tcgbClient = new LaunchingTcgbClient();
        }

        /**
         * typeCode is the one App field this constructor leaves null.
         */
        private static final class App {
            String typeCode;
            @NonNull AccessInfo accessInfo;
            @NonNull RelatedUrls relatedUrls;
            @NonNull Install install;
            @NonNull Map<String, Object> idP; //detail map

            App() {
                accessInfo = new AccessInfo();
                relatedUrls = new RelatedUrls();
                install = new Install();
                idP = new HashMap<>();
            }

            private static final class AccessInfo {
                public String csInfo;
                public String serverAddress;
            }

            private static final class RelatedUrls {
                public String csUrl;
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String punishRuleUrl;
            }

            private static final class Install {
                public String url;
            }
        }
    }

    /**
     * Each product entry stays null until filled, which is why getAppKey checks each entry before
     * reading appKey.
     */
    private static final class TcProduct {
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private static final class TcProductAppKeyInfo {
            String appKey;
        }
    }

    /**
     * One entry per store; getIapId reads only storeCode and id.
     */
    private static final class TcIapInfo {
        String name;
        String id;
        String storeCode;
    }
}
