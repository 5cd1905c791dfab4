// Stand-in for React Native's CatalystInstance (the host that loads this code), not the real library:
// the host hands it to ReactContext.initializeWithInstance to give the JS modules.
package com.facebook.react.bridge;

public interface CatalystInstance {
    <T> T getJSModule(Class<T> jsInterface);
}
