/*
 * Tests Gamebase.Push with the FCM sender id set: registering and querying a user's push settings,
 * refusal after logout, and a delivered message. PushServiceStandIn.send pushes a payload to the
 * logged-in user. The test reads the notification it produced from the NotificationManager shadow,
 * then fires the notification's tap intent to check that the open is reported back.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.pushsdk.PushServiceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/**
 * Gamebase.Push with the FCM adapter on the push-service stand-in.
 */
public class PushTest extends GamebaseTestCase {
    private static final String PUSH_APP_KEY = "push-app-key";

    private void initializeWithSenderId() {
        // Every test here initializes through this helper, so registration runs with a sender id.
        initialize(configuration().setFCMSenderId("standin-sender"));
    }

    /**
     * require fails the test at once if the registration answers with an error.
     */
    private void register(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        Result<Void> result = new Result<>();
        Gamebase.Push.registerPush(activity, new PushConfiguration(pushEnabled, adAgreement, adAgreementNight), result);
        await(result).require();
    }

    @Test
    public void registeredConfigurationIsQueriedForTheUser() {
        initializeWithSenderId();
        login("guest");
        // The three flags are not all the same, so the query at 229 would show a swapped or
        // dropped field.
        register(true, false, true);

        Result<PushConfiguration> query = new Result<>();
        Gamebase.Push.queryPush(activity, query);
        PushConfiguration configuration = await(query).require();
        assertTrue(configuration.pushEnabled);
        assertFalse(configuration.adAgreement);
        assertTrue(configuration.adAgreementNight);
    }

    @Test
    public void registerAfterLogoutAnswersNotLoggedIn() {
        initializeWithSenderId();
        login("guest");
        Result<Void> logout = new Result<>();
        Gamebase.logout(activity, logout);
        await(logout).require();

        Result<Void> register = new Result<>();
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), register);
        // Code 2 is the not-logged-in answer, the same one purchase requests give before login.
        assertEquals(2, await(register).error.getCode());
    }

    @Test
    public void deliveredMessageIsShownAsOneNotification() {
        initializeWithSenderId();
        login("guest");
        register(true, false, false);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications posted earlier in the test, so the count at 262 covers only the
        // message sent below.
        manager.cancelAll();

        Map<String, String> payload = Map.of(PushBuilder.KEY_TITLE, "Event", PushBuilder.KEY_PUSH_BODY, "Double gems today",
                PushBuilder.KEY_FOREGROUND, "true");
        assertEquals(1, PushServiceStandIn.send(activity, PUSH_APP_KEY, Gamebase.getUserID(), payload));
        // The notification is posted after send returns, so the test idles until one shows up.
        idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(PushBuilder.CHANNEL_ID, notification.getChannelId());
        // contentView is a RemoteViews; applying it into a FrameLayout inflates the layout so that
        // the title and text views can be found by id.
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("Event", ((TextView) view.findViewById(com.pridalio.android.gamebase.base.R.id.notification_title)).getText().toString());
        assertEquals("Double gems today", ((TextView) view.findViewById(com.pridalio.android.gamebase.base.R.id.notification_text)).getText().toString());

        // The plain start recorded no open; a tap starts the game's activity with the message, which reports it.
        assertTrue(PushServiceStandIn.openedBy(Gamebase.getUserID()).isEmpty());
        // The intent saved in the PendingIntent is what a tap would start; building
        // GamebaseMainActivity from it plays out the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(GamebaseMainActivity.class, tap).setup();
        // After the tap the opened list holds just the message id carried in the tap intent.
        assertEquals(List.of(tap.getStringExtra(PushServiceStandIn.KEY_MESSAGE_ID)),
                PushServiceStandIn.openedBy(Gamebase.getUserID()));
    }
}
