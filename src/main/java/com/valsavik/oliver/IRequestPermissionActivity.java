package com.valsavik.oliver;

/**
 * An activity that hands its permission results on to the delegates added here.
 */
public interface IRequestPermissionActivity {
    void addRequestPermissionDelegate(IRequestPermissionCallback delegate);
}
