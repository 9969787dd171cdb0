package com.pridalio.android.gamebase;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (run with {@code mvn -B -q test -Dtest=GamebaseExample [-Didp=google]}): does the host's part under
 * Robolectric. Starts the game-server stand-in, launches the Unity game's activity, initializes Gamebase, logs in
 * with the IdP given by -Didp= (default guest) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseExample {
    private static final long TIMEOUT_MILLIS = 30000;

    @Test
    public void start() throws Exception {
        String idp = System.getProperty("idp", "");
        idp = idp.isEmpty() ? "guest" : idp;

        GameServerStandIn server = new GameServerStandIn();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
            GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("standin-app", "1.0.0")
                    .setZoneType("real")
                    .build();

            Result<LaunchingInfo> launching = new Result<>();
            Gamebase.initialize(activity, configuration, launching);
            await(activity, launching);
            print("initialize", launching.error);
            if (launching.data != null) {
                System.out.println("launching status: " + launching.data.getStatus().getCode()
                        + " (" + launching.data.getStatus().getMessage() + ")");
            }
            if (launching.error != null) {
                return;
            }

            Result<AuthToken> login = new Result<>();
            Gamebase.login(activity, idp, login);
            await(activity, login);
            print("login(" + idp + ")", login.error);
            System.out.println("user id: " + Gamebase.getUserID());
        } finally {
            server.stop();
        }
    }

    private static void print(String call, GamebaseException error) {
        System.out.println(call + ": " + (error == null ? "ok" : "error " + error.getCode() + " " + error));
    }

    /** Idles the main looper until the callback came, standing in for Android in the sign-in round trip. */
    private static void await(Activity activity, Result<?> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!result.done) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No answer within " + TIMEOUT_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity host = shadowOf(activity);
            ShadowActivity.IntentForResult started = host.peekNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null
                    && SignInStandInActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                host.getNextStartedActivityForResult();
                Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, started.intent).create().get();
                Intent data = shadowOf(signIn).getResultIntent();
                host.receiveResult(started.intent, shadowOf(signIn).getResultCode(), data);
            }
            Thread.sleep(20);
        }
    }

    private static final class Result<T> implements GamebaseDataCallback<T> {
        volatile boolean done;
        T data;
        GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException error) {
            this.data = data;
            this.error = error;
            done = true;
        }
    }
}
