// Stand-in for React Native's WritableNativeArray (the host that loads this code), not the real library:
// a plain list that the host reads as it is, and that also carries command arguments.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements ReadableArray {
    public void pushString(String value) {
        add(value);
    }

    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) get(index);
    }

    @Override
    public double getDouble(int index) {
        return (Double) get(index);
    }
}
