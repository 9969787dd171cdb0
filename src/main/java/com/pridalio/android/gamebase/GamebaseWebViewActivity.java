package com.pridalio.android.gamebase;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * The game's web view (Gamebase.WebView.showWebView): hands page URLs to the game's scheme callback.
 */
public class GamebaseWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate loads the first page.
        setListener(new Listener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                GamebaseWebView.shouldHandleCustomSchemeForEvent(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        super.onCreate(savedInstanceState);
    }
}
