/*
 * Read-only holder for the notice's title, message and URL; nothing here sets them, so any unset
 * one reads as null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The notice of the launching data ("launching.notice").
 */
public class LaunchingNoticeInfo extends ValueObject {
    private String title;
    private String message;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
