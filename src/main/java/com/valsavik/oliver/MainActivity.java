/*
 * Hands each permission result to every added delegate in the order they were added, without
 * looking at the request code, so each delegate must ignore codes it did not ask for.
 */
package com.valsavik.oliver;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's activity. Permission results go on to every delegate that StreamManager added.
 */
public class MainActivity extends Activity implements IRequestPermissionActivity {
    private List<IRequestPermissionCallback> mRequestPermissionDelegates = new ArrayList<>();

    @Override
    public void addRequestPermissionDelegate(IRequestPermissionCallback delegate) {
        // A delegate added twice is kept once, so it still gets each result only once.
        if (!mRequestPermissionDelegates.contains(delegate)) {
            mRequestPermissionDelegates.add(delegate);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IRequestPermissionCallback delegate : mRequestPermissionDelegates) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
