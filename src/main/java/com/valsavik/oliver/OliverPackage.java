/*
 * Registers one native module, StreamManager, and two view managers with React Native, building a
 * new instance of each on every call.
 */
package com.valsavik.oliver;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.valsavik.oliver.views.PlayerManager;
import com.valsavik.oliver.views.StreamManager;
import com.valsavik.oliver.views.StreamerViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the host the "RKStreamManager" module and the "RCTStreamer" and "RCTLive" views.
 */
public class OliverPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new StreamManager(reactContext));
    }

    @Override
    public List<SimpleViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Host takes index 0 as the streamer manager and index 1 as the player manager, so this
        // order must stay.
        return Arrays.<SimpleViewManager>asList(new StreamerViewManager(), new PlayerManager());
    }
}
