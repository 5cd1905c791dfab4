// Stand-in for React Native's ReadableArray (the host that loads this code), not the real library.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    boolean getBoolean(int index);

    double getDouble(int index);
}
