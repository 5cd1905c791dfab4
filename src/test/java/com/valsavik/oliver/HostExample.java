package com.valsavik.oliver;

import android.content.pm.PackageManager;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The README's example, no test: the host drives one RCTStreamer and one RCTLive view through
 * their commands and asks RKStreamManager for the permissions, printing all that reaches JS.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Host host = new Host(new RCTEventEmitter() {
            @Override
            public void receiveEvent(int targetTag, String eventName, WritableMap event) {
                System.out.println("view " + targetTag + " " + eventName + " " + event);
            }
        });

        View streamer = host.create(host.streamerManager);
        host.command(host.streamerManager, streamer, "startPublish", "rtmp://localhost/live/1");
        host.command(host.streamerManager, streamer, "captureImage");
        host.command(host.streamerManager, streamer, "switchCamera", "front");
        host.command(host.streamerManager, streamer, "toggleBeauty");

        View live = host.create(host.playerManager);
        host.command(host.playerManager, live, "setUrl", "rtmp://localhost/live/1");
        host.command(host.playerManager, live, "pause");
        host.command(host.playerManager, live, "seek", 1.5);

        host.module.requestPermission(new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println("requestPermission resolved " + value);
            }

            @Override
            public void reject(Throwable reason) {
                System.out.println("requestPermission rejected " + reason);
            }
        });
        // The user grants what the activity asked for, and Android hands the answer back.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(host.activity).getLastRequestedPermission();
        System.out.println("asked of the user: " + Arrays.toString(request.requestedPermissions));
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }
}
