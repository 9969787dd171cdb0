/*
 * Answers heartbeat events from the observer and shows a ban alert activity only when the popup is
 * enabled and the code is the ban code. Every onReceive stores its listener under a new UUID stamp
 * in a static map. Skipped cases resolve it at once. The alert case passes the stamp to
 * HeartbeatAlertActivity, whose onDestroy calls the static close listener, which removes and
 * resolves that entry. Removing on resolve means each listener is called at most once.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * It manages heartbeat messages that receive from Observer.
 * So it does not open HeartBeat Alert always.
 */
public class HeartbeatObservableActionHandler extends ObservableActionHandler {

    private static final String TAG = "HeartbeatObservableActionHandler";

    public static interface OnHeartbeatActivityCloseListener {
        void onClose(String stamp);
    }

    /**
     * Replaced by each new handler, so the activity always reports to the most recently
     * constructed instance.
     */
    private static OnHeartbeatActivityCloseListener sOnHeartbeatActivityCloseListener;

    /**
     * Static and concurrent so an entry added by one instance can be removed from the callback
     * path triggered by the activity; entries stay until their stamp is resolved.
     */
    private static Map<String, OnObservableActionHandlerFinishedListener> sHeartbeatActoinHandlerHashMap = new ConcurrentHashMap<>();
    /**
     * Stamp of the latest onReceive, which showHeartbeatActivity reads when building the intent.
     */
    private String mCurrentStamp;

    public boolean enableBanPopup;
    /**
     * ApplicationContext has to be not null.
     */
    public Context context;


    public HeartbeatObservableActionHandler(ObserverData observerData) {
        super(observerData);

        // Read once at construction; later configuration changes do not affect this instance.
        enableBanPopup = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());
        context = GamebaseSystemInfo.getInstance().getApplicationContext();

        sOnHeartbeatActivityCloseListener = new OnHeartbeatActivityCloseListener() {
            @Override
            public void onClose(String stamp) {
                onFinished(stamp);
            }
        };
    }

    @Override
    public void onReceive(@NonNull OnObservableActionHandlerFinishedListener listener) {
        final String stamp = UUID.randomUUID().toString();
        mCurrentStamp = stamp;
        // Stored before any branch, so every path below can resolve the listener through
        // onFinished with the same stamp.
        sHeartbeatActoinHandlerHashMap.put(stamp, listener);

        if (enableBanPopup == false) {
            Logger.d(TAG,
                    "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
            onFinished(stamp);
            return;
        }

        // Only the ban code (7) shows the alert.
        if (mObserverData.code != 7) {
            Logger.d(TAG, "Heartbeat code is " + mObserverData.code + ". Showing Alert would be passed.");
            onFinished(stamp);
            return;
        }

        // The listener stays in the map until the alert activity is destroyed.
        showHeartbeatActivity();
    }

    public static OnHeartbeatActivityCloseListener getOnHeartbeatActivityCloseListener() {
        return sOnHeartbeatActivityCloseListener;
    }

    private void onFinished(String stamp) {
        // remove returns null for a stamp that was already resolved, so repeated calls with one
        // stamp call the listener only once.
        OnObservableActionHandlerFinishedListener listener = sHeartbeatActoinHandlerHashMap.remove(stamp);

        if (listener != null) {
            Logger.d(TAG, "Resolving heartbeat callback.");

            listener.onFinished(makeObserverMessage());
        }
    }

    private void showHeartbeatActivity() {
        // Without a context the activity cannot start, so the pending listener is resolved now
        // rather than left in the map.
        if (context == null) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
            onFinished(mCurrentStamp);
            return;
        }

        String banTitle;
        String banMessage;
        String banButton;

        // Falls back to the default texts if the language set can't be read.
        try {
            banTitle = DisplayLanguage.getLanguageSet().ban_title;
            banMessage = DisplayLanguage.getLanguageSet().ban_user_message;
            banButton = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");
            banTitle = "";
            banMessage = "YOU ARE BANNED USER.";
            banButton = "OK";
        }

        // Started from the application context, which has no task of its own; that is why
        // FLAG_ACTIVITY_NEW_TASK is added below.
        final Intent intent = new Intent(context, HeartbeatAlertActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("alertTitle", banTitle);
        intent.putExtra("alertMessage", banMessage);
        intent.putExtra("alertButtonText", banButton);
        // Lets the activity report which map entry to resolve when it closes.
        intent.putExtra("stamp", mCurrentStamp);

        context.startActivity(intent);
    }

    /**
     * Checks the developer's configuration to decide whether the Ban Popup View is shown.
     */
    private boolean isBanPopupEnabled(GamebaseConfiguration configuration) {
        // Stays false when the configuration or its popup part is missing, so the popup is off
        // unless it is enabled explicitly.
        boolean enableFlag = false;

        if (configuration != null && configuration.getUIPopupConfiguration() != null) {
            UIPopupConfiguration popupConfiguration = configuration.getUIPopupConfiguration();

            // if both two flags are true , we will show the Ban Popup View.
            // however if any flag is false , we will not show the Ban Popup View.
            enableFlag = popupConfiguration.enablePopup && popupConfiguration.enableBanPopup;
        }

        return enableFlag;
    }
}
