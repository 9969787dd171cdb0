/*
 * Base for the auth request types. It fixes the product id and retry count handed to
 * WebSocketRequest and adds the access-token header. Its static helpers build the map payloads
 * that subclasses attach with putPayload. Subclass constructors call super first, then validate
 * their own arguments, then store parameters and payloads. newPayloadIdpInfo and
 * newPayloadTokenInfo turn provider settings and tokens into maps, dropping empty optional
 * strings, while newPayloadMember snapshots device and app details from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

class AuthRequest extends WebSocketRequest {

    private static final String TAG = AuthRequest.class.getSimpleName();
    /**
     * Every auth request is built with this product id, whatever its query name.
     */
    private static final String AUTH_PRODUCT_ID = "gateway";
    /**
     * Handed to WebSocketRequest as the retry count for every auth request.
     */
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;

    AuthRequest(@NonNull final String query, @NonNull final String accessToken, @NonNull final String apiVersion,
            @NonNull final String appId) {
        super(AUTH_PRODUCT_ID, query, apiVersion, appId, AUTH_REQUEST_RETRY_COUNT);

        // TextUtils.isEmpty is true for both null and "". A null token, as IdpLoginRequest and
        // TransferAccountWithIdPLoginRequest pass, therefore adds no header at all rather than an
        // empty one.
        if (!TextUtils.isEmpty(accessToken)) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * Builds the idPInfo map. idPCode and clientId are required and go through Validate. The
     * secret, access token, token secret and authorization code each appear only when non-empty.
     * For example, a credential holding only an authorization code yields a map with idPCode,
     * clientId and authorizationCode. All getters are called before validation, so config and
     * credential must themselves be non-null.
     */
    static Map<String, Object> newPayloadIdpInfo(@NonNull final AuthProviderConfiguration config,
            @NonNull final AuthProviderCredential credential) {

        final String idPCode = config.getProviderName();
        final String clientId = config.getClientId();
        final String clientSecret = config.getClientSecret();
        final Map<String, Object> extraParams = config.getExtraParams();

        final String accessToken = credential.getAccessToken();
        final String accessTokenSecret = credential.getAccessTokenSecret();
        final String authorizationCode = credential.getAuthorizationCode();

        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        Map<String, Object> payloadMap = new HashMap<String, Object>();
        payloadMap.put("idPCode", idPCode);
        payloadMap.put("clientId", clientId);

        if (!TextUtils.isEmpty(clientSecret)) {
            payloadMap.put("clientSecret", clientSecret);
        }

        if (!TextUtils.isEmpty(accessToken)) {
            payloadMap.put("accessToken", accessToken);
        }

        if (!TextUtils.isEmpty(accessTokenSecret)) {
            payloadMap.put("accessTokenSecret", accessTokenSecret);
        }

        if (!TextUtils.isEmpty(authorizationCode)) {
            payloadMap.put("authorizationCode", authorizationCode);
        }

        // extraParams is nested whole under the single key extraParams rather than merged key by
        // key, so {"a":1} becomes extraParams = {"a":1}. A null map adds nothing, but an empty map
        // is still added.
        if (extraParams != null) {
            Map<String, Object> extraParamsMap = new HashMap<String, Object>();
            extraParamsMap.put("extraParams", extraParams);

            payloadMap.putAll(extraParamsMap);
        }

        return payloadMap;
    }

    /**
     * Builds the minimal tokenInfo map. Both fields are required, so unlike newPayloadIdpInfo
     * there is no optional key.
     */
    static Map<String, Object> newPayloadTokenInfo(@NonNull final String idPCode,
            @NonNull final String accessToken) {

        Validate.notNullOrEmpty(idPCode, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        Map<String, Object> payloadMap = new HashMap<String, Object>();

        payloadMap.put("idPCode", idPCode);
        payloadMap.put("accessToken", accessToken);

        return payloadMap;
    }

    static Map<String, Object> newPayloadTokenInfo(@NonNull final String idPCode, @NonNull final String accessToken,
            @Nullable final Map<String, Object> extraParams) {

        // Delegates first, so the two required fields are validated before any extra parameters
        // are attached. extraParams then nests the same way as in newPayloadIdpInfo.
        Map<String, Object> payloadMap = newPayloadTokenInfo(idPCode, accessToken);

        if (extraParams != null) {
            Map<String, Object> extraPayloadMap = new HashMap<String, Object>();
            extraPayloadMap.put("extraParams", extraParams);

            payloadMap.putAll(extraPayloadMap);
        }

        return payloadMap;
    }

    /**
     * Reads fourteen device and app fields from the GamebaseSystemInfo singleton while the request
     * is being built, so the map holds the values current at construction. No field is filtered
     * for emptiness here, unlike in newPayloadIdpInfo.
     */
    static Map<String, Object> newPayloadMember() {

        Map<String, Object> payloadMap = new HashMap<String, Object>();

        payloadMap.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        payloadMap.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        payloadMap.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        payloadMap.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        payloadMap.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        payloadMap.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        payloadMap.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        payloadMap.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        payloadMap.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        payloadMap.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        payloadMap.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        payloadMap.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        payloadMap.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        payloadMap.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return payloadMap;
    }
}
