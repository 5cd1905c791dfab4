package com.valsavik.oliver;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.valsavik.oliver.views.StreamManager;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * React Native's part, as the host does it: the activity, the contexts with the JS event emitter,
 * and the module and view managers that OliverPackage gives.
 */
public class Host {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    public final StreamManager module;
    public final SimpleViewManager streamerManager;
    public final SimpleViewManager playerManager;
    private int mNextTag = 1;

    public Host(final RCTEventEmitter emitter) {
        reactContext.onHostResume(activity);
        reactContext.initializeWithInstance(new CatalystInstance() {
            @Override
            public <T> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(emitter);
            }
        });
        OliverPackage oliverPackage = new OliverPackage();
        module = (StreamManager) oliverPackage.createNativeModules(reactContext).get(0);
        List<SimpleViewManager> managers = oliverPackage.createViewManagers(reactContext);
        streamerManager = managers.get(0);
        playerManager = managers.get(1);
    }

    /** A host whose emitter adds each event to events as "name map", the map's keys in order. */
    public static Host recording(final List<String> events) {
        return new Host(new RCTEventEmitter() {
            @Override
            @SuppressWarnings("unchecked")
            public void receiveEvent(int targetTag, String eventName, WritableMap event) {
                events.add(eventName + " " + (event == null ? null : new TreeMap<>((Map<String, Object>) event)));
            }
        });
    }

    /** Creates a view with the next tag and adds it to the activity's window. */
    @SuppressWarnings("unchecked")
    public <T extends View> T create(SimpleViewManager manager) {
        T view = (T) manager.createView(new ThemedReactContext(reactContext, activity));
        view.setId(mNextTag++);
        activity.addContentView(view, new ViewGroup.LayoutParams(640, 480));
        return view;
    }

    @SuppressWarnings("unchecked")
    public void command(SimpleViewManager manager, View view, String name, Object... args) {
        WritableNativeArray array = new WritableNativeArray();
        array.addAll(Arrays.asList(args));
        manager.receiveCommand(view, (Integer) manager.getCommandsMap().get(name), array);
    }
}
