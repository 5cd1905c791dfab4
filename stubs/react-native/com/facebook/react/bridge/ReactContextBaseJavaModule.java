// Stand-in for React Native's ReactContextBaseJavaModule (the host that loads this code), not the real library.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public Map<String, Object> getConstants() {
        return null;
    }
}
