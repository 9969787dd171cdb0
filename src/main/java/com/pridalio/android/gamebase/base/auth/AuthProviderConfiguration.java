/*
 * Holds one provider's login configuration as a map of sections keyed by the EXTRA_KEY_*
 * constants: SDK info, launching IdP data, remote settings, runtime extra params and user
 * additional info. Setters store a whole section map and ignore null; the typed getters reach into
 * a section and return null or false when it is absent. getConsoleAdditionalInfo parses the IdP
 * section's JSON text, and the two merge methods combine it with the user info, with either side
 * winning on shared keys. toString serializes the whole map to JSON.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <pre>
 * {
 *     "sdk": {// SDK 구성 정보
 *         appName: "${app.name}", // 패키지 네임 (필수)
 *         isSandbox: false, // 구글 iap의 sandbox 모드 (필수)
 *         isDebugMode: false, // debug 모드 (필수)
 *         guestAccessToken: "GAMEBASE_XXX", // 게스트 idp access token
 *         deviceLanguageCode: "KR", // 단말 언어 코드
 *         displayLanguageCode: "KR", // 표시 언어 코드
 *         zoneType: "SANDBOX" // 영역 정보 (SANDBOX, REAL)
 *     },
 *     "launching.app.idP": { // 콘솔에 등록되어 있는 IdP 정보
 *         external: XXX, // idP 연동 외부 값
 *         clientId: "${client.id}", // idP 연동 client id (필수값 아님)
 *         clientSecret: "${client.secret}", // idP 연동 client secret (필수값 아님)
 *         additional: "{ \"photo_default\" : \"1024x1024\" }" // 콘솔에 등록되어 있는 IdP 연결 추가 정보 (필수값 아님)
 *     },
 *     "launching.tcgbClient.remoteSettings": {// Remote Settings 정보
 *         log: {
 *             minimum_log_level: 3,
 *             logLevelControlManifestUri: "XXX",
 *         }
 *     },
 *     "runtime.idP.extraParams": { // Runtime 중에 Client가 입력한 idP 연동 추가 정보 (필수값 아님)
 *         XXX: YYY
 *     },
 *     "user.additionalInfo": { // Client가 입력한 유저 추가 정보 (필수값 아님)
 *         XXX: YYY,
 *         aaa: {
 *             bbb: "ccc"
 *         },
 *         ddd: [
 *             "eee",
 *             "fff",
 *             "ggg",
 *             {
 *                 hhh: "iii",
 *                 kkk: "lll"
 *             }
 *         ]
 *     }
 * }
 * </pre>
 */
public final class AuthProviderConfiguration {

    public static final String GUEST_IDP_ACCESS_TOKEN_PREFIX = "GAMEBASE";

    private static final String TAG = "AuthProviderConfiguration";

    /**
     * Top-level section keys in mExtras, matching the JSON shape shown above.
     */
    public static final String EXTRA_KEY_SDK = "sdk";
    public static final String EXTRA_KEY_LAUNCHING_IDP = "launching.app.idP";
    public static final String EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";
    public static final String EXTRA_KEY_EXTRA_PARAMS = "runtime.idP.extraParams";
    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO = "user.additionalInfo";
    /**
     * Keys read inside the sdk section map.
     */
    public static final String EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN = "guestAccessToken";
    public static final String EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE = "deviceLanguageCode";
    public static final String EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE = "displayLanguageCode";
    public static final String EXTRA_KEY_SDK_ZONE_TYPE = "zoneType";
    public static final String EXTRA_KEY_SDK_APP_NAME = "appName";
    public static final String EXTRA_KEY_SDK_IS_SANDBOX = "isSandbox";
    public static final String EXTRA_KEY_SDK_IS_DEBUG_MODE= "isDebugMode";

    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO_DISPLAYLANGUAGE = "displayLanguage";

    /**
     * Set once at construction and never stored in mExtras, so the JSON from toString does not
     * contain it.
     */
    private final String mProviderName;
    /**
     * putExtras accepts any key, including the section keys, so a section stored there must be a
     * Map for the typed getters to read it.
     */
    private final Map<String, Object> mExtras = new HashMap<>();

    public AuthProviderConfiguration(@NonNull String providerName,
                                     @NonNull Map<String, Object> sdkInfo,
                                     @NonNull Map<String, Object> launchingIdP,
                                     @Nullable Map<String, Object> remoteSettings) {
        // providerName is checked by Validate before any state is set. The section maps are stored
        // by reference, and a null remoteSettings leaves that section out.
        Validate.notNullOrEmpty(providerName, "providerName");

        mProviderName = providerName;

        setSdkInfo(sdkInfo);
        setLaunchingIdP(launchingIdP);
        setRemoteSettings(remoteSettings);
    }

    @NonNull
    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public void putExtras(String key, Object value) {
        // Null values and null or empty keys are dropped silently; an existing key is overwritten.
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        mExtras.put(key, value);
    }

    /**
     * Each section setter replaces the whole section map and treats null as no change, so these
     * setters cannot clear a section.
     */
    public void setExtraParams(Map<String, Object> params) {
        if (params != null) {
            mExtras.put(EXTRA_KEY_EXTRA_PARAMS, params);
        }
    }

    @Nullable
    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_EXTRA_PARAMS);
    }

    public void setUserAdditionalInfo(Map<String, Object> info) {
        if (info == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_USER_ADDITIONAL_INFO, info);
    }

    @Nullable
    public Map<String, Object> getUserAdditionalInfo() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_USER_ADDITIONAL_INFO);
    }

    public void setLaunchingIdP(Map<String, Object> launchingIdP) {
        if (launchingIdP == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_LAUNCHING_IDP, launchingIdP);
    }

    @Nullable
    public Map<String, Object> getLaunchingIdP() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
    }

    @Nullable
    public String getClientId() {
        // instanceof is already false for null, so the result depends only on the section being a
        // Map. A clientId entry that is not a String throws ClassCastException; getClientSecret
        // follows the same pattern.
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            return (String) ((Map) mExtras.get(EXTRA_KEY_LAUNCHING_IDP)).get("clientId");
        }

        return null;
    }

    @Nullable
    public String getClientSecret() {
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            return (String) ((Map) mExtras.get(EXTRA_KEY_LAUNCHING_IDP)).get("clientSecret");
        }

        return null;
    }

    @Nullable
    public Map<String, Object> getConsoleAdditionalInfo() {
        // The additional value is JSON text rather than a map, e.g. {"photo_default":"1024x1024"}
        // becomes a one-entry map, and it is parsed again on every call. Invalid JSON, or a
        // NullPointerException from the parse, is logged and gives null.
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            String additionalInfo = (String) ((Map) mExtras.get(EXTRA_KEY_LAUNCHING_IDP)).get("additional");

            try {
                return JsonUtil.toMap(additionalInfo);
            } catch (JSONException e) {
                Logger.e(TAG, "Launching Idp Console Additional Information is invalid.");
                Logger.e(TAG, e.toString());
            } catch (NullPointerException e) {
                Logger.e(TAG, "Launching Idp Console doesn't have \"additional\" field.");
                Logger.e(TAG, e.toString());
            }
        }

        return null;
    }

    public void setRemoteSettings(Map<String, Object> remoteSettings) {
        if (remoteSettings == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS, remoteSettings);
    }

    @Nullable
    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS);
    }

    @Nullable
    public Map<String, Object> getRemoteSettingLogPolicy() {
        // Returns the log entry of the remote settings section (minimum_log_level,
        // logLevelControlManifestUri); the result is null when the section or the entry is absent.
        if (mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) != null && mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) instanceof Map) {
            Map remoteSettings = ((Map) mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS));

            if (remoteSettings == null) {
                return null;
            }

            return (Map<String, Object>) remoteSettings.get("log");
        }

        return null;
    }

    public void setSdkInfo(Map<String, Object> sdkInfo) {
        if (sdkInfo == null) {
            return;
        }
        mExtras.put(EXTRA_KEY_SDK, sdkInfo);
    }

    @Nullable
    public Map<String, Object> getSdkInfo() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
    }

    @Nullable
    public String getAppName() {
        // The sdk-section String getters share one pattern: return the named entry cast to String,
        // or null when the section is missing; an entry that is not a String throws
        // ClassCastException.
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (String) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_APP_NAME);
        }

        return null;
    }

    @Nullable
    public String getDeviceLanguageCode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (String) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE);
        }

        return null;
    }

    @Nullable
    public String getDisplayLanguageCode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (String) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE);
        }

        return null;
    }

    @Nullable
    public String getZoneType() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (String) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_ZONE_TYPE);
        }

        return null;
    }

    @Nullable
    public String getGuestAccessToken() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (String) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN);
        }

        return null;
    }

    public boolean isSandbox() {
        // The flag must be present as a Boolean: a missing key unboxes null and throws
        // NullPointerException, while a missing sdk section returns false. isDebugMode follows the
        // same rule.
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (boolean) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_IS_SANDBOX);
        }

        return false;
    }

    public boolean isDebugMode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            return (boolean) ((Map<String, Object>) mExtras.get(EXTRA_KEY_SDK)).get(EXTRA_KEY_SDK_IS_DEBUG_MODE);
        }

        return false;
    }

    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Starts from the user info and overlays the console info, so the console wins on shared keys;
     * e.g. user {a:1, b:2} and console {b:3} give {a:1, b:3}. Returns a new map, which is empty
     * when both sources are absent.
     */
    public Map<String, Object> mergeAdditionalInfoWithConsolePriority() {
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        Map<String, Object> result;
        if (userAdditionalInfo != null) {
            result = new HashMap<>(userAdditionalInfo);
        } else {
            result = new HashMap<>();
        }

        if (consoleAdditionalInfo != null) {
            result.putAll(consoleAdditionalInfo);
        }

        return result;
    }

    /**
     * Reverse overlay: console first, then user on top, so the same inputs give {a:1, b:2}.
     */
    public Map<String, Object> mergeAdditionalInfoWithUserPriority() {
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        Map<String, Object> result;
        if (consoleAdditionalInfo != null) {
            result = new HashMap<>(consoleAdditionalInfo);
        } else {
            result = new HashMap<>();
        }

        if (userAdditionalInfo != null) {
            result.putAll(userAdditionalInfo);
        }

        return result;
    }

    @Override
    public String toString() {
        // Returns null instead of throwing when JSON conversion fails.
        try {
            return JsonUtil.toJSONObject(mExtras).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
