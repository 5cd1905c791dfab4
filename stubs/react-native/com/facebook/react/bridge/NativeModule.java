// Stand-in for React Native's NativeModule (the host that loads this code), not the real library.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
