package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * J1-J4, J25: initialize against the game-server stand-in, launching status popups, polling, languages.
 */
public class LaunchingTest extends GamebaseTestCase {
    private static final String MAINTENANCE_EN = "Under maintenance";
    private static final String MAINTENANCE_KO = "점검 중";

    @After
    public void restoreServer() {
        server.setLaunchingStatus(200, "IN_SERVICE");
        server.setNotice(false);
        Gamebase.setDebugMode(false);
    }

    @Test
    public void initializeAnswersTheStandInsLaunchingInfo() {
        LaunchingInfo info = initialize();

        assertEquals(200, info.getStatus().getCode());
        assertEquals("REAL", info.getAppTypeCode());
        assertTrue(info.getIdpInfo().containsKey("guest") && info.getIdpInfo().containsKey("google"));
        assertEquals("1010", info.getIapId("GG"));
        assertEquals("push-app-key", info.getAppKey(LaunchingInfo.TCPRODUCT_TYPE_PUSH));
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertFalse(Gamebase.isSandbox());
    }

    @Test
    public void maintenanceShowsThePopupAndRefusesLogin() {
        server.setLaunchingStatus(303, "Back in an hour");
        assertEquals(303, initialize(configuration().enablePopup(true)).getStatus().getCode());

        ShadowAlertDialog popup = shadowOf(latestDialog());
        assertEquals(MAINTENANCE_EN, popup.getTitle().toString());
        assertEquals("Back in an hour", popup.getMessage().toString());

        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login);
        assertEquals(3701, await(login).error.getCode());
    }

    /** J4 and J25: the configured language survives launching; the detail page's result reopens the popup in the new one. */
    @Test
    public void maintenancePopupFollowsTheDisplayLanguage() {
        server.setLaunchingStatus(304, "All services down");
        initialize(configuration().enablePopup(true).setDisplayLanguageCode("ko"));
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        AlertDialog popup = latestDialog();
        assertEquals(MAINTENANCE_KO, shadowOf(popup).getTitle().toString());

        Gamebase.setDisplayLanguageCode("en");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(38292, page.requestCode);

        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        AlertDialog reopened = latestDialog();
        assertNotSame(popup, reopened);
        assertEquals(MAINTENANCE_EN, shadowOf(reopened).getTitle().toString());
    }

    @Test
    public void noticeHoldsInitializeUntilClosedAndShowsOnce() {
        server.setNotice(true);
        Result<LaunchingInfo> first = new Result<>();
        Gamebase.initialize(activity, configuration().build(), first);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Notice".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertFalse(first.done);

        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(await(first).require().hasNoticeInfo());
        assertFalse(initialize().hasNoticeInfo());
    }

    @Test
    public void schedulerPicksUpAStatusChange() {
        initialize();
        List<Integer> updates = new CopyOnWriteArrayList<>();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        LaunchingManager manager = new LaunchingManager(executor, 200, 30000,
                status -> updates.add(status.getCode()), info -> { });
        Result<LaunchingInfo> first = new Result<>();
        manager.start(first);
        await(first).require();

        server.setLaunchingStatus(303, "Maintenance");
        idleUntil(() -> updates.contains(303) && manager.getLaunchingInfo().getStatus().getCode() == 303);
        manager.stop();
        executor.shutdown();
    }

    /** J3: the debug mode sets the logger level while the stand-in's log policy is "SDK". */
    @Test
    public void debugModeSetsTheLogLevel() {
        initialize();
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        Logger.d("LaunchingTest", "shown");
        Gamebase.setDebugMode(false);
        Logger.d("LaunchingTest", "hidden");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LaunchingTest");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
