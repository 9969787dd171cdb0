/*
 * Answers a web page's request for maintenance details over a custom URL scheme by calling a
 * JavaScript function in the page, and carries the same data between Android components as a
 * Parcelable. shouldHandleCustomScheme reads the "callback" query parameter and formats the local
 * begin and end timestamps with the device's default locale. It then runs a JavaScript call with
 * six string arguments in the WebView. writeToParcel and CREATOR move all eight fields through a
 * single Bundle under fixed keys, so both sides must use the same key constants.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceProtocol implements WebProtocol {
    public static final String SCHEME = "gamebase";

    public static final String ACTION = "getMaintenanceInfo";

    /**
     * Bundle keys shared by writeToParcel and createFromParcel; renaming one on only one side
     * makes the read return null (or 0 for the longs) for that field.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";
    private static final String LOCAL_BEGIN_DATE_KEY = "local_begin_date";
    private static final String LOCAL_END_DATE_KEY = "local_end_date";
    private static final String PAGE_TYPE_CODE_KEY = "page_type_code";

    private final String mMessage;
    private final String mDetailMessage;
    /**
     * The begin/end date strings and time zone are only carried through the parcel; the JavaScript
     * call is built from the two long timestamps instead.
     */
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;
    /**
     * Epoch milliseconds, turned into java.util.Date values when the callback is built.
     */
    private final long mLocalBeginDate;
    private final long mLocalEndDate;
    private final String mPageTypeCode;

    public MaintenanceProtocol(final String message, final String detailMessage, final String beginDate, final String endDate,
                               final String timeZone, final long localBeginDate, final long localEndDate, final String pageTypeCode) {
        mMessage = message;
        mDetailMessage = detailMessage;
        mBeginDate = beginDate;
        mEndDate = endDate;
        mTimeZone = timeZone;
        mLocalBeginDate = localBeginDate;
        mLocalEndDate = localEndDate;
        mPageTypeCode = pageTypeCode;
    }

    @Override
    public boolean shouldHandleCustomScheme(final Activity activity, final WebView webView, final String custumSchemeUrl) {
        // getQueryParameter yields null when the URL has no "callback" parameter, which the empty
        // check below treats the same as an empty value.
        final Uri uri = Uri.parse(custumSchemeUrl);
        final String callbackFunctionName = uri.getQueryParameter("callback");

        final Locale defaultLocale = Locale.getDefault();
        final Date startDate = new Date(mLocalBeginDate);
        final Date endDate = new Date(mLocalEndDate);

        // Date in MEDIUM style and time in LONG style, both in the device locale and default time
        // zone, so the same timestamp reads differently per device; for example 0 in a US English
        // locale on UTC gives a date like "Jan 1, 1970" and a time that includes the zone name.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, defaultLocale);
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, defaultLocale);

        final String startDateText = dateFormat.format(startDate);
        final String startTimeText = timeFormat.format(startDate);
        final String endDateText = dateFormat.format(endDate);
        final String endTimeText = timeFormat.format(endDate);

        // Without a callback name there is nothing to call, but true is still returned so the URL
        // counts as handled rather than being loaded.
        if (TextUtils.isEmpty(callbackFunctionName)) {
            Logger.w("ContentValues", "Maintenance callback parameter is empty.");
            return true;
        }

        // Produces javascript:name("message", "startDate", "startTime", "endDate", "endTime",
        // "detail"); only the two free-text messages pass through escapeJavascriptString, and a
        // null message is appended by StringBuilder as the text null inside the quotes.
        final StringBuilder javascriptParameter = new StringBuilder();
        javascriptParameter.append("javascript:");
        javascriptParameter.append(callbackFunctionName);
        javascriptParameter.append("(");
        javascriptParameter.append("\"").append(escapeJavascriptString(mMessage)).append("\", ");
        javascriptParameter.append("\"").append(startDateText).append("\", ");
        javascriptParameter.append("\"").append(startTimeText).append("\", ");
        javascriptParameter.append("\"").append(endDateText).append("\", ");
        javascriptParameter.append("\"").append(endTimeText).append("\", ");
        javascriptParameter.append("\"").append(escapeJavascriptString(mDetailMessage)).append("\"");
        javascriptParameter.append(")");

        final String javascriptString = javascriptParameter.toString();

        Logger.d("ContentValues", "call " + javascriptString);

        // evaluateJavascript exists from API 19 (KitKat); older devices run the same javascript:
        // URL through loadUrl, which gives no return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascriptString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Logs whatever the script evaluated to.
                    Logger.e("ContentValues", value);
                }
            });
        } else {
            webView.loadUrl(javascriptString);
        }

        // The scheme is reported as handled on every path, including the empty-callback path.
        return true;
    }

    // Escapes a value so it stays inside a double-quoted JavaScript string literal.
    static String escapeJavascriptString(String value) {
        // Null passes through unchanged, so callers get null rather than an empty string.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example a"b becomes a\"b. U+2028 and U+2029 are line terminators in
        // JavaScript source, so they are escaped like \n and \r.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields go into one Bundle written as a single parcel entry, so createFromParcel must
        // read exactly one Bundle back.
        Bundle bundle = new Bundle();

        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);
        bundle.putLong(LOCAL_BEGIN_DATE_KEY, mLocalBeginDate);
        bundle.putLong(LOCAL_END_DATE_KEY, mLocalEndDate);
        bundle.putString(PAGE_TYPE_CODE_KEY, mPageTypeCode);

        dest.writeBundle(bundle);
    }

    /**
     * The static CREATOR field is what Android uses to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            ClassLoader classLoader = MaintenanceProtocol.class.getClassLoader();
            // The class's own loader is passed so the Bundle can be unpacked; getLong returns 0
            // and getString returns null for any key that is missing.
            Bundle bundle = source.readBundle(classLoader);

            return new MaintenanceProtocol(
                    bundle.getString(MESSAGE_KEY),
                    bundle.getString(DETAIL_MESSAGE_KEY),
                    bundle.getString(BEGIN_DATE_KEY),
                    bundle.getString(END_DATE_KEY),
                    bundle.getString(TIME_ZONE_KEY),
                    bundle.getLong(LOCAL_BEGIN_DATE_KEY),
                    bundle.getLong(LOCAL_END_DATE_KEY),
                    bundle.getString(PAGE_TYPE_CODE_KEY)
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };
}
