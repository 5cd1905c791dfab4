// Stand-in for React Native's WritableMap (the host that loads this code), not the real library.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putArray(String key, ReadableArray value);
}
