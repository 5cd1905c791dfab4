/*
 * Exposes PLTexturePlayerView to React Native under the name "RCTLive". It maps numbered JS
 * commands onto the view's release, setUrl, play, pause and seek methods, and declares the
 * direct-event names that JS props can register for.
 */
package com.valsavik.oliver.views;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class PlayerManager extends SimpleViewManager<PLTexturePlayerView> {
    @Override
    public String getName() {
        return "RCTLive";
    }

    @Override
    protected PLTexturePlayerView createViewInstance(ThemedReactContext reactContext) {
        return new PLTexturePlayerView(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Command ids: destroy is 0, setUrl is 10, play is 20, pause is 21 and seek is 22.
        // receiveCommand switches on these same numbers.
        return MapBuilder.of(
                "destroy",
                0,
                "setUrl",
                10,
                "seek",
                22,
                "play",
                20,
                "pause",
                21
        );
    }

    @Override
    public void receiveCommand(PLTexturePlayerView root, int commandId, ReadableArray args) {
        // An id not listed in getCommandsMap falls through the switch and is ignored.
        switch (commandId) {
            case 0:
                root.release();
                break;
            case 10:
                // With one argument, the URL autoplays; with two, the second argument is the
                // autoplay flag.
                if (args.size() == 1) {
                    root.setUrl(args.getString(0), true);
                } else {
                    root.setUrl(args.getString(0), args.getBoolean(1));
                }
                break;
            case 20:
                root.play();
                break;
            case 21:
                root.pause();
                break;
            case 22:
                // Seconds become milliseconds and the cast truncates, so 1.5 becomes 1500 and
                // 0.0019 becomes 1.
                root.seekTo((long) (args.getDouble(0) * 1000));
                break;
        }

    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is registered under the same name as its JS prop.
        return MapBuilder.builder()
                .put("onTimeUpdate", MapBuilder.of("registrationName", "onTimeUpdate"))
                .put("onLoadMetadata", MapBuilder.of("registrationName", "onLoadMetadata"))
                .put("onLoadStart", MapBuilder.of("registrationName", "onLoadStart"))
                .put("onPlay", MapBuilder.of("registrationName", "onPlay"))
                .put("onPause", MapBuilder.of("registrationName", "onPause"))
                .put("onPlaying", MapBuilder.of("registrationName", "onPlaying"))
                .put("onProgress", MapBuilder.of("registrationName", "onProgress"))
                .put("onLoaded", MapBuilder.of("registrationName", "onLoaded"))
                .build();
    }
}
