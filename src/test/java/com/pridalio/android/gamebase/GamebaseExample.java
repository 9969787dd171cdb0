package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;

/**
 * The start (run with {@code mvn -B -q test -Dtest=GamebaseExample [-Didp=google]}): does the host's part under
 * Robolectric. The harness starts the game-server stand-in and launches the Unity game's activity; this initializes
 * Gamebase, logs in with the IdP given by -Didp= (default guest) and prints what came back.
 */
public class GamebaseExample extends GamebaseTestCase {
    @Test
    public void start() {
        String idp = System.getProperty("idp", "");
        idp = idp.isEmpty() ? "guest" : idp;

        Result<LaunchingInfo> launching = new Result<>();
        Gamebase.initialize(activity, configuration().build(), launching);
        await(launching);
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
        await(login);
        print("login(" + idp + ")", login.error);
        System.out.println("user id: " + Gamebase.getUserID());
    }

    private static void print(String call, GamebaseException error) {
        System.out.println(call + ": " + (error == null ? "ok" : "error " + error.getCode() + " " + error));
    }
}
