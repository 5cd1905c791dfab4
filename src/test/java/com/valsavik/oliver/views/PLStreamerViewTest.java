/*
 * Tests the RCTStreamer view against the streaming SDK: commands go through the view manager as JS
 * sends them, SDK callbacks are fired directly on the listeners the view registered, and results
 * are checked as the event strings the recording Host writes and the calls the SDK recorded. The
 * view is built in a field initializer, so every test starts after its preparing and ready events.
 */
package com.valsavik.oliver.views;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.bridge.WritableNativeArray;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.valsavik.oliver.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PLStreamerViewTest {
    private static final String CONNECTED = "onStateChange {state=connected}";
    private static final String STREAMING = "onStateChange {state=streaming}";
    /**
     * Keys are sorted because Host.recording prints through a TreeMap; totalAVBitrate equals
     * audioBitrate plus videoBitrate, 98304 + 1024000 = 1122304.
     */
    private static final String STREAM_INFO = "onStreamInfo {audioBitrate=98304, audioFps=43, "
            + "meanTcpSendTimeInMilliseconds=0, totalAVBitrate=1122304, totalAVBitrateProduce=1122304, "
            + "videoBitrate=1024000, videoFps=30}";

    private List<String> mEvents = new ArrayList<>();
    private Host mHost = Host.recording(mEvents);
    private PLStreamerView mView = mHost.create(mHost.streamerManager);
    /**
     * Kept apart from the view's field, so the SDK's recorded calls stay readable after destroy
     * sets that field to null.
     */
    private MediaStreamingManager mSdk = mView.mMediaStreamingManager;

    private void command(String name, Object... args) {
        // Clearing first leaves only this command's events to check.
        mEvents.clear();
        mHost.command(mHost.streamerManager, mView, name, args);
    }

    private void grantMicrophone() {
        shadowOf(mHost.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private void report(StreamingState... states) {
        mEvents.clear();
        StreamingStateChangedListener listener = mSdk.getStreamingStateListener();
        for (StreamingState state : states) {
            listener.onStateChanged(state, null);
        }
    }

    private SurfaceView preview() {
        // Depends on the view's layout: its first child is a ViewGroup whose first child is the
        // preview surface.
        return (SurfaceView) ((ViewGroup) mView.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void createPreparesAndResumesThePreview() {
        // These events come from Host.create, as nothing has cleared mEvents yet.
        assertEquals(Arrays.asList("onStateChange {state=preparing}", "onStateChange {state=ready}"), mEvents);
        assertTrue(preview() instanceof CameraPreviewFrameView);
        assertTrue((mHost.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void startPublishStreamsAndSendsStreamInfo() {
        grantMicrophone();
        // The microphone is granted first; without it the stream starts with a mic error, as
        // audioFailureStreamsVideoOnly shows.
        command("startPublish", "rtmp://localhost/live/1");
        assertEquals(Arrays.asList(CONNECTED, STREAMING, STREAM_INFO), mEvents);
    }

    @Test
    public void malformedPublishUrlStartsNothing() {
        // The space in the host makes the URL malformed, and no event at all reaches JS.
        command("startPublish", "rtmp://local host/live");
        assertEquals(Arrays.asList(), mEvents);
    }

    @Test
    public void stopPublishShutsDown() {
        command("stopPublish");
        assertEquals(Arrays.asList("onStateChange {state=shutdown}"), mEvents);
    }

    @Test
    public void captureImageSendsACentredSquareJpeg() {
        command("captureImage");
        assertEquals(1, mEvents.size());
        // (?s) lets .* cross line breaks, so the base64 body is taken whole even when it is
        // wrapped.
        String b64 = mEvents.get(0).replaceFirst("(?s)^onImageCaptured \\{b64data=(.*)\\}$", "$1");
        byte[] jpeg = Base64.decode(b64, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(720, 720), Arrays.asList(image.getWidth(), image.getHeight()));
    }

    @Test
    public void switchCameraByFacingName() {
        command("switchCamera", "front");
        // Names match without regard to case, as BACK gives camera 0 and 3rd gives camera 2.
        assertEquals(Arrays.asList("onStreamEvent {camera=1}"), mEvents);
        List<String> cameras = new ArrayList<>();
        for (Object[] args : new Object[][]{{"BACK"}, {"3rd"}, {"side"}, {}}) {
            command("switchCamera", args);
            cameras.addAll(mEvents);
        }
        // Any other name, or none, switches to the next facing: from the third to the back one,
        // then to the front one.
        assertEquals(Arrays.asList("onStreamEvent {camera=0}", "onStreamEvent {camera=2}",
                "onStreamEvent {camera=0}", "onStreamEvent {camera=1}"), cameras);
    }

    @Test
    public void toggleFlashCallsTheSdkOnlyOnAChange() {
        // A missing argument counts as false, and repeating the current value sends nothing to the
        // SDK.
        command("toggleFlash", true);
        command("toggleFlash", true);
        command("toggleFlash");
        // The list starts with the logging call the view makes when it is created.
        assertEquals(Arrays.asList("setNativeLoggingEnabled true", "turnLightOn", "turnLightOff"), mSdk.getCommands());
    }

    @Test
    public void toggleBeautyCallsTheSdkAndSendsAnEventOnlyOnAChange() {
        List<String> events = new ArrayList<>();
        for (Object[] args : new Object[][]{{true}, {true}, {}}) {
            command("toggleBeauty", args);
            events.addAll(mEvents);
        }
        assertEquals(Arrays.asList("onStreamEvent {beauty=true}", "onStreamEvent {beauty=false}"), events);
        assertEquals(Arrays.asList("setNativeLoggingEnabled true", "setVideoFilterType VIDEO_FILTER_BEAUTY",
                "setVideoFilterType VIDEO_FILTER_NONE"), mSdk.getCommands());
    }

    @Test
    public void muteCallsTheSdkOnlyOnAChange() {
        command("mute", true);
        command("mute", true);
        command("mute");
        assertEquals(Arrays.asList("setNativeLoggingEnabled true", "mute true", "mute false"), mSdk.getCommands());
    }

    @Test
    public void destroyReleasesTheManagerOnceAndTheSurface() {
        command("destroy");
        // The second destroy finds nothing to release, so the SDK sees destroy only once.
        command("destroy");
        assertNull(mView.mMediaStreamingManager);
        assertEquals(Arrays.asList("setNativeLoggingEnabled true", "destroy"), mSdk.getCommands());
        assertTrue(!preview().getHolder().getSurface().isValid());
    }

    @Test
    public void sdkErrorsReachJsAsErrorCodes() {
        report(StreamingState.IOERROR, StreamingState.AUDIO_RECORDING_FAIL, StreamingState.OPEN_CAMERA_FAIL,
                StreamingState.NO_SUPPORTED_PREVIEW_SIZE, StreamingState.NO_NV21_PREVIEW_FORMAT,
                StreamingState.INVALID_STREAMING_URL, StreamingState.UNAUTHORIZED_STREAMING_URL);
        // Both preview-format failures become unsupported_device and both URL failures become
        // unknown_error.
        assertEquals(Arrays.asList("onError {error=ioerror}", "onError {error=mic}", "onError {error=camera}",
                "onError {error=unsupported_device}", "onError {error=unsupported_device}",
                "onError {error=unknown_error}", "onError {error=unknown_error}"), mEvents);
    }

    @Test
    public void sdkStatesReachJsLowerCasedAndOthersNot() {
        report(StreamingState.CONNECTING, StreamingState.DISCONNECTED);
        // CONNECTING sends nothing; DISCONNECTED arrives lower-cased.
        assertEquals(Arrays.asList("onStateChange {state=disconnected}"), mEvents);
    }

    @Test
    public void restartPublishesAgainUntilTheUrlExpires() {
        grantMicrophone();
        // The expiry is epoch milliseconds as a double, the way the JS bridge passes numbers, here
        // one minute ahead.
        command("startPublish", "rtmp://localhost/live/1", (double) System.currentTimeMillis() + 60000);
        mEvents.clear();
        // The restart returns true and streams again; RECONNECTING keeps its upper case, unlike
        // the lower-cased SDK states.
        assertTrue(mSdk.getStreamingSessionListener().onRestartStreamingHandled(0));
        assertEquals(Arrays.asList("onStateChange {state=RECONNECTING}", CONNECTED, STREAMING, STREAM_INFO), mEvents);

        // An expiry one millisecond past makes the next restart send onPublishUrlExpired with no
        // map instead of reconnecting, still returning true.
        command("startPublish", "rtmp://localhost/live/1", (double) System.currentTimeMillis() - 1);
        mEvents.clear();
        assertTrue(mSdk.getStreamingSessionListener().onRestartStreamingHandled(0));
        assertEquals(Arrays.asList("onPublishUrlExpired null"), mEvents);
    }

    @Test
    public void audioFailureStreamsVideoOnly() {
        command("startPublish", "rtmp://localhost/live/1");
        // The mic error comes first, yet the stream still connects, with the encoding type
        // switched to SW_VIDEO_CODEC.
        assertEquals(Arrays.asList("onError {error=mic}", CONNECTED, STREAMING, STREAM_INFO), mEvents);
        assertTrue(mSdk.getCommands().contains("updateEncodingType SW_VIDEO_CODEC"));
    }

    @Test
    public void previewSizeIsTheFirstAtLeast480High() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<>(Arrays.asList(camera.new Size(640, 360), camera.new Size(320, 240)));
        // Neither 640x360 nor 320x240 is at least 480 high, so no size is chosen.
        assertNull(mSdk.getStreamingSessionListener().onPreviewSizeSelected(sizes));
        sizes.addAll(Arrays.asList(camera.new Size(640, 480), camera.new Size(1280, 720)));
        // Both added sizes qualify, and the first in list order wins; Camera.Size equality
        // compares width and height.
        assertEquals(camera.new Size(640, 480), mSdk.getStreamingSessionListener().onPreviewSizeSelected(sizes));
    }

    @Test
    public void singleTapOnThePreviewFocusesOnceReady() {
        long now = SystemClock.uptimeMillis();
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A down and an up at the same point 10 ms apart make a single tap, which reaches the SDK
        // with its coordinates.
        preview().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 20, 0));
        assertEquals(Arrays.asList("setNativeLoggingEnabled true", "doSingleTapUp 10,20"), mSdk.getCommands());
    }

    @Test
    public void surfaceCallbacksDriveTheFbo() {
        // The returned id is neither 0 nor the input id 1, so the frame comes back in another
        // texture.
        int texture = mView.onDrawFrame(1, 1280, 720, null);
        assertNotEquals(0, texture);
        assertNotEquals(1, texture);
        mView.onSurfaceChanged(640, 480);
        // A size change allocates a new output texture, so a different id comes back.
        assertNotEquals(texture, mView.onDrawFrame(1, 1280, 720, null));
        command("destroy");
        assertEquals(0, mView.onDrawFrame(1, 1280, 720, null));
    }

    @Test
    public void commandWithNoCaseIsRefused() {
        try {
            mHost.streamerManager.receiveCommand(mView, 99, new WritableNativeArray());
            fail();
        } catch (RuntimeException e) {
            // An id that matches no command fails with a RuntimeException whose message names the
            // id.
            assertEquals("unrecognized command 99", e.getMessage());
        }
    }
}
