/*
 * Opens the detailed maintenance screen and reports back when it returns. show stores the close
 * listener and request code, then picks a target from the page type. URL or URL_PARAM, in any
 * case, opens the info's URL in an external viewer; anything else opens WebViewActivity on a page
 * from the app's manifest meta-data or the bundled default asset. Either way the activity is
 * started for a result, and a matching onActivityResult calls the listener once and clears it.
 * Only one pending listener is kept, so a second show before the first result replaces it.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

final class MaintenancePage {
    private static final String TAG = "MaintenancePage";
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
    private static final String META_DATA_URL_KEY = "com.gamebase.maintenance.detail.url";

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener mCloseListener;
    /**
     * Starts at 0. A code-0 result before any show matches but does nothing, because no listener
     * is stored yet.
     */
    private int mRequestCode;

    /**
     * Reads the optional detail-page URL from the application's manifest meta-data under
     * META_DATA_URL_KEY.
     */
    private class MetaData {
        private String mUrl;

        public MetaData(Context context) {
            try {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = info.metaData;
                    if (metaData != null) {
                        mUrl = metaData.getString(META_DATA_URL_KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the lookup fails, the URL stays null and the default asset page is used.
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            // An empty string in the manifest counts as absent, the same as null.
            return (!TextUtils.isEmpty(mUrl));
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public void show(@NonNull final Activity activity, @NonNull final String message, @NonNull final LaunchingMaintenanceInfo info,
                     @Nullable final OnCloseListener listener, final int requestCode) {
        Logger.d(TAG, "show()");

        String url = info.getUrl();
        Logger.i(TAG, "url: " + url);

        mCloseListener = listener;
        mRequestCode = requestCode;

        String pageTypeCode = info.getPageTypeCode();
        // "url_param" also matches. Any other code, including an empty one, takes the web-view
        // path.
        if (pageTypeCode.equalsIgnoreCase("URL") || pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showDetailExternalView(activity, url);
        } else {
            final MetaData meta = new MetaData(activity);
            // The meta-data is read again on each call, and a non-empty manifest value wins over
            // DEFAULT_DETAIL_URL.
            showDetailWebView(activity, message, (meta.hasData() ? meta.getUrl() : DEFAULT_DETAIL_URL), info);
        }
    }

    private void showDetailExternalView(@NonNull Activity activity, @NonNull String url) {
        Logger.d(TAG, "showDetailExternalView()");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app handles the URI, Android throws ActivityNotFoundException here and
        // no result arrives.
        activity.startActivityForResult(intent, mRequestCode);
    }

    private void showDetailWebView(@NonNull Activity activity, @NonNull String message, @NonNull String url,
                                   @NonNull LaunchingMaintenanceInfo info) {
        Logger.d(TAG, "showDetailWebView()");

        // The status message and the maintenance fields are bundled into the protocol registered
        // below, so the web page can request them.
        MaintenanceProtocol protocol = new MaintenanceProtocol(message, info.getMessage(), info.getBeginDate(),
                info.getEndDate(), info.getTimezone(), info.getLocalBeginDate(), info.getLocalEndDate(), info.getPageTypeCode());
        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "getMaintenanceInfo", protocol); // protocol 이름은 고정

        // The maintenance message is passed twice: once inside the protocol and once as the HTML
        // given to the web view alongside the URL.
        String html = info.getMessage();
        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(url);
        intent.setHTML(html);
        intent.setPageTypeCode(info.getPageTypeCode());
        // The back button is hidden. The page ends through its activity result, which
        // onActivityResult treats as closing.
        intent.setBackButtonVisible(false);
        intent.setTitleText(DisplayLanguage.getLanguageSet().launching_maintenance_title);
        intent.setIsDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intent, mRequestCode);
    }

    /**
     * ActivityResult callback onActivityResult() 시 전달된 데이터 처리
     *
     * @param requestCode callback에 전달된 RequestCode
     * @param resultCode callback에 전달된 ResultCode
     * @param data callback에 전달된 Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not inspected, so any result carrying the stored code, cancelled
        // or not, counts as the page closing.
        if (requestCode == mRequestCode) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {
        Logger.d(TAG, "Closed popup");

        if (mCloseListener != null) {
            mCloseListener.onClose();
            // Cleared after the call so a repeated result cannot notify the caller twice.
            mCloseListener = null;
        }
    }
}
