/*
 * Drives Gamebase analytics, heartbeat bans, server-push kickouts and observer delivery end to end
 * against the in-process game server that GamebaseTestCase starts, then checks what the server
 * recorded or what listeners received. The analytics tests find server records by API id and by
 * the characterId in each payload, and awaitRecord polls for them while the main looper idles.
 * runPeriodicTasks forces periodic work: it takes the repeating tasks off Gamebase's scheduler and
 * runs each one once, so a ban or a launching change is picked up without waiting a real period.
 * Alert activities are found among the started intents, built with Robolectric and closed through
 * their dialog's positive button. Observers and push listeners are removed in finally blocks, so a
 * failed assertion still unregisters them.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Analytics (Java and Unity), heartbeat ban, server push kickout and observers, on the game-server stand-in.
 */
public class EventsTest extends GamebaseTestCase {
    /**
     * Class name passed to UnityMessageReceiver.initialize before any analytics message is sent
     * through the receiver.
     */
    private static final String ANALYTICS_PLUGIN = "com.pridalio.android.gamebase.unityplugin.GamebaseAnalyticsPlugin";

    /**
     * Copy-on-write so that a callback can append to the list while a polling condition reads it.
     */
    private final List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
    /**
     * Kept in one field because each evaluation of a method reference makes a new object, and
     * removeObserver needs the same instance that addObserver got.
     */
    private final Observer observer = observed::add;

    /**
     * Sets game user data and traces a level-up through the Java API. It then checks the two
     * records the server stored: the login record has the logged-in user's id in its parameters,
     * and level 3 and IdP code guest in its payload. The levelUp record has level 4 and the exact
     * levelUpTime.
     */
    @Test
    public void gameUserDataAndLevelUpReachTheServer() {
        initialize();
        String userId = login("guest").getUserId();

        GameUserData user = new GameUserData(3);
        user.characterId = "java-hero";
        Gamebase.Analytics.setGameUserData(user);
        LevelUpData levelUp = new LevelUpData(4);
        // A fixed epoch-millisecond value, compared below as a long to show that the time passes
        // through unchanged.
        levelUp.levelUpTime = 1700000000000L;
        levelUp.characterId = "java-hero";
        Gamebase.Analytics.traceLevelUp(levelUp);

        // setGameUserData is found under the server's login API id, matched by the characterId set
        // above.
        JsonObject login = awaitRecord("login", "java-hero");
        assertEquals(userId, login.getAsJsonObject("parameters").get("userId").getAsString());
        assertEquals(3, login.getAsJsonObject("payload").get("userLevel").getAsInt());
        assertEquals("guest", login.getAsJsonObject("payload").get("idPCode").getAsString());
        JsonObject level = awaitRecord("levelUp", "java-hero");
        assertEquals(4, level.getAsJsonObject("payload").get("userLevel").getAsInt());
        assertEquals(1700000000000L, level.getAsJsonObject("payload").get("levelUpTime").getAsLong());
    }

    /**
     * Sends the same two calls as JSON messages. Each message's jsonData is itself a JSON string,
     * which is why it is escaped twice, and the stored records must carry its values: levels 7 and
     * 8, channel ch-u and levelUpTime 42.
     */
    @Test
    public void unityMessagesReachTheSameRequests() {
        initialize();
        login("guest");

        UnityMessageReceiver.initialize(ANALYTICS_PLUGIN);
        UnityMessageReceiver.getAsync("{\"scheme\":\"gamebase://setGameUserData\",\"jsonData\":"
                + "\"{\\\"userLevel\\\":7,\\\"channelId\\\":\\\"ch-u\\\",\\\"characterId\\\":\\\"unity-hero\\\"}\"}");
        UnityMessageReceiver.getAsync("{\"scheme\":\"gamebase://traceLevelUp\",\"jsonData\":"
                + "\"{\\\"userLevel\\\":8,\\\"levelUpTime\\\":42,\\\"characterId\\\":\\\"unity-hero\\\"}\"}");

        JsonObject login = awaitRecord("login", "unity-hero");
        assertEquals(7, login.getAsJsonObject("payload").get("userLevel").getAsInt());
        assertEquals("ch-u", login.getAsJsonObject("payload").get("channelId").getAsString());
        JsonObject level = awaitRecord("levelUp", "unity-hero");
        assertEquals(8, level.getAsJsonObject("payload").get("userLevel").getAsInt());
        assertEquals(42, level.getAsJsonObject("payload").get("levelUpTime").getAsLong());
    }

    /**
     * Analytics calls made after logout must never reach the server, even once a member logs back
     * in. Only the call made after the new login is recorded.
     */
    @Test
    public void nothingIsSentWhileLoggedOut() {
        initialize();
        login("guest");
        Result<Void> logout = new Result<>();
        Gamebase.logout(activity, logout);
        // require fails the test if logout answered with an error, so the calls below surely run
        // while logged out.
        await(logout).require();

        GameUserData early = new GameUserData(1);
        early.characterId = "logged-out";
        Gamebase.Analytics.setGameUserData(early);
        LevelUpData earlyLevel = new LevelUpData(2);
        earlyLevel.characterId = "logged-out";
        Gamebase.Analytics.traceLevelUp(earlyLevel);

        login("guest");
        GameUserData later = new GameUserData(1);
        later.characterId = "logged-in";
        Gamebase.Analytics.setGameUserData(later);
        // Requests go out in order on one socket: once the later one is recorded, an earlier one would be too.
        awaitRecord("login", "logged-in");
        // record looks only once and does not wait; the await above is what makes a null here
        // meaningful.
        assertNull(record("login", "logged-out"));
        assertNull(record("levelUp", "logged-out"));
    }

    /**
     * With popups on, a ban that the heartbeat finds first starts HeartbeatAlertActivity, and
     * observers hear of it only after the alert is closed. With popups off they hear of it
     * directly. Both observer messages carry code 7.
     */
    @Test
    public void banDuringHeartbeatShowsTheAlertAndTellsObservers() {
        initialize(configuration().enablePopup(true));
        String userId = login("guest").getUserId();
        Gamebase.addObserver(observer);
        try {
            // A PERMANENT ban with a reason, which the heartbeat run below must find.
            server.ban(userId, "PERMANENT", 0, "cheating");
            // Runs the heartbeat now instead of waiting for its period.
            runPeriodicTasks();

            Intent alert = awaitStartedActivity(HeartbeatAlertActivity.class);
            // Checked as soon as the alert has started: observers must not have been told before
            // it is closed.
            assertTrue(observed.isEmpty());
            closeAlert(Robolectric.buildActivity(HeartbeatAlertActivity.class, alert).setup());
            // The observer call can come after closeAlert returns, so the test polls for it.
            idleUntil(() -> !observed.isEmpty());
            assertEquals("heartbeat", observed.get(0).type);
            assertEquals(7, observed.get(0).code);

            // Popups off: the observers hear it at once and no alert is started.
            initialize();
            // After re-initializing without popups, a second heartbeat run must add exactly one
            // more observer message and start no activity.
            runPeriodicTasks();
            idleUntil(() -> observed.size() == 2);
            assertEquals(7, observed.get(1).code);
            // awaitStartedActivity drained the started-activity queue, so any non-null value here
            // would be an activity started since then.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            Gamebase.removeObserver(observer);
            // The stand-in keeps the ban; a new guest member lets the other tests log in.
            Result<Void> withdraw = new Result<>();
            Gamebase.withdraw(activity, withdraw);
            await(withdraw).require();
        }
    }

    /**
     * The kickout alert shows the en message from the map, and the SDK logs the member out before
     * the alert is closed. Once the alert is closed, push listeners get the push type and its raw
     * data.
     */
    @Test
    public void kickoutLogsOutShowsTheAlertAndReachesTheGame() {
        initialize();
        String userId = login("guest").getUserId();
        List<ServerPushEventMessage> pushes = new CopyOnWriteArrayList<>();
        // Kept in a local so that finally removes the same instance that was added.
        ServerPushEvent event = pushes::add;
        Gamebase.addServerPushEvent(event);
        try {
            // kickout must return a positive result; the map gives the alert's title and message
            // for each language code.
            assertTrue(server.kickout(userId, "appKickout", "{\"reason\":\"test\"}",
                    Map.of("en", Map.of("title", "Bye", "message", "Kicked by the test"))) > 0);

            Intent alert = awaitStartedActivity(KickoutAlertActivity.class);
            assertEquals("Kicked by the test", alert.getStringExtra("alertMessage"));
            idleUntil(() -> Gamebase.getUserID() == null);
            closeAlert(Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup());
            idleUntil(() -> !pushes.isEmpty());
            assertEquals("appKickout", pushes.get(0).type);
            // data arrives as the same JSON string that was sent; it is not parsed.
            assertEquals("{\"reason\":\"test\"}", pushes.get(0).data);
        } finally {
            Gamebase.removeServerPushEvent(event);
        }
    }

    /**
     * A launching status change is seen only when the launching poll runs. The observer message
     * carries type launching, the status as its code and the server's text as its message.
     */
    @Test
    public void launchingStatusChangeFoundByPollingReachesObservers() {
        initialize();
        Gamebase.addObserver(observer);
        try {
            server.setLaunchingStatus(LaunchingStatus.IN_REVIEW, "IN_REVIEW");
            runPeriodicTasks();
            idleUntil(() -> !observed.isEmpty());
            assertEquals("launching", observed.get(0).type);
            assertEquals(LaunchingStatus.IN_REVIEW, observed.get(0).code);
            assertEquals("IN_REVIEW", observed.get(0).message);
        } finally {
            Gamebase.removeObserver(observer);
            // Restores IN_SERVICE for the tests that follow.
            server.setLaunchingStatus(LaunchingStatus.IN_SERVICE, "IN_SERVICE");
        }
    }

    /**
     * setActiveNetwork idles the main looper, which runs the broadcast's handling, so the sizes
     * are checked at once without polling.
     */
    @Test
    public void connectivityChangeReachesObserversUntilRemoved() {
        Gamebase.addObserver(observer);
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, observed.size());
        assertEquals("network", observed.get(0).type);
        // A connected Wi-Fi network is reported as code 1 with message wifi.
        assertEquals(1, observed.get(0).code);
        assertEquals("wifi", observed.get(0).message);

        Gamebase.removeObserver(observer);
        // Once the observer is removed, losing the network must add nothing, so the list stays at
        // one entry.
        setActiveNetwork(null);
        assertEquals(1, observed.size());
    }

    /**
     * Sets the active network on the shadow ConnectivityManager, sends CONNECTIVITY_ACTION, and
     * idles the main looper so the receivers run before this returns.
     */
    private void setActiveNetwork(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As if a period had passed: runs each repeating task (heartbeat, launching poll) of Gamebase's scheduler once. */
    private static void runPeriodicTasks() {
        // The cast lets the test reach the executor's queue and remove.
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) GamebaseCore.getInstance().getScheduledThreadPool();
        // The queue is copied to an array first because tasks are removed from it during the loop.
        for (Runnable task : pool.getQueue().toArray(new Runnable[0])) {
            RunnableScheduledFuture<?> future = (RunnableScheduledFuture<?>) task;
            // A task runs only if remove succeeds, so a task that the pool already took is not run
            // a second time. Running a periodic ScheduledThreadPoolExecutor task puts it back in
            // the queue with its next time, so later calls find it again.
            if (future.isPeriodic() && !future.isCancelled() && pool.remove(task)) {
                future.run();
            }
        }
    }

    /**
     * Each poll drains every started-activity intent and keeps the last one whose component is the
     * given class; all other intents are consumed and dropped. The one-element array lets the
     * lambda hand the result out.
     */
    private Intent awaitStartedActivity(Class<?> type) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the alert's button; the activity finishes and Android destroys it. */
    private static void closeAlert(ActivityController<?> alert) {
        // The alert's dialog has to be the latest one shown. Clicking it and then idling runs its
        // listener, which must finish the activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.get().isFinishing());
        // The controller runs pause, stop and destroy itself, as the system would after finish.
        alert.pause().stop().destroy();
    }

    /**
     * Polls until the record exists, then looks it up again to return it.
     */
    private JsonObject awaitRecord(String apiId, String characterId) {
        idleUntil(() -> record(apiId, characterId) != null);
        return record(apiId, characterId);
    }

    /**
     * Returns the first record for the API id whose payload characterId matches, or null. Each
     * test uses its own characterIds, so records left by earlier tests are never matched.
     */
    private static JsonObject record(String apiId, String characterId) {
        for (JsonObject record : server.records(apiId)) {
            if (characterId.equals(record.getAsJsonObject("payload").get("characterId").getAsString())) {
                return record;
            }
        }
        return null;
    }
}
