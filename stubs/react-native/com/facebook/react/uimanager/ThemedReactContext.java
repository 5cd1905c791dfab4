// Stand-in for React Native's ThemedReactContext (the host that loads this code), not the real library:
// it wraps the activity, and its current activity and JS modules are the application context's.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext mReactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        mReactApplicationContext = reactApplicationContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }

    @Override
    public <T> T getJSModule(Class<T> jsInterface) {
        return mReactApplicationContext.getJSModule(jsInterface);
    }
}
