package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Web view, alert and toast, and network state, called as a game calls them.
 */
public class WebViewTest extends GamebaseTestCase {
    private static final String PAGE = "https://127.0.0.1/event.html";

    private final Result<Void> closed = new Result<>();
    private final Result<String> schemeEvent = new Result<>();
    private ShadowActivity.IntentForResult started;
    private GamebaseWebViewActivity webActivity;
    private WebView webView;

    /** showWebView opens the page; getuserid answers the page, goback goes back, dismiss closes with success. */
    @Test
    public void showWebViewAnswersUserIdAndDismisses() {
        initialize();
        String userId = login("guest").getUserId();
        open(new GamebaseWebViewConfiguration.Builder().setTitleText("Event").build());

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Event", ((TextView) webActivity.findViewById(R.id.title_view)).getText().toString());

        assertTrue(navigate("gamebase://getuserid?callback=onUserId"));
        assertEquals("javascript:onUserId(\"" + userId + "\")",
                shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory("https://127.0.0.1/page2.html");
        assertTrue(navigate("gamebase://goback"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        assertTrue(navigate("GAMEBASE://Dismiss"));
        assertClosed(Activity.RESULT_OK);
        assertNull(closed.error);
    }

    /** A URL of a listed scheme reaches the game's callback; others load as usual. */
    @Test
    public void customSchemeReachesGame() {
        open(new GamebaseWebViewConfiguration.Builder().build());

        assertFalse(navigate("https://127.0.0.1/next.html"));
        assertFalse(schemeEvent.done);
        assertFalse(navigate("MyGame://reward?item=3"));
        assertEquals("MyGame://reward?item=3", schemeEvent.data);
    }

    /** Leaving the first page with the back key is a cancel, reported to the close callback as error 31. */
    @Test
    public void backKeyOnFirstPageReportsError31() {
        open(new GamebaseWebViewConfiguration.Builder().build());

        webActivity.onBackPressed();
        assertClosed(Activity.RESULT_CANCELED);
        assertEquals(31, closed.error.getCode());
    }

    @Test
    public void openWebBrowserStartsViewIntent() {
        Gamebase.WebView.openWebBrowser(activity, "https://127.0.0.1/help");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://127.0.0.1/help"), intent.getData());
    }

    /** Alert and toast show when called off the main thread (as from a Unity game's thread). */
    @Test
    public void alertAndToastShowFromAnotherThread() throws InterruptedException {
        Thread thread = new Thread(() -> {
            Gamebase.Util.showAlert(activity, "Title", "Background");
            Gamebase.Util.showToast(activity, "background toast", Toast.LENGTH_LONG);
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Background", shadowOf(dialog).getMessage().toString());
        assertEquals("background toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkStateFollowsConnectivity() {
        ShadowConnectivityManager connectivity = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Gamebase.Network.isConnected());
        assertEquals(ConnectivityManager.TYPE_WIFI, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());

        connectivity.setActiveNetworkInfo(null);
        assertFalse(Gamebase.Network.isConnected());
        assertEquals(-1, Gamebase.Network.getType());
        assertEquals("NONE", Gamebase.Network.getTypeName());
    }

    /** Shows the page as a game does and creates the started activity from the intent as Android delivers it. */
    private void open(GamebaseWebViewConfiguration configuration) {
        Gamebase.WebView.showWebView(activity, PAGE, configuration, closed,
                Collections.singletonList("mygame://"), schemeEvent);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamebaseWebViewActivity.class.getName(), started.intent.getComponent().getClassName());

        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        webActivity = Robolectric.buildActivity(GamebaseWebViewActivity.class, delivered).setup().get();
        webView = webActivity.findViewById(R.id.webview);
    }

    /** The page navigates to the URL: the client may take it, else the WebView starts loading it. */
    private boolean navigate(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        client.onPageStarted(webView, url, null);
        return false;
    }

    /** The web view finished with the code; its result goes back to the game's activity as Android returns it. */
    private void assertClosed(int resultCode) {
        assertTrue(webActivity.isFinishing());
        assertEquals(resultCode, shadowOf(webActivity).getResultCode());
        shadowOf(activity).receiveResult(started.intent, resultCode, shadowOf(webActivity).getResultIntent());
        assertTrue(closed.done);
    }
}
