// Stands in for the push service behind the push adapter: the device token service and the push
// server (registrations, queries, sending, opens). Registrations and messages are kept in memory;
// no URL is reached.
package com.pridalio.android.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PushServiceStandIn {
    /** Action that the app's push receiver declares in its manifest intent filter. */
    public static final String ACTION_RECEIVE = "com.pridalio.android.pushsdk.intent.RECEIVE";
    /** Payload key of the id by which the push service knows a delivered message. */
    public static final String KEY_MESSAGE_ID = "messageId";

    /** One device token's registration with the push server. */
    public static final class Registration {
        public String token;
        public String userId;
        public boolean pushEnabled;
        public boolean adAgreement;
        public boolean adAgreementNight;
        public String language;
        public String country;
        public String pushType;
        public String channel;
    }

    /** A refusal from the push service. */
    public static final class ServiceException extends Exception {
        ServiceException(String message) {
            super(message);
        }
    }

    private static final Map<String, String> sTokens = new HashMap<>();
    private static final Map<String, Registration> sRegistrations = new HashMap<>();
    /** Delivered message id to the user it was sent to. */
    private static final Map<String, String> sDelivered = new HashMap<>();
    /** User id to the ids of the messages the user opened. */
    private static final Map<String, List<String>> sOpened = new HashMap<>();

    private PushServiceStandIn() {
    }

    /** Device token service: the token of this app for the sender, issued on first request. */
    public static synchronized String getToken(Context context, String senderId) throws ServiceException {
        if (TextUtils.isEmpty(senderId)) {
            throw new ServiceException("Sender id is empty");
        }
        String key = context.getPackageName() + "/" + senderId;
        String token = sTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sTokens.put(key, token);
        }
        return token;
    }

    /** Push server: stores (or replaces) the registration of the token under the app key. */
    public static synchronized void register(String appKey, Registration registration) throws ServiceException {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(registration.userId)) {
            throw new ServiceException("App key and user id are required");
        }
        if (!sTokens.containsValue(registration.token)) {
            throw new ServiceException("Unknown token: " + registration.token);
        }
        Registration copy = copy(registration);
        sRegistrations.put(appKey + "/" + registration.token, copy);
    }

    /** Push server: the registration of the token, if it belongs to the user. */
    public static synchronized Registration query(String appKey, String token, String userId) throws ServiceException {
        Registration registration = sRegistrations.get(appKey + "/" + token);
        if (registration == null || !registration.userId.equals(userId)) {
            throw new ServiceException("Token is not registered for user " + userId);
        }
        return copy(registration);
    }

    /**
     * Push server: sends the message to every token of the user that agreed to push; returns how
     * many were delivered. All tokens live on this device, so each goes to the given context. A message
     * without an id gets one under KEY_MESSAGE_ID.
     */
    public static int send(Context context, String appKey, String userId, Map<String, String> payload) {
        List<Registration> targets = new ArrayList<>();
        payload = new HashMap<>(payload);
        if (!payload.containsKey(KEY_MESSAGE_ID)) {
            payload.put(KEY_MESSAGE_ID, UUID.randomUUID().toString());
        }
        synchronized (PushServiceStandIn.class) {
            for (Map.Entry<String, Registration> entry : sRegistrations.entrySet()) {
                Registration registration = entry.getValue();
                if (entry.getKey().startsWith(appKey + "/") && registration.userId.equals(userId)
                        && registration.pushEnabled) {
                    targets.add(registration);
                }
            }
            if (!targets.isEmpty()) {
                sDelivered.put(payload.get(KEY_MESSAGE_ID), userId);
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            deliver(context, payload);
        }
        return targets.size();
    }

    /** Push server: records a delivered message as opened by the user it was sent to; other ids are ignored. */
    static synchronized void opened(String messageId) {
        String userId = sDelivered.get(messageId);
        if (userId != null) {
            sOpened.computeIfAbsent(userId, key -> new ArrayList<>()).add(messageId);
        }
    }

    /** Push server: the ids of the delivered messages that the user opened. */
    public static synchronized List<String> openedBy(String userId) {
        List<String> opened = sOpened.get(userId);
        return opened != null ? new ArrayList<>(opened) : new ArrayList<String>();
    }

    /**
     * Device side: hands a message to the app's receivers for ACTION_RECEIVE, on the main thread
     * as the system does for a broadcast.
     */
    private static void deliver(Context context, Map<String, String> payload) {
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(appContext.getPackageName());
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (ResolveInfo info : appContext.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            final String receiverName = info.activityInfo.name;
            final Intent target = new Intent(intent).setClassName(appContext.getPackageName(), receiverName);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverName).getDeclaredConstructor().newInstance();
                        receiver.onReceive(appContext, target);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot start receiver " + receiverName, e);
                    }
                }
            });
        }
    }

    private static Registration copy(Registration source) {
        Registration r = new Registration();
        r.token = source.token;
        r.userId = source.userId;
        r.pushEnabled = source.pushEnabled;
        r.adAgreement = source.adAgreement;
        r.adAgreementNight = source.adAgreementNight;
        r.language = source.language;
        r.country = source.country;
        r.pushType = source.pushType;
        r.channel = source.channel;
        return r;
    }
}
