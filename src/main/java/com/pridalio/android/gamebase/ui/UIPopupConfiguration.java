package com.pridalio.android.gamebase.ui;

/**
 * Which system popups the SDK shows by itself.
 */
public class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableLaunchingStatusPopup = true;
    public boolean enableBanPopup = true;

    public UIPopupConfiguration() {
    }
}
