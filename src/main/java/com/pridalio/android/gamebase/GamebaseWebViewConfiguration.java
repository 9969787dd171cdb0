package com.pridalio.android.gamebase;

/**
 * Look of the game's web view (Gamebase.WebView.showWebView). Built with {@link Builder}; values
 * left unset keep the web view's defaults.
 */
public class GamebaseWebViewConfiguration {
    private final String mTitleText;
    private final int mScreenOrientation;
    private final int mNavigationBarColor;
    private final int mNavigationBarHeight;
    private final boolean mIsBackButtonVisible;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;

    private GamebaseWebViewConfiguration(Builder builder) {
        mTitleText = builder.mTitleText;
        mScreenOrientation = builder.mScreenOrientation;
        mNavigationBarColor = builder.mNavigationBarColor;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mIsBackButtonVisible = builder.mIsBackButtonVisible;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public boolean isBackButtonVisible() {
        return mIsBackButtonVisible;
    }

    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    public static class Builder {
        private String mTitleText;
        private int mScreenOrientation = 0;
        private int mNavigationBarColor = -1;
        private int mNavigationBarHeight = -1;
        private boolean mIsBackButtonVisible = true;
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;

        public Builder() {
        }

        /**
         * Title shown in the navigation bar; without one the page title is shown.
         */
        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }

        /**
         * 1 portrait, 4 landscape, 8 reverse landscape, 12 sensor landscape, 13 full sensor;
         * any other value (default 0) leaves the orientation unspecified.
         */
        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * ARGB colour of the navigation bar; -1 (default) keeps the layout's colour.
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Navigation bar height in dp; -1 (default) keeps the layout's height.
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            mNavigationBarHeight = navigationBarHeight;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            mIsBackButtonVisible = backButtonVisible;
            return this;
        }

        /**
         * Drawable for the back button; 0 (default) keeps the built-in image.
         */
        public Builder setBackButtonImageResource(int backButtonImageResource) {
            mBackButtonImageResource = backButtonImageResource;
            return this;
        }

        /**
         * Drawable for the close button; 0 (default) keeps the built-in image.
         */
        public Builder setCloseButtonImageResource(int closeButtonImageResource) {
            mCloseButtonImageResource = closeButtonImageResource;
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
