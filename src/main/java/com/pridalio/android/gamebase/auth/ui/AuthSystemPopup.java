/*
 * Shows the alert telling a user they are banned, with a detail button and a close button. The
 * detail button opens BanDetailPage as a web view activity. When that page closes, the same alert
 * is shown again with the same arguments, so the user keeps coming back to it until they press
 * close, and only that path calls the caller's listener. The hosting activity must pass its
 * onActivityResult calls to this object, because that is how the detail page learns it was closed.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

public class AuthSystemPopup {

    private static final String TAG = "AuthSystemPopup";
    /**
     * One detail page per popup; it keeps the pending close listener between show() and the
     * activity result.
     */
    private final BanDetailPage mBanDetailPage = new BanDetailPage();

    /**
     * Must be called from the hosting activity's own onActivityResult; the detail page ignores
     * results with other request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBanDetailPage.onActivityResult(requestCode, resultCode, data);
    }

    public void showBanPopup(@NonNull final Activity activity, @Nullable final BanInfo banInfo, @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showBanPopup()");
        SimpleAlertDialog.show(activity,
                DisplayLanguage.getLanguageSet().ban_title,
                DisplayLanguage.getLanguageSet().ban_user_message,
                DisplayLanguage.getLanguageSet().common_show_detail_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The detail page starts a separate activity for a result, so this returns
                        // at once and the rest happens in onClose.
                        mBanDetailPage.show(activity, banInfo, new BanDetailPage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Ban detail page closed.");
                                // Each detail close opens a fresh alert with the same ban info and
                                // listener, so the cycle repeats until the user presses close.
                                showBanPopup(activity, banInfo, listener);
                            }
                        });
                    }
                },
                DisplayLanguage.getLanguageSet().common_close_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.v(TAG, "Ban popup closed.");
                        // The listener is optional; with null, closing the alert notifies no one.
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                },
                false);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
