/*
 * Initializes Gamebase against the in-process game server under different launching states and
 * checks what the game sees. It covers the launching info and status, the maintenance and update
 * popups and where their buttons lead, a notice that holds initialize back, and debug-mode
 * logging. Each test sets the server state first and then initializes. restoreServer puts the
 * server back in service with no notice and turns debug mode off after every test. latestDialog
 * reads dialogs once an AlertDialog has been shown.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Initialize against the game-server stand-in, launching status popups and notice, languages, debug mode.
 */
public class LaunchingTest extends GamebaseTestCase {
    /**
     * The expected popup titles for the maintenance status under display languages en and ko.
     */
    private static final String MAINTENANCE_EN = "Under maintenance";
    private static final String MAINTENANCE_KO = "점검 중";

    @After
    public void restoreServer() {
        server.setLaunchingStatus(LaunchingStatus.IN_SERVICE, "IN_SERVICE");
        server.setNotice(false);
        Gamebase.setDebugMode(false);
    }

    @Test
    public void initializeAnswersTheLaunchingInfo() {
        LaunchingInfo info = initialize();

        assertEquals(LaunchingStatus.IN_SERVICE, info.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        // The information getter must return the very object that the initialize callback
        // received.
        assertSame(info, Gamebase.Launching.getLaunchingInformations());
        assertEquals(LaunchingStatus.IN_SERVICE, Gamebase.Launching.getLaunchingStatus());
        assertFalse(Gamebase.isSandbox());
    }

    /** The popup speaks the display language; the detail page's result reopens it in the new one. */
    @Test
    public void maintenancePopupFollowsTheDisplayLanguageAndRefusesLogin() {
        // The server message becomes the popup's body text.
        server.setLaunchingStatus(LaunchingStatus.INSPECTING_SERVICE, "Back in an hour");
        initialize(configuration().enablePopup(true).setDisplayLanguageCode("ko"));
        AlertDialog popup = latestDialog();
        assertEquals(MAINTENANCE_KO, shadowOf(popup).getTitle().toString());
        assertEquals("Back in an hour", shadowOf(popup).getMessage().toString());

        // The change shows up in the popup that reopens after the detail page returns, which is
        // checked below.
        Gamebase.setDisplayLanguageCode("en");
        assertEquals("en", Gamebase.getDisplayLanguageCode());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        // A RESULT_OK from the detail page goes through the activity's result path, which must
        // show a new dialog rather than reuse the old one.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        AlertDialog reopened = latestDialog();
        assertNotSame(popup, reopened);
        assertEquals(MAINTENANCE_EN, shadowOf(reopened).getTitle().toString());

        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login);
        // Login during maintenance must answer error 3701.
        assertEquals(3701, await(login).error.getCode());
    }

    /** Update required opens the market; back from it (through onActivityResult) the popup returns. */
    @Test
    public void updateRequiredPopupOpensTheMarket() {
        server.setLaunchingStatus(LaunchingStatus.REQUIRE_UPDATE, "New version");
        initialize(configuration().enablePopup(true));
        AlertDialog popup = latestDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button starts the store page for a result, so the activity is called back
        // when the user returns.
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, market.intent.getAction());
        assertEquals("market://details?id=com.pridalio.gamebase.sample", market.intent.getDataString());
        // A canceled result still brings the popup back.
        shadowOf(activity).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(popup, latestDialog());
    }

    @Test
    public void noticeHoldsInitializeUntilClosedAndShowsOnce() {
        server.setNotice(true);
        Result<LaunchingInfo> first = new Result<>();
        Gamebase.initialize(activity, configuration().build(), first);
        // Waits for the dialog titled Notice; the initialize callback must not have come yet.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Notice".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertFalse(first.done);

        // Closing the notice with its negative button releases the initialize callback that was
        // held back.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(await(first).require().hasNoticeInfo());
        // A second initialize in the same test must report no notice info.
        assertFalse(initialize().hasNoticeInfo());
    }

    /** The debug mode sets the logger level while the stand-in's log policy is "SDK". */
    @Test
    public void debugModeSetsTheLogLevel() {
        initialize();
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        Logger.d("LaunchingTest", "shown");
        Gamebase.setDebugMode(false);
        Logger.d("LaunchingTest", "hidden");

        // Only the line logged while debug mode was on is kept for this tag, at DEBUG level.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LaunchingTest");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

    /**
     * Idles once before polling, so a dialog posted to the main looper is shown before the check.
     */
    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
