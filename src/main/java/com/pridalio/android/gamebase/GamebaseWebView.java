package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * GamebaseWebView
 * This class manages the life cycle of webview.
 */
final class GamebaseWebView {
    private static final String TAG = "GamebaseWebView";
    static final String SCHEME_POSTFIX = "://";
    /**
     * Static state for the one WebView session at a time. A second showWebView overwrites the
     * callbacks of the first.
     */
    static List<String> schemeList;
    static GamebaseCallback closeEventCallback;
    static GamebaseDataCallback<String> schemeEventCallback;

    public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        // Guards against nulls despite the annotations; nothing is opened and nothing is reported.
        if (activity == null || url == null) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
                return;
            }

            Logger.d(TAG, String.format("openWebBrowser : %s", url));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
        }
    }
    /**
     * Opens WebView on game.
     *
     * @param activity      An activity to show WebView
     * @param url           a URL to display in WebView.
     * @param configuration {@link GamebaseWebViewConfiguration}
     * @param callbackClose {@link GamebaseCallback} a callback when the WebView is closed
     * @param schemeList    {@link List<String>} custom scheme list to receive urls to event
     * @param schemeEvent   {@link GamebaseDataCallback} a callback when the url is past
     */
    public static void showWebView(@NonNull final Activity activity, @NonNull String url,
                                   @NonNull final GamebaseWebViewConfiguration configuration,
                                   final GamebaseCallback callbackClose,
                                   final List<String> schemeList,
                                   final GamebaseDataCallback<String> schemeEvent) {
        // 돌아오는 이벤트 임시보관
        closeEventCallback = callbackClose;
        // Callbacks must be stored before the activity starts, because events can arrive as soon
        // as pages load.
        setSchemeEvent(schemeList, schemeEvent);

        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        webProtocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        webProtocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        WebViewIntent intent = new WebViewIntent(activity, GamebaseWebViewActivity.class);
        intent.setWebProtocol(webProtocolHandler);
        intent.setUrl(url);
        // With a null configuration only the URL and protocols are set, and debug mode is not
        // passed either.
        if (configuration != null) {
            intent.setTitleText(configuration.getTitleText());
            intent.setScreenOrientation(configuration.getScreenOrientation());
            intent.setNavigationBarColor(configuration.getNavigationBarColor());
            intent.setNavigationBarHeight(configuration.getNavigationBarHeight());
            intent.setBackButtonVisible(configuration.isBackButtonVisible());
            intent.setBackButtonImageResource(configuration.getBackButtonImageResource());
            intent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            intent.setIsDebugMode(Gamebase.isDebugMode());
        }
        // This request code must match onActivityResult and closeWebView, or the close callback
        // never fires.
        activity.startActivityForResult(intent, 38290);
    }

    /**
     * set scheme callback.
     *
     * @param schemes  an object with a callback that receives an event occurring.
     * @param callback callback
     */
    private static void setSchemeEvent(List<String> schemes, GamebaseDataCallback<String> callback) {
        // scheme형식만 추출
        schemeEventCallback = callback;
        // A null list leaves schemeList as it was; only the callback is replaced.
        if (schemes == null) {
            return;
        }

        schemeList = new ArrayList<>();
        for (String scheme : schemes) {
            try {
                Uri uri = Uri.parse(scheme);
                String uriScheme = uri.getScheme();

                if (uriScheme == null) {
                    Logger.d(TAG, String.format("scheme Syntax exception : %s", scheme));
                    continue;
                }

                // Duplicates are compared case-sensitively here, though matching later ignores
                // case.
                if (!schemeList.contains(uriScheme + SCHEME_POSTFIX)) {
                    schemeList.add(uriScheme + SCHEME_POSTFIX);
                } else {
                    Logger.d(TAG, String.format("already have scheme : %s", scheme));
                }
            } catch (NullPointerException e) {
                Logger.d(TAG, String.format("NullPointerException : %s", e.getMessage()));
            } catch (Exception e) {
                Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
            }
        }

        for (String scheme : schemeList) {
            Logger.d(TAG, String.format("scheme add : %s", scheme));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == 38290) {
            onClosePostProcess(resultCode);
        }
    }

    /**
     * It is called when closing, it cleans up and event callback.
     *
     * @param resultCode activity result code.
     */
    private static void onClosePostProcess(int resultCode) {
        Logger.d(TAG, "onClosePostProcess() " + resultCode);
        // 객체 정리
        schemeList = null;
        schemeEventCallback = null;
        if (closeEventCallback != null) {
            // 콜백 처리
            if (resultCode != android.app.Activity.RESULT_OK) {
                // Any result other than RESULT_OK, including cancel, is reported as error 31.
                closeEventCallback.onCallback(GamebaseError.newError(TAG, 31));
            } else {
                closeEventCallback.onCallback(null);
            }
        }
        closeEventCallback = null;
    }

    /**
     * Close webview.
     */
    public static void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");
        if (activity != null) {
            // Finishes only an activity this activity started with that request code.
            activity.finishActivity(38290);
        }
    }

    /**
     * If there is a url corresponding to the scheme among the urls of onPageStarted that occurred while webview was operating,
     * it is returned through an ongoing callback.
     *
     * @param webview {@link WebView} Webviews that can be used for url loading
     * @param url     {@link String} Target url
     */
    public static void shouldHandleCustomSchemeForEvent(WebView webview, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme : " + url);
        // Outside a WebView session, or when no schemes were given, URLs are not reported.
        if (schemeEventCallback == null || schemeList == null) {
            return;
        }

        for (String scheme : schemeList) {
            // Case-insensitive prefix match. The callback receives the whole URL at most once per
            // URL, even if several schemes match.
            if (url.toLowerCase().startsWith(scheme.toLowerCase())) {
                schemeEventCallback.onCallback(url, null);
                break;
            }
        }
    }
}
