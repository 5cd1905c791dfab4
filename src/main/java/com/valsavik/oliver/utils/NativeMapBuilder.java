package com.valsavik.oliver.utils;

import com.facebook.react.bridge.WritableNativeMap;

/**
 * Builds a WritableNativeMap from alternating keys and values; a value is a Boolean, an Integer or
 * a String.
 */
public class NativeMapBuilder {
    public static WritableNativeMap of(Object... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                map.putString(key, (String) value);
            }
        }
        return map;
    }
}
