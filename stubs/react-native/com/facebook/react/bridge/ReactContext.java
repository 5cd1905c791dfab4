// Stand-in for React Native's ReactContext (the host that loads this code), not the real library.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * onHostResume only stores the activity here; React Native's also notifies lifecycle listeners.
 */
public class ReactContext extends ContextWrapper {
    private CatalystInstance mCatalystInstance;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return mCatalystInstance.getJSModule(jsInterface);
    }
}
