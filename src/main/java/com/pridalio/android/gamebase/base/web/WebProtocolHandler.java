package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hands a `scheme://action` URL to the protocol registered for it (scheme and action ignore case).
 * Any other URL is left to the web view.
 */
public class WebProtocolHandler implements WebProtocol {
    private static final String TAG = "WebProtocolHandler";

    private final Map<String, WebProtocol> mProtocols = new LinkedHashMap<>();

    public WebProtocolHandler() {
    }

    /**
     * A second registration for the same key, in any letter case, replaces the first.
     */
    public void setProtocol(String scheme, String action, WebProtocol protocol) {
        mProtocols.put(key(scheme, action), protocol);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        if (url == null) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        // URLs with no scheme or no host are left to the web view.
        if (uri.getScheme() == null || uri.getHost() == null) {
            return false;
        }
        final WebProtocol protocol = mProtocols.get(key(uri.getScheme(), uri.getHost()));
        if (protocol == null) {
            return false;
        }
        Logger.d(TAG, "handle " + url);
        return protocol.shouldHandleCustomScheme(activity, webView, url);
    }

    private static String key(String scheme, String action) {
        return (scheme + "://" + action).toLowerCase(Locale.US);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count, then key and protocol pairs in map order; createFromParcel reads them
        // back in that order, so the registration order survives.
        dest.writeInt(mProtocols.size());
        for (Map.Entry<String, WebProtocol> entry : mProtocols.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            final WebProtocolHandler handler = new WebProtocolHandler();
            final int size = source.readInt();
            for (int i = 0; i < size; i++) {
                final String key = source.readString();
                // This class loader is used to instantiate the parcelled protocol classes.
                final WebProtocol protocol = source.readParcelable(WebProtocolHandler.class.getClassLoader());
                handler.mProtocols.put(key, protocol);
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
