/*
 * Turns push payload fields into an Android notification drawn with a custom RemoteViews layout
 * whose view IDs are looked up by name at run time. A caller fills the public fields (title,
 * message, colors, icon names or URLs, priority) on the shared instance and then calls build(),
 * which runs buildResult(). There, applyTemplate() creates a fresh static mBuilder and
 * mContentView, setSoundFile() adds sound, and buildResult() chooses between a big-picture style
 * and a plain build. applyTemplate() must run first, because every later step acts on the builder
 * it creates. initializeNotificationChannel() registers the channel whose ID each builder uses.
 */
package com.pridalio.android.gamebase.base.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushBuilder {
    private static final String TAG = "PushBuilder";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PUSH_BODY = "body";
    public static final String KEY_PUSH_SOUND = "sound";
    public static final String KEY_PUSH_CONTENT = "content";
    public static final String KEY_FOREGROUND = "foreground";
    public static final String KEY_NOTIFICATION_ID = "notificationId";

    public static final String DEFAULT_SOUND_FILE_NAME = "default";

    /**
     * Used both as the channel ID of each new builder and as the ID of the channel created in
     * initializeNotificationChannel(). The two must match for notifications to appear on Android O
     * and later.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    /**
     * Static, so all instances share one builder. Each applyTemplate() call replaces it, so it
     * holds only the notification built by the latest call.
     */
    public static NotificationCompat.Builder mBuilder;

    public RemoteViews mContentView;
    public Context mContext;
    public String mTitle, mMessage, mSoundFilename;
    public PendingIntent mPendingIntent;

    public long mWhen;

    /**
     * A null value means the default is used. Color strings may omit the leading '#':
     * applyTemplate() adds it and stores the result back. The icon and picture fields take either
     * an http(s) URL or a drawable resource name.
     */
    public String mTitleColor = null,
            mMessageColor = null,
            mLargeIcon_url = null,
            mSmall_icon_label = null,
            mSmall_icon_name = null,
            mBig_picture_url = null,
            mSubText = null,
            mBackgoundColor = null,
            mNotificationPriority = null;

    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;

    private int mPackageIcon;
    /**
     * Set by applyTemplate() and read by buildResult(). It decides whether the big-picture large
     * icon is decoded from mResourceIdLargeIcon or reuses the downloaded mImgLargeIcon.
     */
    private ImageSourceType mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
    private Bitmap mImgLargeIcon = null;
    private int mResourceIdLargeIcon = 0;

    public enum ImageSourceType {
        NONE,
        USE_LOCAL,
        DOWNLOAD_SUCCESS,
        USE_DEFAULT
    }

    private Intent mNotificationIntent;
    private static PushBuilder mInstance;

    /**
     * Creates one shared instance on the first call; later calls return that same instance and
     * keep the first context passed.
     */
    public static PushBuilder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushBuilder(context);
        }
        return mInstance;
    }

    /**
     * Sets the defaults: the app label as title, an empty message, the default sound, and a
     * content intent that opens the app's launcher activity. The launch intent is copied before
     * being stored.
     */
    public PushBuilder(Context context) {
        mContext = context;
        mTitle = PushUtil.getAppName(mContext);
        mMessage = "";
        Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        setNotificationIntent(new Intent(notificationIntent));

        mSoundFilename = DEFAULT_SOUND_FILE_NAME;

        mPackageIcon = mContext.getApplicationInfo().icon;
    }

    /**
     * Wraps the builder in BigPictureStyle. The expanded view shows the picture and the large
     * icon, with the message as summary text, and the style's build() produces the notification
     * from the wrapped builder.
     */
    public static Notification build(String title, String message, Bitmap bigPicture, Bitmap largeIcon, final NotificationCompat.Builder builder) {
        final NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(message);

        return bps.build();
    }

    public static boolean isDownloadableURL(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("http://") || url.contains("https://")) {
            return true;
        }

        return false;
    }

    /**
     * Blocking download with 3-second connect and read timeouts, so it cannot run on Android's
     * main thread. Returns null when an IOException occurs or when BitmapFactory cannot decode the
     * stream. The finally block disconnects the connection whenever one was opened.
     */
    public static Bitmap downloadBitmapFromURL(@NonNull String source) {
        Logger.d(TAG, "Download bitmap from URL : " + source);

        Bitmap bitmap = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(source);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();

            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w(TAG, "Failed to download url image : " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Rebuilds the builder and the RemoteViews from the current fields. Each section sets or hides
     * a view whose ID Utility.getResourceId resolves by name.
     */
    public void applyTemplate() {
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        setDefaultVibrateAndLed();

        int remoteViewLayoutId = Utility.getResourceId(mContext, "push_remote_view_layout", "layout");
        mContentView = new RemoteViews(mContext.getPackageName(), remoteViewLayoutId);

        // background
        if (mBackgoundColor != null) {
            try {
                // A value such as "FF8800" becomes "#FF8800" and is stored back, so a second build
                // does not add another '#'. A color that Color.parseColor rejects is ignored here,
                // which leaves the layout's own background.
                if (!mBackgoundColor.startsWith("#")) {
                    mBackgoundColor = "#" + mBackgoundColor;
                }
                int color = Color.parseColor(mBackgoundColor);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.icon", "id"), "setBackgroundColor", color);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.remoteview.background", "id"), "setBackgroundColor", color);
            } catch (Exception e) {
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setInt(Utility.getResourceId(mContext, "notification.background", "id"), "setBackgroundColor", mContext.getResources().getColor(android.R.color.background_light));
            }
        }

        // largeIcon
        final int largeIconId = Utility.getResourceId(mContext, "notification.icon", "id");

        // Large icon order: downloaded URL, then the drawable named by mLargeIcon_url, then the
        // app icon. A failed download does not try the drawable lookup. The source of an earlier
        // build is not kept.
        mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
        if (isDownloadableURL(mLargeIcon_url)) {
            mImgLargeIcon = downloadBitmapFromURL(mLargeIcon_url);
            if (mImgLargeIcon != null) {
                mContentView.setImageViewBitmap(largeIconId, mImgLargeIcon);
                mTypeLargeIconSource = ImageSourceType.DOWNLOAD_SUCCESS;
            }
        } else {
            if (mLargeIcon_url != null) {
                // Kept in the field because buildResult() decodes this resource as the big-picture
                // large icon. If the lookup fails, the default branch below replaces it with the
                // app icon.
                mResourceIdLargeIcon = Utility.getResourceId(mContext, mLargeIcon_url, "drawable");
                if (Utility.isValidResourceId(mResourceIdLargeIcon)) {
                    mContentView.setImageViewResource(largeIconId, mResourceIdLargeIcon);
                    mTypeLargeIconSource = ImageSourceType.USE_LOCAL;
                }
            }
        }
        if (mTypeLargeIconSource == ImageSourceType.USE_DEFAULT) {
            mResourceIdLargeIcon = mPackageIcon;
            mContentView.setImageViewResource(largeIconId, mPackageIcon);
        }

        // icon_small
        boolean isSuccessImg = false;
        final int small_icon_id = Utility.getResourceId(mContext, "notification.right_icon", "id");
        int resourceId;
        // Only a drawable name is accepted for the small icon. A URL or an unknown name hides the
        // small icon view and puts the app icon in the status bar.
        if (!isDownloadableURL(mSmall_icon_name) && mSmall_icon_name != null) {
            resourceId = Utility.getResourceId(mContext, mSmall_icon_name, "drawable");
            if (Utility.isValidResourceId(resourceId)) {
                mContentView.setImageViewResource(small_icon_id, resourceId);
                mContentView.setViewVisibility(small_icon_id, View.VISIBLE);
                mBuilder.setSmallIcon(resourceId);
                isSuccessImg = true;
            }
        }

        if (!isSuccessImg) {
            mBuilder.setSmallIcon(mPackageIcon);
            mContentView.setViewVisibility(small_icon_id, View.GONE);
        }
        // Title
        if (mTitle != null) {
            mBuilder.setContentTitle(mTitle);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.title", "id"), mTitle);
        }

        // Unlike the background color, an invalid title color is not caught here, so the
        // IllegalArgumentException from Color.parseColor propagates out of applyTemplate().
        // Without a color, API 21 and later use black.
        if (mTitleColor != null) {
            if (!mTitleColor.startsWith("#")) {
                mTitleColor = "#" + mTitleColor;
            }
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.parseColor(mTitleColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.BLACK);
            }
        }

        // message
        boolean isTextExist = false;
        if (mMessage != null) {
            mBuilder.setContentText(mMessage);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mMessage);
            isTextExist = true;

            // The threshold counts UTF-8 bytes, so 16 three-byte characters such as Hangul
            // syllables reach 48 while 47 ASCII letters do not. isTextExist is already true for
            // any non-null message.
            int PUSH_MESSAGE_SUMMARY_LENGTH = 48;
            if (PushUtil.getByteOfUTF8Text(mMessage) >= PUSH_MESSAGE_SUMMARY_LENGTH) {
                isTextExist = true;
                Logger.d(TAG, "mMessage length :: " + PushUtil.getByteOfUTF8Text(mMessage));
            }
        }

        if (mMessageColor != null) {
            if (!mMessageColor.startsWith("#")) {
                mMessageColor = "#" + mMessageColor;
            }
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.parseColor(mMessageColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.BLACK);
            }
        }
        // small icon label
        if (mSmall_icon_label != null) {
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.info", "id"), mSmall_icon_label);
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.VISIBLE);
            isTextExist = true;
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.GONE);
        }

        // text2
        if (mSubText != null) {
            // With sub text, the main text view shows the sub text and the message moves to text2.
            // text2 reuses mMessageColor, which was already prefixed with '#' above.
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mSubText);

            if (mMessage != null) {
                mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.VISIBLE);
                if (mMessageColor != null) {
                    mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text2", "id"), Color.parseColor(mMessageColor));
                }
            } else {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
            }
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
        }

        // when
        mWhen = System.currentTimeMillis();
        if (mWhen != 0 && mShowWhen) {
            if (mUseChronometer) {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.chronometer", "id"), View.VISIBLE);
                // The chronometer base uses the elapsedRealtime clock, so the wall-clock time is
                // shifted by the clock difference. With a wall time of 1,000,000 and an elapsed
                // time of 5,000, the base is 1,000,000 + (5,000 − 1,000,000) = 5,000, so the count
                // starts at about now.
                mContentView.setLong(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setBase", mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                mContentView.setBoolean(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setStarted", true);
            } else {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.VISIBLE);
                mContentView.setLong(Utility.getResourceId(mContext, "notification.time", "id"), "setTime", mWhen);
            }
        } else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.GONE);
        }
        // The third line is shown when a message or a small icon label exists.
        mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.line3", "id"), isTextExist ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing below Android O. Creates a high-importance channel with the same vibration
     * pattern and green light as setDefaultVibrateAndLed(), because on O and later the channel's
     * settings decide these. Creating a channel whose ID already exists does not reset an
     * importance the user has changed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void initializeNotificationChannel(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String appName = PushUtil.getAppName(context);
        final String description = "Notification channel of " + appName;
        final int importance = NotificationManager.IMPORTANCE_HIGH;
        final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, importance);

        channel.setDescription(description);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 100, 200, 200});
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        nm.createNotificationChannel(channel);
    }

    /**
     * Same as buildResult(), but sets the custom layout as the collapsed view, including on a
     * big-picture notification.
     */
    public Notification build() {
        Notification notification = buildResult();
        notification.contentView = mContentView;
        return notification;
    }

    /**
     * Runs in this order: template, sound, time and priority, content intent, then the picture.
     * The big-picture path needs a large icon bitmap; if none was downloaded, it is decoded from
     * mResourceIdLargeIcon (the local drawable or the app icon). When no picture can be obtained,
     * a plain build is returned.
     */
    public Notification buildResult() {
        applyTemplate();
        setSoundFile();

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Only "high", in any letter case, raises the priority; any other value keeps
        // PRIORITY_DEFAULT.
        if (mNotificationPriority != null && mNotificationPriority.equalsIgnoreCase("high")) {
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.x
                mBuilder.setFullScreenIntent(mPendingIntent, true); // 팝업창처럼 노출되는 Heads-up 처럼 보여주는 효과 적용
            }
        }

        mBuilder.setContentIntent(mPendingIntent); // 클릭이벤트 처리용
        Notification notification = null;

        Logger.v(TAG, "isDownloadableURL(" + mBig_picture_url + ")");
        if (isDownloadableURL(mBig_picture_url)) {
            Logger.v(TAG, "isDownloadableURL(" + mBig_picture_url + ") == true");

            Bitmap bitmapImage = null;
            // Any exception here, including a decoding failure, is logged and falls through to the
            // plain build at the end.
            try {
                bitmapImage = downloadBitmapFromURL(mBig_picture_url);
                if (bitmapImage != null) {

                    if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                        mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                    }
                    notification = build(mTitle, mMessage, bitmapImage, mImgLargeIcon, mBuilder);
                    return notification;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception occur when downloading image file for push notification.(" + mBig_picture_url + ")");
            }
        } else if (mBig_picture_url != null) {
            Logger.v(TAG, "mBig_picture_url(" + mBig_picture_url + ") != null");

            Bitmap bitmapImage = null;
            int resourceId = Utility.getResourceId(mContext, mBig_picture_url, "drawable");
            if (Utility.isValidResourceId(resourceId)) {

                bitmapImage = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                    mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                }
                notification = build(mTitle, mMessage, bitmapImage, mImgLargeIcon, mBuilder);
                return notification;
            }
        }

        Logger.v(TAG, "mBuilder.build()");
        notification = mBuilder.build();
        return notification;
    }

    /**
     * The name "default" (any case) and a name with no raw resource both get the system default
     * sound. A custom name is used only once: afterwards mSoundFilename returns to "default", so a
     * custom sound must be set again before each build.
     */
    public void setSoundFile() {
        if (DEFAULT_SOUND_FILE_NAME.equalsIgnoreCase(mSoundFilename)) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(mContext, mSoundFilename, "raw");
            if (fileNum == Utility.INVALID_RESOURCE_ID) {
                Logger.d(TAG, "no Sound File : " + mSoundFilename + ", fileNum : " + fileNum);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                mBuilder.setSound(Uri.parse("android.resource://"
                        + mContext.getPackageName() + "/" + fileNum));
            }

            mSoundFilename = DEFAULT_SOUND_FILE_NAME;
        }
    }

    /**
     * Called by applyTemplate() on the fresh builder. Auto-cancel removes the notification when
     * the user taps it.
     */
    public void setDefaultVibrateAndLed() {
        final long vibrate[] = {0, 100, 200, 200};
        mBuilder.setVibrate(vibrate);
        mBuilder.setLights(Color.GREEN, 300, 1000);

        mBuilder.setAutoCancel(true);
    }

    /**
     * Resets the styling and image inputs so the shared instance does not carry them into the next
     * push. Title, message, sub text, sound name and intent keep their values.
     */
    public void clearInputContent() {
        mTitleColor = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_name = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
        mNotificationPriority = null;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent whose intent matches
     * (extras are not compared) is reused with its extras replaced, so the latest extras win.
     * FLAG_IMMUTABLE stops the sender from filling in the intent.
     */
    public void setNotificationIntent(Intent intent) {
        mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mNotificationIntent = intent;
    }
}
