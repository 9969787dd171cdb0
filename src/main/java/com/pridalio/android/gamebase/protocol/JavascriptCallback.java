/*
 * Turns a custom-scheme URL's callback parameter and a list of string arguments into a javascript:
 * call, then evaluates that call in the web view. Protocols use it to send values back to the
 * page.
 */
package com.pridalio.android.gamebase.protocol;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Answers a `scheme://action?callback=<fn>` URL by running `<fn>("arg", ...)` in the page.
 */
final class JavascriptCallback {
    private static final String TAG = "JavascriptCallback";

    private JavascriptCallback() {
    }

    static void call(WebView webView, String url, String... args) {
        final String callbackFunctionName = Uri.parse(url).getQueryParameter("callback");
        if (TextUtils.isEmpty(callbackFunctionName)) {
            Logger.w(TAG, "callback parameter is empty: " + url);
            return;
        }

        // Each argument, with null turned into an empty string, goes through
        // MaintenanceProtocol.escapeJavascriptString, is wrapped in double quotes and joined with
        // ", ". Two arguments give the shape javascript:fn("…", "…"), and no arguments give
        // javascript:fn().
        final StringBuilder javascript = new StringBuilder("javascript:");
        javascript.append(callbackFunctionName).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                javascript.append(", ");
            }
            javascript.append("\"").append(MaintenanceProtocol.escapeJavascriptString(args[i] == null ? "" : args[i])).append("\"");
        }
        javascript.append(")");

        Logger.d(TAG, "call " + javascript);
        webView.evaluateJavascript(javascript.toString(), null);
    }
}
