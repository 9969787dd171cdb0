package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.gamebase.standin.GameServerStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests: the game-server stand-in runs in-process for the class, each test starts the
 * Unity game's activity (which calls activeApp), and the helpers below call Gamebase as a game does and wait for the
 * answers while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GamebaseTestCase {
    private static final long TIMEOUT_MILLIS = 30000;

    protected static GameServerStandIn server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() {
        server = new GameServerStandIn();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
    }

    protected static GamebaseConfiguration.Builder configuration() {
        return new GamebaseConfiguration.Builder("standin-app", "1.0.0").setZoneType("real").setStoreCode("GG");
    }

    protected LaunchingInfo initialize() {
        return initialize(configuration());
    }

    /** Initializes with the given configuration and fails the test on an error. */
    protected LaunchingInfo initialize(GamebaseConfiguration.Builder builder) {
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, builder.build(), result);
        return await(result).require();
    }

    /** Logs in with the IdP after logging out any member an earlier test left logged in. */
    protected AuthToken login(String providerName) {
        if (Gamebase.isInitialized() && Gamebase.getUserID() != null && !Gamebase.getUserID().isEmpty()) {
            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            await(logout).require();
        }
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, providerName, result);
        return await(result).require();
    }

    /** Idles the main looper until the callback came; answers the Google sign-in stand-in's screen like Android. */
    protected <R extends Result<?>> R await(R result) {
        idleUntil(() -> result.done);
        return result;
    }

    protected void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No answer within " + TIMEOUT_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            answerSignIn();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerSignIn() {
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult started = host.peekNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null
                && SignInStandInActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            host.getNextStartedActivityForResult();
            Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, started.intent).create().get();
            Intent data = shadowOf(signIn).getResultIntent();
            host.receiveResult(started.intent, shadowOf(signIn).getResultCode(), data);
        }
    }

    /** Takes a callback's answer; both callback kinds of the SDK. */
    protected static class Result<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        public volatile boolean done;
        public T data;
        public GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException error) {
            this.data = data;
            this.error = error;
            done = true;
        }

        @Override
        public void onCallback(GamebaseException error) {
            onCallback(null, error);
        }

        public T require() {
            assertNull(String.valueOf(error), error);
            return data;
        }
    }
}
