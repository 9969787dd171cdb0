/*
 * Answers the ban page's request for ban details by running the page's JavaScript callback with
 * twelve strings fixed at construction. The values travel inside the web view intent as one string
 * array. The creator rebuilds the object from the parcel through the private array constructor.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * gamebase://getBanInfo?callback=fn : runs fn(title, descriptionLabel, userIdLabel, userId, reasonLabel,
 * reason, dateLabel, period, csGuideMessage, csLabel, csUrl, csInfo) in the ban page.
 */
public class BanDetailProtocol implements WebProtocol {
    private final String[] mValues;

    public BanDetailProtocol(String title, String descriptionLabel, String userIdLabel, String userId,
                             String reasonLabel, String reason, String dateLabel, String period,
                             String csGuideMessage, String csLabel, String csUrl, String csInfo) {
        // The array order is the argument order the page's callback receives, so reordering this
        // array reorders the page's arguments.
        this(new String[]{title, descriptionLabel, userIdLabel, userId, reasonLabel, reason,
                dateLabel, period, csGuideMessage, csLabel, csUrl, csInfo});
    }

    private BanDetailProtocol(String[] values) {
        mValues = values;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        JavascriptCallback.call(webView, url, mValues);
        // Returns true even when the URL names no callback, so the custom URL is never loaded as a
        // page.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mValues);
    }

    public static final Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {
        @Override
        public BanDetailProtocol createFromParcel(Parcel source) {
            return new BanDetailProtocol(source.createStringArray());
        }

        @Override
        public BanDetailProtocol[] newArray(int size) {
            return new BanDetailProtocol[size];
        }
    };
}
