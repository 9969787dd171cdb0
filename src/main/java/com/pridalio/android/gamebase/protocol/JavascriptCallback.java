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

        final StringBuilder javascript = new StringBuilder("javascript:");
        javascript.append(callbackFunctionName).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                javascript.append(", ");
            }
            javascript.append("\"").append(escape(args[i])).append("\"");
        }
        javascript.append(")");

        Logger.d(TAG, "call " + javascript);
        webView.evaluateJavascript(javascript.toString(), null);
    }

    // Keeps a value inside a double-quoted JavaScript string literal; null becomes "".
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
