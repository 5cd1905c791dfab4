/*
 * Checks, through a Host, the names, command ids and direct event names that the package's module
 * and two view managers expose to JS.
 */
package com.valsavik.oliver;

import com.facebook.react.common.MapBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OliverPackageTest {
    @Test
    public void packageRegistersTheModuleAndBothViews() {
        Host host = Host.recording(new ArrayList<String>());
        assertEquals("RKStreamManager", host.module.getName());
        assertEquals("RCTStreamer", host.streamerManager.getName());
        // These ids are the numbers JS passes to receiveCommand, so each name and id pair is
        // pinned; map equality ignores entry order.
        assertEquals(MapBuilder.of("destroy", 0, "captureImage", 13, "startPublish", 10, "stopPublish", 11,
                "switchCamera", 14, "toggleFlash", 16, "toggleBeauty", 15, "mute", 17), host.streamerManager.getCommandsMap());
        // Only the event names are compared, as a set of keys, not the constants registered under
        // them.
        assertEquals(new HashSet<>(Arrays.asList("onStateChange", "onStreamEvent", "onError", "onStreamInfo",
                "onPublishUrlExpired", "onImageCaptured")), host.streamerManager.getExportedCustomDirectEventTypeConstants().keySet());
        assertEquals("RCTLive", host.playerManager.getName());
        // The player's ids are pinned the same way, with play, pause and seek numbered 20 to 22.
        assertEquals(MapBuilder.of("destroy", 0, "setUrl", 10, "seek", 22, "play", 20, "pause", 21),
                host.playerManager.getCommandsMap());
        assertEquals(new HashSet<>(Arrays.asList("onTimeUpdate", "onLoadMetadata", "onLoadStart", "onPlay", "onPause",
                "onPlaying", "onProgress", "onLoaded")), host.playerManager.getExportedCustomDirectEventTypeConstants().keySet());
    }
}
