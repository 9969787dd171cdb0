/*
 * Opens a URI, typically a store page, through an ACTION_VIEW intent started for a result, and
 * tells an optional close listener when the user is back or the launch fails. openMarket stores
 * the listener and request code. The host activity must then forward its onActivityResult here so
 * a matching code can fire the listener. If no app handles the URI, a localized toast is shown and
 * the listener fires at once.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

/**
 * This class is responsible to open Market Apk in this device.
 * Internal developer is be able to use this class in order to call MarketApk in device.
 */
final class MarketOpener {

    private static final String TAG = "MarketOpener";

    /**
     * Resolved once at construction, so later language changes do not affect an existing instance.
     */
    private String toastMessageMarketNotInstalled;
    /**
     * Set by each openMarket call and cleared after it fires, so it runs at most once per open; a
     * second openMarket replaces a pending listener without calling it.
     */
    private OnCloseListener mCloseListener;
    /**
     * Stays 0 until openMarket runs, so a forwarded result with code 0 matches and calls onClosed,
     * which does nothing while no listener is set.
     */
    private int mRequestCode;

    public interface OnCloseListener {
        void onClose();
    }

    public MarketOpener() {
        DisplayLanguage.LanguageSet languageSet = DisplayLanguage.getLanguageSet();

        // In the case of localization items are null, instead show English.
        if (languageSet != null && languageSet.android_launching_market_app_not_exist_message != null) {
            toastMessageMarketNotInstalled = languageSet.android_launching_market_app_not_exist_message;
        } else {
            toastMessageMarketNotInstalled = "Market App is not installed. Please check it";
        }
    }

    void openMarket(@NonNull Activity activity, @NonNull String uriString,
                    @Nullable OnCloseListener listener, int requestCode) {
        Logger.d(TAG, "openMarket(" + uriString + ")");
        mCloseListener = listener;
        mRequestCode = requestCode;

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));

            // The listener is not called here; it waits for onActivityResult with this code, or
            // for one of the catch blocks below.
            activity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException ex) {
            Logger.w(TAG, "openMarket(" + uriString + ") occur the exception");
            Logger.w(TAG, ex.getMessage());
            Logger.w(TAG, "This device may do not have the market application.");

            showToastWhenMarketDoesNotExist(activity);
            // If it does not have Market App in the device or it occurs the other exception, notify the close listener.
            onClosed();
        } catch (Exception ex) {
            Logger.w(TAG, "openMarket(" + uriString + ") occur the exception");
            Logger.w(TAG, ex.getMessage());
            onClosed();
        }
    }

    public void showToastWhenMarketDoesNotExist(@NonNull Activity activity) {
        // The application context keeps the toast from depending on the activity staying alive.
        Gamebase.Util.showToast(activity.getApplicationContext(), toastMessageMarketNotInstalled, Toast.LENGTH_LONG);
    }

    private void onClosed() {
        Logger.d(TAG, "Closed");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            // Clearing it makes a later duplicate close, such as a result arriving after a failed
            // launch, do nothing.
            mCloseListener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host forwards every result, so results for other request codes must be ignored here.
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

}
