package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * This class is responsible to show Notice notification to user.
 * This class uses two views.
 * 1. Simple Alert - This has only one button (close) - used when the notice has no detail url.
 * 2. DualAlert - This has two buttons (show detail, close) - used when the notice has a detail url.
 *
 * However, in order to apply this class, we should apply the Activity Result Life-cycle.
 * Because we have to forward the activity results to this class.
 */
public final class NoticePopup {

    private static final String TAG = "NoticePopup";

    /**
     * Fixed request code that marks results coming from the detail web view; any other code is
     * ignored.
     */
    private static final int ACTIVITY_REQUEST_CODE = 38294;

    private Activity mActivity;
    private LaunchingNoticeInfo mNoticeInfo;
    private OnCloseListener mCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public NoticePopup() {

    }

    /**
     * Also called again from onActivityResult with the stored activity, notice and listener, so
     * the same notice reappears after the detail page.
     */
    public void show(@NonNull final Activity activity, @NonNull LaunchingNoticeInfo noticeInfo, @Nullable OnCloseListener listener) {
        mActivity = activity;
        mNoticeInfo = noticeInfo;
        mCloseListener = listener;

        String okText = DisplayLanguage.getLanguageSet().common_ok_button;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClosed();
            }
        };

        final String url = noticeInfo.getUrl();

        // A null or empty url gives the single close-button dialog; only a non-empty url offers
        // the detail page.
        if (!TextUtils.isEmpty(url)) {
            String showDetailText = DisplayLanguage.getLanguageSet().common_show_detail_button;

            DialogInterface.OnClickListener showDetailListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opening the detail page does not call onClosed; the listener is only
                    // notified from the close button or a failed re-show.
                    final WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
                    intent.setUrl(url);
                    intent.setBackButtonVisible(false); //Back Button Invisible
                    intent.setIsDebugMode(Gamebase.isDebugMode());
                    activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
                }
            };

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    showDetailText, showDetailListener,
                    DisplayLanguage.getLanguageSet().common_close_button, okListener, false);
        } else {
            // No detail page, so show only the close button
            String closeText = DisplayLanguage.getLanguageSet().common_close_button;
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    closeText, okListener, false);
        }
    }

    /**
     * In the case of request code is ACTIVITY_REQUEST_CODE, we know this result is from our own web view result.
     * Whatever the result code is, the notice popup is shown again when returning from the web view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            // Both fields are cleared by onClosed, so a result arriving after the popup was closed
            // goes to the else branch.
            if (mActivity != null && mNoticeInfo != null) {
                show(mActivity, mNoticeInfo, mCloseListener);
            } else {
                // The popup can't be shown again without mActivity or mNoticeInfo, so close it.
                Logger.w(TAG, "mActivity == null || mNoticeInfo == null");
                onClosed();
            }
        }
    }

    private void onClosed() {
        Logger.d(TAG, "onClosed");
        // Clearing the state stops a later web view result from showing a popup that was already
        // closed.
        mActivity = null;
        mNoticeInfo = null;

        // The listener is cleared after its first call, so it fires at most once per show.
        if (mCloseListener != null) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

}
