/*
 * Handles a kick-out push and ignores any push whose stamp is already being processed. For a
 * logged-in user it disconnects the web socket, stops the heartbeat and logs out, each only if its
 * flag in the push data is set, and can then open KickoutAlertActivity. The listener given to
 * onReceive is kept in a static map keyed by stamp. onFinished calls it either right away or, when
 * the alert is shown, after the activity fires the static close listener on destroy.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushEventHandler {
    /**
     * Read once at construction. A null id makes onReceive finish without any kick-out step.
     */
    public String gamebaseUserId = Gamebase.getUserID();
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    /**
     * Each new handler replaces this listener, so the activity's close event goes to the most
     * recently constructed handler. The map lookup is by stamp, so it still finds the listener
     * registered for that stamp.
     */
    private static OnKickoutActivityCloseListener sOnKickoutActivityCloseListener;
    private String mCurrentStamp;
    /**
     * Holds the finished listener of each push still in progress, keyed by stamp. onFinished
     * removes the entry, after which the same stamp is accepted again.
     */
    private static Map<String, OnServerPushEventHandlerFinishedListener> sKickoutServerPushEventHashMap;
    static {
        sKickoutServerPushEventHashMap = new ConcurrentHashMap<>();
    }

    public KickoutEventHandler(ServerPushData serverPushData) {
        super(serverPushData);

        sOnKickoutActivityCloseListener = new OnKickoutActivityCloseListener() {
            @Override
            public void onClose(String stamp) {
                KickoutEventHandler.this.onFinished(stamp);
            }
        };
    }

    public static OnKickoutActivityCloseListener getKickoutActivityCloseListener() {
        return sOnKickoutActivityCloseListener;
    }

    @Override
    public void onReceive(@NonNull final OnServerPushEventHandlerFinishedListener listener) {
        // check whether duplicated transmission is or not.
        synchronized (this) {
            // The check and the put run under this handler's lock. A repeated push whose stamp is
            // still in the map returns here, and its listener is never called.
            String stamp = mServerPushData.stamp;
            if (!sKickoutServerPushEventHashMap.containsKey(stamp)) {
                mCurrentStamp = stamp;
                sKickoutServerPushEventHashMap.put(stamp, listener);
            } else {
                // Kick-out message was already arrived and was on the process.
                // Therefore there is nothing to do.
                Logger.d(TAG, "KickoutMessage is already arrived and is on the process.This event is ignored until all processes will be finished.");
                return;
            }
        }

        if (gamebaseUserId == null) {
            onFinished(mCurrentStamp);
            return;
        }

        // Each of these three steps is skipped unless its flag in the push data is set.
        disconnectWebSocket();

        stopHeartbeat();

        logout();

        // With the popup turned off, the callback is resolved now. Otherwise it waits until the
        // alert activity is destroyed.
        if (!enableKickoutPopup()) {
            Logger.d(TAG, "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            onFinished(mCurrentStamp);
            return;
        }

        showKickoutActivity();
    }

    /**
     * remove returns null for a stamp that was already resolved or never stored, so each
     * registered listener is called at most once.
     */
    private void onFinished(String stamp) {
        OnServerPushEventHandlerFinishedListener listener =
                sKickoutServerPushEventHashMap.remove(stamp);

        if (listener != null) {
            Logger.d(TAG, "Resolving kickout callback.");
            listener.onFinished(makeServerPushEventMessage());
        }
    }

    private void showKickoutActivity() {
        String title;
        String message;
        String buttonText;
        if (context == null) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            onFinished(mCurrentStamp);
            return;
        }
        // popupText throws when, for example, "messages" is absent or neither the display language
        // nor the default language has an entry. Any exception replaces all three texts with the
        // fixed defaults.
        try {
            title = popupText("title");
            message = popupText("message");
            buttonText = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");
            title = "";
            message = "YOU KICKED OUT.";
            buttonText = "OK";
        }

        Intent intent = new Intent(context, KickoutAlertActivity.class);
        // NEW_TASK is needed because the activity is started from an application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", title);
        intent.putExtra("alertMessage", message);
        intent.putExtra("alertButtonText", buttonText);
        intent.putExtra("stamp", mCurrentStamp);
        context.startActivity(intent);
    }

    /**
     * Looks up the key in messages[display language] and falls back to messages[defaultLanguage]
     * when the display language has no entry. A missing popup map gives an empty string instead of
     * an exception.
     */
    private String popupText(final String type) throws Exception {
        Map<String, Map<String, String>> messagesMap;
        String displayLanguageCode = Gamebase.getDisplayLanguageCode();
        String defaultLanguage;

        if (mServerPushData.popupMap == null) {
            return "";
        }

        defaultLanguage = (String) mServerPushData.popupMap.get("defaultLanguage");
        messagesMap = (Map<String, Map<String, String>>) mServerPushData.popupMap.get("messages");

        Map<String, String> displayLanguageMap =
                messagesMap.get(displayLanguageCode);
        if (displayLanguageMap == null) {
            Logger.i(TAG, "ServerPushMessage does not have the text with displayLanguage(" + displayLanguageCode + ").");
            Logger.i(TAG, "Instead of the displayLanguage(" + displayLanguageCode + "), server push default language(" + defaultLanguage + ") will be set.");
            displayLanguageCode = defaultLanguage;
            displayLanguageMap = messagesMap.get(displayLanguageCode);
        }

        // Returns null when the chosen language has no text for the key.
        return displayLanguageMap.get(type);
    }

    private void disconnectWebSocket() {
        if (mServerPushData.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private void stopHeartbeat() {
        if (mServerPushData.isStopHeartbeat) {
            GamebaseHeartbeat.getInstance().stop();
        }
    }

    private boolean enableKickoutPopup() {
        return mServerPushData.isPopup;
    }

    private void logout() {
        if (mServerPushData.isLogout) {
            if (context == null) {
                Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }

            Gamebase.logout(null, null);
        }
    }

    public interface OnKickoutActivityCloseListener {
        void onClose(String stamp);
    }

    private static final String TAG = "KickoutEventHandler";
}
