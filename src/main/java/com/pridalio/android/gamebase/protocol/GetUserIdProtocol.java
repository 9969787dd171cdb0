/*
 * Stateless protocol that answers the page's user id request by running its JavaScript callback.
 * The id is the one Gamebase holds when the URL arrives, not when the intent was built. A null id
 * reaches the page as an empty string.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://getuserid?callback=fn : runs fn("userId") in the page with the logged-in user id.
 */
public class GetUserIdProtocol implements WebProtocol {
    public GetUserIdProtocol() {
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // Always reports the URL as handled, even when no callback name is present and nothing
        // runs.
        JavascriptCallback.call(webView, url, Gamebase.getUserID());
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel source) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };
}
