/*
 * Turns an incoming push broadcast into a system notification. It fills the builder from the
 * intent extras, falling back to the app name, an empty message and the default sound. It attaches
 * a launch intent carrying the whole payload and posts the notification under an id taken from the
 * payload or from the clock. A message that arrives while the app is in the foreground is dropped
 * unless the payload asks for it.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;

/**
 * Receives a message the push service delivers and shows it as a notification built by
 * PushBuilder. A tap opens the launch activity with the message as extras.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "PushMessageReceiver";
    private static final String SMALL_ICON_NAME = "push_small_icon";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no extras is treated as an empty payload, so every lookup below yields
        // null or its default instead of throwing.
        Bundle payload = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Logger.d(TAG, "onReceive(" + payload + ")");

        // "foreground": "true" asks for the notification also while the app is in front.
        if (PushUtil.isForeground(context) && !"true".equalsIgnoreCase(payload.getString(PushBuilder.KEY_FOREGROUND))) {
            Logger.d(TAG, "The app is in the foreground; the notification is not shown.");
            return;
        }

        // From here on only the application context is used: for channel setup, the builder lookup
        // and the system service.
        context = context.getApplicationContext();
        // The channel is set up before building, because notifications on newer Android versions
        // need their channel to exist.
        PushBuilder.initializeNotificationChannel(context);

        PushBuilder builder = PushBuilder.getInstance(context);
        // Clearing before the fields are set keeps anything left on the builder from earlier use
        // out of this notification.
        builder.clearInputContent();
        String title = payload.getString(PushBuilder.KEY_TITLE);
        builder.mTitle = TextUtils.isEmpty(title) ? PushUtil.getAppName(context) : title;
        String body = payload.getString(PushBuilder.KEY_PUSH_BODY);
        // The push body key wins even when its value is empty. Only an absent body falls back to
        // the message key, and to "" when neither key is present.
        builder.mMessage = body != null ? body : payload.getString(PushBuilder.KEY_MESSAGE, "");
        String sound = payload.getString(PushBuilder.KEY_PUSH_SOUND);
        builder.mSoundFilename = TextUtils.isEmpty(sound) ? PushBuilder.DEFAULT_SOUND_FILE_NAME : sound;
        builder.mSmall_icon_name = SMALL_ICON_NAME;

        // getLaunchIntentForPackage returns null when the app has no launcher activity. In that
        // case the notification is built without a tap intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtras(payload);
            builder.setNotificationIntent(launchIntent);
        }

        Notification notification = builder.build();

        int notificationId;
        try {
            // A value of "42" gives id 42, which replaces any shown notification with that id. A
            // missing value makes parseInt(null) throw NumberFormatException, which also falls
            // back.
            notificationId = Integer.parseInt(payload.getString(PushBuilder.KEY_NOTIFICATION_ID));
        } catch (NumberFormatException e) {
            // Masking with Integer.MAX_VALUE clears the sign bit, so the clock-based id is never
            // negative. Two messages in the same millisecond get the same id, and the later one
            // replaces the earlier.
            notificationId = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
