package com.pridalio.android.gamebase;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * The game's web view (Gamebase.WebView.showWebView): hands page URLs to the game's scheme
 * callback and can be closed from code with RESULT_OK.
 */
public class GamebaseWebViewActivity extends WebViewActivity {
    private static final String TAG = "GamebaseWebViewActivity";

    private static GamebaseWebViewActivity sCurrent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        sCurrent = this;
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

    @Override
    protected void onDestroy() {
        if (sCurrent == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the open game web view, if any, with RESULT_OK.
     */
    static void closeCurrent() {
        final GamebaseWebViewActivity activity = sCurrent;
        if (activity == null) {
            Logger.d(TAG, "no web view is open");
            return;
        }
        activity.setResult(RESULT_OK);
        activity.finish();
    }
}
