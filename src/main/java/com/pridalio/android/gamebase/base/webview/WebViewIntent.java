/*
 * Typed extras for opening the web view screen: the page as a URL or raw HTML, its page type code,
 * title, debug flag, layout, back-button visibility, orientation, navigation bar color and height,
 * button images, and the WebProtocol for custom schemes. Each setter stores one extra under a
 * prefixed key, and the matching getter reads it back. A getter returns null, false or a
 * caller-given default when its extra is absent. The sender builds the intent with the Context and
 * Class constructor, and the receiving screen wraps its incoming Intent with the copy constructor
 * to read the same keys.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * Intent for WebViewActivity: carries the page, its look and the WebProtocol for custom schemes.
 */
public class WebViewIntent extends Intent {
    /**
     * Every key shares this prefix, so these extras cannot clash with other extras the intent
     * carries.
     */
    private static final String PREFIX = "com.pridalio.android.gamebase.webview.";
    private static final String KEY_WEB_PROTOCOL = PREFIX + "WEB_PROTOCOL";
    private static final String KEY_URL = PREFIX + "URL";
    private static final String KEY_HTML = PREFIX + "HTML";
    private static final String KEY_PAGE_TYPE_CODE = PREFIX + "PAGE_TYPE_CODE";
    private static final String KEY_TITLE_TEXT = PREFIX + "TITLE_TEXT";
    private static final String KEY_IS_DEBUG_MODE = PREFIX + "IS_DEBUG_MODE";
    private static final String KEY_LAYOUT_RESOURCE_ID = PREFIX + "LAYOUT_RESOURCE_ID";
    private static final String KEY_BACK_BUTTON_VISIBLE = PREFIX + "BACK_BUTTON_VISIBLE";
    private static final String KEY_SCREEN_ORIENTATION = PREFIX + "SCREEN_ORIENTATION";
    private static final String KEY_NAVIGATION_BAR_COLOR = PREFIX + "NAVIGATION_BAR_COLOR";
    private static final String KEY_NAVIGATION_BAR_HEIGHT = PREFIX + "NAVIGATION_BAR_HEIGHT";
    private static final String KEY_BACK_BUTTON_IMAGE = PREFIX + "BACK_BUTTON_IMAGE";
    private static final String KEY_CLOSE_BUTTON_IMAGE = PREFIX + "CLOSE_BUTTON_IMAGE";

    private static final String DEFAULT_PAGE_TYPE_CODE = "DEFAULT";

    public WebViewIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public WebViewIntent(Intent intent) {
        super(intent);
        // Setting this loader lets the WebProtocol parcelable find its implementing class when the
        // extras are unparcelled.
        setExtrasClassLoader(WebViewIntent.class.getClassLoader());
    }

    public void setWebProtocol(WebProtocol webProtocol) {
        // Stored as a Parcelable. When the intent is delivered, the protocol is written out and
        // re-created through its CREATOR; for a WebProtocolHandler that includes every protocol
        // registered in it.
        putExtra(KEY_WEB_PROTOCOL, webProtocol);
    }

    public WebProtocol getWebProtocol() {
        // Returns null when no protocol was set.
        return getParcelableExtra(KEY_WEB_PROTOCOL);
    }

    public void setUrl(String url) {
        putExtra(KEY_URL, url);
    }

    public String getUrl() {
        return getStringExtra(KEY_URL);
    }

    public void setHTML(String html) {
        putExtra(KEY_HTML, html);
    }

    public String getHTML() {
        return getStringExtra(KEY_HTML);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(KEY_PAGE_TYPE_CODE, pageTypeCode);
    }

    /**
     * @return the page type code, "DEFAULT" (load the URL) when none was set
     */
    public String getPageTypeCode() {
        final String pageTypeCode = getStringExtra(KEY_PAGE_TYPE_CODE);
        return pageTypeCode != null ? pageTypeCode : DEFAULT_PAGE_TYPE_CODE;
    }

    public void setTitleText(String titleText) {
        putExtra(KEY_TITLE_TEXT, titleText);
    }

    public String getTitleText() {
        return getStringExtra(KEY_TITLE_TEXT);
    }

    public void setIsDebugMode(boolean isDebugMode) {
        putExtra(KEY_IS_DEBUG_MODE, isDebugMode);
    }

    public boolean getIsDebugMode() {
        // Defaults to false when the extra is absent.
        return getBooleanExtra(KEY_IS_DEBUG_MODE, false);
    }

    public int getLayoutResourceId(int defaultValue) {
        return getIntExtra(KEY_LAYOUT_RESOURCE_ID, defaultValue);
    }

    public void setBackButtonVisible(boolean visible) {
        putExtra(KEY_BACK_BUTTON_VISIBLE, visible);
    }

    public boolean isBackButtonVisible(boolean defaultValue) {
        return getBooleanExtra(KEY_BACK_BUTTON_VISIBLE, defaultValue);
    }

    public void setScreenOrientation(int orientation) {
        putExtra(KEY_SCREEN_ORIENTATION, orientation);
    }

    /**
     * Returns defaultValue when unset, so the receiver keeps its own orientation choice.
     */
    public int getScreenOrientation(int defaultValue) {
        return getIntExtra(KEY_SCREEN_ORIENTATION, defaultValue);
    }

    public void setNavigationBarColor(int color) {
        putExtra(KEY_NAVIGATION_BAR_COLOR, color);
    }

    public int getNavigationBarColor(int defaultValue) {
        return getIntExtra(KEY_NAVIGATION_BAR_COLOR, defaultValue);
    }

    /**
     * Stored as given; nothing here converts it from dp to pixels.
     */
    public void setNavigationBarHeight(int heightDp) {
        putExtra(KEY_NAVIGATION_BAR_HEIGHT, heightDp);
    }

    public int getNavigationBarHeight(int defaultValue) {
        return getIntExtra(KEY_NAVIGATION_BAR_HEIGHT, defaultValue);
    }

    public void setBackButtonImageResource(int resourceId) {
        putExtra(KEY_BACK_BUTTON_IMAGE, resourceId);
    }

    public int getBackButtonImageResource(int defaultValue) {
        return getIntExtra(KEY_BACK_BUTTON_IMAGE, defaultValue);
    }

    public void setCloseButtonImageResource(int resourceId) {
        putExtra(KEY_CLOSE_BUTTON_IMAGE, resourceId);
    }

    public int getCloseButtonImageResource(int defaultValue) {
        return getIntExtra(KEY_CLOSE_BUTTON_IMAGE, defaultValue);
    }
}
