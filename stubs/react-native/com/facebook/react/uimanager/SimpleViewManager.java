// Stand-in for React Native's SimpleViewManager (the host that loads this code), not the real library.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class SimpleViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** How the host creates a view. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void onDropViewInstance(T view) {
    }
}
