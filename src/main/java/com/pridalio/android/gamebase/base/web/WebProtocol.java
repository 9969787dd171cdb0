package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles a custom scheme URL that a page in the web view navigates to. Travels in a WebViewIntent.
 */
public interface WebProtocol extends Parcelable {
    /**
     * @return true when the URL was handled and the web view must not load it
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}
