/*
 * Exposes a React Native module that reports camera capabilities as constants and asks the user
 * for camera and microphone permissions, answering through a promise. The constructor reads the
 * device features once, and getConstants passes them to JavaScript along with whether the OS is at
 * least Jelly Bean MR2. requestPermission resolves at once when both permissions are already held.
 * Otherwise it stores the promise under a fresh request code, registers itself with the current
 * activity and starts the system request. onRequestPermissionsResult later finds that promise by
 * the same code, removes it and resolves it with the outcome.
 */
package com.valsavik.oliver.views;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.valsavik.oliver.IRequestPermissionActivity;
import com.valsavik.oliver.IRequestPermissionCallback;
import com.valsavik.oliver.utils.Random;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StreamManager extends ReactContextBaseJavaModule implements IRequestPermissionCallback {
    /**
     * True when the OS is at API 18 (Jelly Bean MR2) or later, computed once per process in the
     * static block below.
     */
    private static final boolean sHasHardwareAcceleratedVideoEncoding;
    private static final Map<String, Object> sGranted;
    static {
        sHasHardwareAcceleratedVideoEncoding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        sGranted = MapBuilder.<String, Object>of("success", true);
    }

    private ReactApplicationContext mContext;
    private boolean mCanAutoFocus;
    private boolean mHasFlash;
    private boolean mHasFrontCamera;

    /**
     * Pending permission promises keyed by request code; an entry lives from requestPermission
     * until the result with the same code arrives.
     */
    private SparseArray<Promise> mRequestPermissionPromises = new SparseArray<>();

    public StreamManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Feature flags are read once here, so getConstants reports the same values for the whole
        // life of this module.
        mCanAutoFocus = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        mHasFlash = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mHasFrontCamera = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    @Override
    public String getName() {
        return "RKStreamManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.<String, Object>of("canAutoFocus", mCanAutoFocus,
                "hasHardwareAcceleratedVideoEncoding", sHasHardwareAcceleratedVideoEncoding,
                "hasFlash", mHasFlash,
                "hasFrontCamera", mHasFrontCamera);
    }

    @ReactMethod
    public void requestPermission(final Promise promise) {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };

        // Only permissions not yet granted are collected, so the system dialog never asks again
        // for one already allowed; when the list is empty the promise resolves with success true
        // and no activity is needed.
        List<String> unauthorized = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(mContext, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                unauthorized.add(permission);
            }
        }
        if (unauthorized.size() == 0) {
            WritableNativeMap result = new WritableNativeMap();
            result.putBoolean("success", true);
            promise.resolve(result);
            return;
        }

        // The request needs an activity that can forward permission results to this module;
        // without one the promise is rejected rather than left pending forever.
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            promise.reject(new Throwable("cannot get current activity"));
            return;
        }
        if (!(activity instanceof IRequestPermissionActivity)) {
            promise.reject(new Throwable("current activity is not an instance of IRequestPermissionActivity"));
            return;
        }

        // put promise into promises and get an unique requestCode for it then request permission.
        int requestCode;
        // Retrying until the code is unused keeps overlapping requests apart, since put on an
        // existing key would replace the earlier promise and it would never settle.
        do {
            requestCode = Random.nextInt();
        } while (mRequestPermissionPromises.indexOfKey(requestCode) != -1);
        mRequestPermissionPromises.put(requestCode, promise);

        IRequestPermissionActivity permissionActivity = (IRequestPermissionActivity) activity;
        // Registering as a delegate before the request starts lets the activity route the result
        // back to onRequestPermissionsResult.
        permissionActivity.addRequestPermissionDelegate(this);
        ActivityCompat.requestPermissions(activity, unauthorized.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WritableNativeMap result = new WritableNativeMap();
        // Codes not in the map come from other requests or were already answered, so they are
        // ignored.
        final Promise promise = mRequestPermissionPromises.get(requestCode);
        if (promise == null) {
            return;
        }
        // Removing the entry first means a repeated result for the same code finds nothing and is
        // ignored.
        mRequestPermissionPromises.remove(requestCode);
        final WritableNativeArray deniedPermissions = new WritableNativeArray();
        // grantResults is read in step with permissions; for example permissions CAMERA and
        // RECORD_AUDIO with results granted and denied give deniedPermissions holding only
        // RECORD_AUDIO.
        int i = 0;
        for (String permission : permissions) {
            if (grantResults[i++] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.pushString(permission);
            }
        }

        // Denial still resolves rather than rejects, with success false and the denied names, so a
        // rejected promise means only that the activity was unusable.
        if (deniedPermissions.size() == 0) {
            result.putBoolean("success", true);
        } else {
            result.putBoolean("success", false);
            result.putArray("deniedPermissions", deniedPermissions);
        }
        promise.resolve(result);
    }
}
