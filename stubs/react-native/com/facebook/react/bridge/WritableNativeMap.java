// Stand-in for React Native's WritableNativeMap (the host that loads this code), not the real library:
// a plain map that the host reads as it is.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        put(key, value);
    }
}
