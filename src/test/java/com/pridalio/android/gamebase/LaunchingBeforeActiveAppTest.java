/*
 * Checks that initialize, called from a plain Activity before anything has run activeApp, fails at
 * once with error code 32 and leaves Gamebase uninitialized.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The error path of initialize, in its own JVM so that activeApp has never run: initialize answers error 32.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchingBeforeActiveAppTest {
    @Test
    public void initializeBeforeActiveAppFailsWith32() {
        // A bare Activity rather than GamebaseMainActivity, so nothing calls activeApp.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseException[] error = new GamebaseException[1];
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("standin-app", "1.0.0").build(),
                (LaunchingInfo data, GamebaseException exception) -> error[0] = exception);

        // Read straight after the call with no idling, so the error callback must run
        // synchronously.
        assertEquals(32, error[0].getCode());
        assertFalse(Gamebase.isInitialized());
    }
}
