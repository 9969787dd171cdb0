/*
 * Tests the permission path of Gamebase.Util: checkPermissions reads the app's grant state, and
 * requestPermissions starts GetPermissionsActivity, which asks the system and reports back through
 * a RequestPermissionCallback. The test builds that activity from the intent the host started. It
 * then answers its permission request with a grant or a denial, idles the main looper, and checks
 * the callback and that the activity finished.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

/**
 * Permission check and request through Gamebase.Util and GetPermissionsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final List<String> PERMISSIONS = Collections.singletonList(CAMERA);

    private Activity host;
    private boolean succeeded;
    /**
     * Written by the callback below; JUnit makes a new test instance for each test, so both start
     * as false and null.
     */
    private GamebaseException error;

    private final PermissionsUtil.RequestPermissionCallback callback = new PermissionsUtil.RequestPermissionCallback() {
        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onError(GamebaseException gamebaseException) {
            error = gamebaseException;
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA starts out denied, so checkPermissions at 506 is false and the request really
        // asks.
        shadowOf(host.getApplication()).denyPermissions(CAMERA);
    }

    @Test
    public void grantedRequestSucceeds() {
        assertFalse(Gamebase.Util.checkPermissions(host, PERMISSIONS));

        GetPermissionsActivity activity = startRequest();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is set before the result is delivered because checkPermissions at 518 reads
        // the application's grant state, not the result array.
        shadowOf(host.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs work posted to the main looper, so the callback has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(succeeded);
        assertNull(error);
        assertTrue(activity.isFinishing());
        assertTrue(Gamebase.Util.checkPermissions(host, PERMISSIONS));
    }

    @Test
    public void deniedRequestFailsWithCode5() {
        GetPermissionsActivity activity = startRequest();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(succeeded);
        // A denial answers onError with code 5 and never calls onSuccess.
        assertEquals(5, error.getCode());
        assertTrue(activity.isFinishing());
    }

    /** Requests CAMERA and starts the GetPermissionsActivity that the request launched. */
    private GetPermissionsActivity startRequest() {
        Gamebase.Util.requestPermissions(host, PERMISSIONS, callback);

        // The request runs in a separate activity started from the host, not in the host itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), intent.getComponent().getClassName());

        GetPermissionsActivity activity = Robolectric.buildActivity(GetPermissionsActivity.class, intent).setup().get();
        // On setup the activity asks for exactly the permissions passed in, here only CAMERA.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }
}
