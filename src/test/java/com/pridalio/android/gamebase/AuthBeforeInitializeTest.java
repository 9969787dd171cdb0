package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Test;

/** In a fresh JVM, with activeApp done but no initialize: a login is refused with error 1. */
public class AuthBeforeInitializeTest extends GamebaseTestCase {

    @Test
    public void loginBeforeInitializeFailsWithNotInitialized() {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login);
        assertTrue(login.done);
        assertEquals(1, login.error.getCode());
    }
}
