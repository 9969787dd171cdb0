/*
 * Implements Pushable by turning a loosely typed settings map into calls on PushServiceStandIn.
 * registerPush copies the user's agreement flags and locale into a Registration, fetches a device
 * token and registers it under the app key. queryPush fetches the token again and turns the stored
 * Registration into a PushConfiguration. Both paths read the same keys ("appKey", "activity",
 * "senderId", "uid") and end with either onError or a success callback. A ServiceException maps to
 * error code 8 with the cause attached, and a missing setting, thrown as IllegalArgumentException,
 * maps to code 3 without a cause.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Activity;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushServiceStandIn;

import java.util.Map;

/**
 * FCM push adapter, found by PushProvider.newPushable("FCM"). It gets the device token for the
 * sender id and registers or queries the user's agreements with the push server.
 */
public class PushAdapter implements Pushable {
    private static final String TAG = "PushAdapter";
    /**
     * The error domain for both failure codes is the fully qualified class name.
     */
    private static final String DOMAIN = PushAdapter.class.getCanonicalName();

    /**
     * Only logs. There is no state to set up, because every call reads all it needs from its own
     * settings map.
     */
    @Override
    public void init() {
        Logger.d(TAG, "init()");
    }

    @Override
    public void registerPush(Map<String, Object> settings, PushCallback callback) {
        Logger.d(TAG, "registerPush()");

        PushServiceStandIn.Registration registration = new PushServiceStandIn.Registration();
        registration.userId = (String) settings.get("uid");
        // Boolean.TRUE.equals treats a missing key, null or a non-Boolean value such as the string
        // "true" as false, so an absent flag never throws.
        registration.pushEnabled = Boolean.TRUE.equals(settings.get("isNotificationAgreement"));
        registration.adAgreement = Boolean.TRUE.equals(settings.get("isAdAgreement"));
        registration.adAgreementNight = Boolean.TRUE.equals(settings.get("isNightAdAgreement"));
        // A missing key gives null, and that null is stored in the registration as is.
        registration.language = (String) settings.get("language");
        registration.country = (String) settings.get("country");
        registration.pushType = (String) settings.get("pushType");
        registration.channel = (String) settings.get("channel");

        // The token is fetched before the app key is checked, so a missing activity or sender id
        // is reported first. The token request also runs even when the app key turns out to be
        // empty.
        try {
            registration.token = getToken(settings);
            PushServiceStandIn.register(getAppKey(settings), registration);
        } catch (PushServiceStandIn.ServiceException e) {
            // Code 8 carries the ServiceException as its cause. Code 3 below, for missing
            // settings, does not.
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 8, e.getMessage(), e));
            return;
        } catch (IllegalArgumentException e) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, e.getMessage()));
            return;
        }

        // Reached only when both the token fetch and the register call returned without throwing.
        callback.onSuccess();
    }

    @Override
    public void queryPush(Map<String, Object> settings, PushConfigurationCallback callback) {
        Logger.d(TAG, "queryPush()");

        PushServiceStandIn.Registration registration;
        try {
            // Arguments are evaluated left to right, so here the app key is validated before any
            // token is requested, the opposite order from registerPush.
            registration = PushServiceStandIn.query(getAppKey(settings), getToken(settings), (String) settings.get("uid"));
        } catch (PushServiceStandIn.ServiceException e) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 8, e.getMessage(), e));
            return;
        } catch (IllegalArgumentException e) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, e.getMessage()));
            return;
        }

        // Only the three agreement flags and the language go back to the caller. Country, push
        // type and channel are not part of the result.
        PushConfiguration configuration = new PushConfiguration(registration.pushEnabled,
                registration.adAgreement, registration.adAgreementNight);
        configuration.displayLanguageCode = registration.language;
        callback.onSuccess(configuration);
    }

    /**
     * Rejects null and "" alike through TextUtils.isEmpty. Both callers turn the unchecked
     * exception into error code 3.
     */
    private static String getAppKey(Map<String, Object> settings) {
        String appKey = (String) settings.get("appKey");
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("Push appKey is empty");
        }
        return appKey;
    }

    /**
     * Needs both an Activity, of which only the application context is passed on, and a non-empty
     * sender id. Otherwise it throws before contacting the push service. The token is logged at
     * verbose level.
     */
    private static String getToken(Map<String, Object> settings) throws PushServiceStandIn.ServiceException {
        Activity activity = (Activity) settings.get("activity");
        String senderId = (String) settings.get("senderId");
        if (activity == null || TextUtils.isEmpty(senderId)) {
            throw new IllegalArgumentException("Activity or FCM sender id is missing");
        }
        String token = PushServiceStandIn.getToken(activity.getApplicationContext(), senderId);
        Logger.v(TAG, "token : " + token);
        return token;
    }
}
