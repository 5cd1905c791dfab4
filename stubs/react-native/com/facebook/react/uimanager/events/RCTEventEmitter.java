// Stand-in for React Native's RCTEventEmitter (the host that loads this code), not the real library.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
