/*
 * Registers a React Native view that wraps a PLStreamerView for live streaming and lets JavaScript
 * drive it through numbered commands. createViewInstance initializes the streaming SDK environment
 * before building the first view. getCommandsMap publishes command names with the numbers that
 * receiveCommand switches on, so the two must stay in step, and an unknown number throws. Six
 * direct events are exported, each registered under its own name.
 */
package com.valsavik.oliver.views;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingEnv;

import java.util.Map;

public class StreamerViewManager extends SimpleViewManager<PLStreamerView> {
    /**
     * Guards StreamingEnv.init so it runs only for the first view this manager creates.
     */
    private boolean initialized = false;

    public String getName() {
        return "RCTStreamer";
    }

    protected PLStreamerView createViewInstance(ThemedReactContext context) {
        if (!this.initialized) {
            StreamingEnv.init(context);
            this.initialized = true;
        }
        return new PLStreamerView(context);
    }

    public Map<String, Integer> getCommandsMap() {
        // Each number here must match a case in receiveCommand; mute is added to the map after the
        // seven initial pairs.
        Map<String, Integer> map = MapBuilder.of("destroy", 0, "captureImage", 13, "startPublish", 10, "stopPublish", 11, "switchCamera", 14, "toggleFlash", 16, "toggleBeauty", 15);
        map.put("mute", 17);
        return map;
    }

    public void receiveCommand(PLStreamerView streamer, int command, ReadableArray args) {
        switch(command) {
            case 0:
                streamer.release();
                break;
            case 10:
                String url = args.getString(0);
                // With only a URL, expireAt is now plus 180000 ms (3 minutes). A second argument
                // is epoch milliseconds, which JS numbers carry as a double.
                long expireAt = args.size() < 2 ? System.currentTimeMillis() + 180000L : (long)args.getDouble(1);
                streamer.startPublish(url, expireAt);
                break;
            case 11:
                streamer.stopPublish();
                break;
            case 13:
                streamer.captureImage();
                break;
            case 14:
                // A facing name is matched case-insensitively, so "FRONT" selects the front
                // camera; any other string, or no argument, falls back to the no-argument
                // switchCamera. The inner cases return instead of break, which ends receiveCommand
                // the same way.
                if (args.size() > 0) {
                    switch(args.getString(0).toLowerCase()) {
                        case "front":
                            streamer.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
                            return;
                        case "3rd":
                            streamer.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD);
                            return;
                        case "back":
                            streamer.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
                            return;
                        default:
                            streamer.switchCamera();
                            return;
                    }
                } else {
                    streamer.switchCamera();
                    break;
                }
            case 15:
                // Beauty takes an explicit value only when exactly one argument is given; any
                // other count calls the no-argument form.
                if (args.size() == 1) {
                    streamer.beauty(args.getBoolean(0));
                } else {
                    streamer.beauty();
                }
                break;
            case 16:
                // With at least one argument the first boolean sets flash; otherwise the
                // no-argument form is called. Mute below follows the same rule.
                if (args.size() > 0) {
                    streamer.flash(args.getBoolean(0));
                } else {
                    streamer.flash();
                }
                break;
            case 17:
                if (args.size() > 0) {
                    streamer.mute(args.getBoolean(0));
                } else {
                    streamer.mute();
                }
                break;
            default:
                // A number with no case, such as 12, fails loudly instead of being silently
                // ignored.
                throw new RuntimeException(String.format("unrecognized command %d", command));
        }
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event name maps to itself as registrationName, so a JS prop such as onStreamInfo
        // receives the event of the same name.
        return MapBuilder.of("onStateChange", MapBuilder.of("registrationName", "onStateChange"), "onStreamEvent", MapBuilder.of("registrationName", "onStreamEvent"), "onError", MapBuilder.of("registrationName", "onError"), "onStreamInfo", MapBuilder.of("registrationName", "onStreamInfo"), "onPublishUrlExpired", MapBuilder.of("registrationName", "onPublishUrlExpired"), "onImageCaptured", MapBuilder.of("registrationName", "onImageCaptured"));
    }

    /**
     * Only defers to SimpleViewManager; releasing the streamer is left to command 0.
     */
    public void onDropViewInstance(PLStreamerView streamer) {
        super.onDropViewInstance(streamer);
    }
}
