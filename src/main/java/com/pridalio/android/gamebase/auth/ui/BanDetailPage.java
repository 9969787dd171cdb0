/*
 * Opens a web page describing a user's ban inside WebViewActivity and reports when that page
 * closes. show() picks the page URL, preferring an application meta-data entry and falling back to
 * a bundled asset page. showDetailWebView() then formats the ban period, packs the localized
 * labels and ban fields into a BanDetailProtocol the page can fetch, and starts the activity for a
 * result. The only state is the close listener: show() saves it and onActivityResult() consumes it
 * when the matching request code returns, so the host must forward its activity results here.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.BanDetailProtocol;

import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {

    private static final String TAG = "BanDetailPage";

    /**
     * Bundled page used when the manifest gives no non-empty URL under META_DATA_URL_KEY.
     */
    private static final String DEFAULT_DETAIL_URL = "file:///android_asset/www/ban/gamebase-banInfo.html";
    private static final String META_DATA_URL_KEY = "com.gamebase.ban.detail.url";

    private OnCloseListener mCloseListener;

    public void show(@NonNull final Activity activity, @NonNull final BanInfo banInfo, @Nullable final OnCloseListener listener) {

        Logger.d(TAG, "show()");

        // Replaces any listener from an earlier show() that has not closed yet.
        mCloseListener = listener;

        final MetaData metaData = new MetaData(activity);
        final String url;
        // hasData() is false when the meta-data is missing, empty or could not be read, so each of
        // those cases falls back to the default page.
        if (metaData.hasData()) {
            url = metaData.getUrl();
        } else {
            url = DEFAULT_DETAIL_URL;
        }

        showDetailWebView(activity, url, banInfo);
    }

    private void showDetailWebView(@NonNull Activity activity, @NonNull final String url, @NonNull final BanInfo banInfo) {

        Logger.d(TAG, "showDetailWebView(" + url + ")");

        // Stays empty for any type other than TEMPORARY or PERMANENT (case ignored), and the page
        // then gets an empty period.
        String banPeriod = "";
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            // For a temporary ban, start and end are formatted at medium length in the device's
            // default locale and joined with " ~ ".
            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            final String startDate = dateFormat.format(banInfo.beginDate);
            final String endDate = dateFormat.format(banInfo.endDate);
            banPeriod = startDate + " ~ " + endDate;
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            banPeriod = DisplayLanguage.getLanguageSet().ban_permanent_label;
        }

        BanDetailProtocol protocol = new BanDetailProtocol(
                DisplayLanguage.getLanguageSet().ban_detailpage_title,
                DisplayLanguage.getLanguageSet().ban_description_label,
                DisplayLanguage.getLanguageSet().ban_user_id_label, banInfo.userId,
                DisplayLanguage.getLanguageSet().ban_reason_label, banInfo.message,
                DisplayLanguage.getLanguageSet().ban_date_label, banPeriod,
                DisplayLanguage.getLanguageSet().ban_detailpage_cs_guide_message,
                DisplayLanguage.getLanguageSet().ban_cs_label, banInfo.csUrl, banInfo.csInfo
        );

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        // The page reaches the ban data through the gamebase scheme's getBanInfo call, which is
        // answered with this protocol object.
        webProtocolHandler.setProtocol("gamebase", "getBanInfo", protocol);

        WebViewIntent webViewIntent = new WebViewIntent(activity, WebViewActivity.class);
        webViewIntent.setWebProtocol(webProtocolHandler);
        webViewIntent.setUrl(url);
        webViewIntent.setBackButtonVisible(false);
        webViewIntent.setTitleText(DisplayLanguage.getLanguageSet().ban_title);
        webViewIntent.setIsDebugMode(Gamebase.isDebugMode());

        // The result goes back to the launching activity, so onActivityResult here runs only if
        // that activity forwards it.
        activity.startActivityForResult(webViewIntent, ACTIVITY_REQUEST_CODE);
    }

    /**
     * Fixed code tagging this launch, so onActivityResult can tell this page's result from others.
     */
    private final static int ACTIVITY_REQUEST_CODE = 38293;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked: any result code counts as closed, and data is only
        // logged.
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onClosed();
        }
    }

    private void onClosed() {

        Logger.d(TAG, "onClosed");

        if (mCloseListener != null) {
            // Cleared before firing, so one show() produces at most one onClose() and a show()
            // from inside onClose() keeps its own listener.
            OnCloseListener closeListener = mCloseListener;
            mCloseListener = null;
            closeListener.onClose();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Reads the optional detail URL from the application's manifest meta-data once, at
     * construction.
     */
    private class MetaData {

        private String mUrl;

        public MetaData(Context context) {

            try {
                final PackageManager packageManager = context.getPackageManager();
                // With no package manager, mUrl stays null and hasData() is false.
                if (packageManager == null) {
                    return;
                }

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                final Bundle metaData = applicationInfo.metaData;
                // An app with no meta-data at all leaves mUrl null.
                if (metaData == null) {
                    return;
                }

                mUrl = metaData.getString(META_DATA_URL_KEY);

            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only logged, which also leaves mUrl null and the default
                // URL in use.
                e.printStackTrace();
            }
        }

        public boolean hasData() {
            // Treats null and "" alike, so an empty manifest value does not replace the default
            // page.
            return (!TextUtils.isEmpty(mUrl));
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
