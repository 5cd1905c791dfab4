/*
 * Tests how RKStreamManager reports device features and asks for the camera and microphone
 * permissions, settling a promise. Each test delivers the activity's onRequestPermissionsResult by
 * hand, using the code and permissions the Robolectric activity recorded from the request.
 */
package com.valsavik.oliver;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.common.MapBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * JUnit builds a new instance for each test, so each test starts with its own Host, activity
     * and module.
     */
    private Host mHost = Host.recording(new ArrayList<String>());

    /** Keeps what the module settles the promise with. */
    private static class Outcome implements Promise {
        /**
         * Holds the resolved value or the rejection reason; null means the promise is still
         * unsettled, and instanceof Throwable tells a rejection apart.
         */
        Object mValue;

        @Override
        public void resolve(Object value) {
            mValue = value;
        }

        @Override
        public void reject(Throwable reason) {
            mValue = reason;
        }
    }

    private Outcome request() {
        Outcome outcome = new Outcome();
        mHost.module.requestPermission(outcome);
        return outcome;
    }

    @Test
    public void constantsComeFromThePackageManagerFeatures() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // The Host is rebuilt after the feature is set, so the module is created against the
        // changed package manager.
        mHost = Host.recording(new ArrayList<String>());
        assertEquals(MapBuilder.of("canAutoFocus", false, "hasFlash", false, "hasFrontCamera", true,
                "hasHardwareAcceleratedVideoEncoding", true), mHost.module.getConstants());
    }

    @Test
    public void requestPermissionAsksTheActivityAndResolvesWithItsResult() {
        Outcome outcome = request();
        ShadowActivity.PermissionsRequest asked = shadowOf(mHost.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(asked.requestedPermissions));
        // Any code from 0 to 0xffff passes; the test does not fix which one is drawn.
        assertTrue(asked.requestCode >= 0 && asked.requestCode <= 0xffff);
        // Nothing is settled until the activity delivers the result.
        assertNull(outcome.mValue);
        mHost.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED, GRANTED});
        assertEquals(MapBuilder.of("success", true), outcome.mValue);
    }

    @Test
    public void permissionResultsDeniedAndUnknownCode() {
        Outcome outcome = request();
        ShadowActivity.PermissionsRequest asked = shadowOf(mHost.activity).getLastRequestedPermission();
        // A result under another request code is ignored and leaves the promise unsettled.
        mHost.activity.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, new int[]{DENIED, DENIED});
        assertNull(outcome.mValue);
        mHost.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{GRANTED, DENIED});
        // With GRANTED for CAMERA and DENIED for RECORD_AUDIO, only the denied name appears in
        // deniedPermissions, and success is false.
        assertEquals(MapBuilder.of("success", false, "deniedPermissions", Arrays.asList(Manifest.permission.RECORD_AUDIO)),
                outcome.mValue);
    }

    @Test
    public void requestPermissionResolvesAtOnceWhenAllAreGranted() {
        shadowOf(mHost.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertEquals(MapBuilder.of("success", true), request().mValue);
        // When both are already granted, nothing is asked of the activity at all.
        assertNull(shadowOf(mHost.activity).getLastRequestedPermission());
    }

    @Test
    public void requestPermissionRejectsWithoutAPermissionActivity() {
        // First there is no current activity, then one that is a plain Activity and not an
        // IRequestPermissionActivity; both cases reject.
        mHost.reactContext.onHostResume(null);
        assertTrue(request().mValue instanceof Throwable);
        mHost.reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(request().mValue instanceof Throwable);
    }
}
