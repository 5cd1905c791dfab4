package com.valsavik.oliver;

/**
 * Receives the result of a permission request that an IRequestPermissionActivity hands on.
 */
public interface IRequestPermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
