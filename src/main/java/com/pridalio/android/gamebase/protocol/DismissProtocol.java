/*
 * Stateless protocol that closes the current web view screen and reports RESULT_OK to whatever
 * started it for a result. Nothing is parcelled, so the creator simply makes a fresh instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://dismiss : closes the web view with RESULT_OK.
 */
public class DismissProtocol implements WebProtocol {
    public DismissProtocol() {
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // The result must be set before finish so that it is the one delivered back to the
        // starting activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {
        @Override
        public DismissProtocol createFromParcel(Parcel source) {
            return new DismissProtocol();
        }

        @Override
        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };
}
