/*
 * Embeds a camera-and-microphone live publisher in a React Native view. The constructor builds the
 * preview views, fills the streaming profile and the camera and microphone settings, then passes
 * them to MediaStreamingManager in prepare and resumes it, so setupUI, initProfile and
 * setupStreamingManager must run in that order. Publisher callbacks for state changes, session
 * recovery, stream status and captured frames become React events through dispatchEvent, keyed by
 * this view's id. Each preview texture is drawn through an FBO. Torch, mute and beauty are toggles
 * whose cached flags stop repeated calls from reaching the manager, and detaching the view
 * releases the manager.
 */
package com.valsavik.oliver.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.valsavik.oliver.gles.FBO;
import com.valsavik.oliver.utils.NativeMapBuilder;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public class PLStreamerView extends FrameLayout implements
        AudioSourceCallback,
        StreamingPreviewCallback,
        SurfaceTextureCallback,
        CameraPreviewFrameView.Listener {

    public static int MSG_START_PUBLISH = 10;
    public static int MSG_STOP_PUBLISH = 11;
    public static int MSG_SWITCH_CAMERA = 12;
    public static int MSG_TOGGLE_FLASH = 13;
    public static int MSG_FACE_BEAUTY = 14;
    public static int MSG_MUTE = 15;

    protected MediaStreamingManager mMediaStreamingManager;
    protected CameraStreamingSetting mCameraStreamingSetting;
    protected MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    protected StreamingProfile mProfile;
    protected boolean mShutterButtonPressed = false;
    /**
     * Becomes true when the publisher reports READY and is never cleared here; onSingleTapUp
     * forwards focus taps only while it is true.
     */
    protected boolean mIsReady = false;

    private ThemedReactContext mContext;
    /**
     * The URL and expiry from the last startPublish call, kept so that restartPublish can
     * reconnect with the same values.
     */
    private String mPublishUrl;
    /**
     * Expiry as epoch milliseconds, compared against System.currentTimeMillis in restartPublish.
     */
    private long mPublishUrlExpired;
    private CameraPreviewFrameView mSurfaceView;
    private AspectFrameLayout mContainer;
    private boolean mIsTorchOn = false;
    private boolean mIsNeedMute = false;
    private boolean mIsNeedFB = false;
    /**
     * Ordinal of the facing returned by chooseCameraFacingId.
     */
    private int mCurrentCamFacingIndex;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mCurrentZoom = 0;
    private int mMaxZoom = 0;
    /**
     * Receives the preview surface's create, resize and destroy callbacks, and draws every frame
     * passed to onDrawFrame.
     */
    private FBO mFBO = new FBO();
    private Activity mActivity;

    /**
     * The three switches run in order and the first group that matches decides the event, so a
     * state can produce at most one event. States named in none of them are dropped, and resp is
     * built fresh on each call.
     */
    private StreamingStateChangedListener mStreamStateListener = new StreamingStateChangedListener() {
        // Errors go to onError, lifecycle states to onStateChange, other notifications to onStreamEvent
        @Override
        public void onStateChanged(StreamingState streamingState, Object extra) {
            // Marks that a switch matched so the later groups are skipped; each group returns
            // right after dispatching.
            boolean catched = false;
            WritableNativeMap resp = NativeMapBuilder.of();
            switch (streamingState) {
                case IOERROR:
                    catched = true;
                    resp.putString("error", "ioerror");
                    break;
                case AUDIO_RECORDING_FAIL:
                    catched = true;
                    resp.putString("error", "mic");
                    break;
                case OPEN_CAMERA_FAIL:
                    catched = true;
                    resp.putString("error", "camera");
                    break;
                // Both unsupported preview-size and preview-format failures reach JS as the same
                // "unsupported_device" error.
                case NO_SUPPORTED_PREVIEW_SIZE:
                case NO_NV21_PREVIEW_FORMAT:
                    catched = true;
                    resp.putString("error", "unsupported_device");
                    break;
                // Invalid and unauthorized URLs both reach JS as "unknown_error".
                case INVALID_STREAMING_URL:
                case UNAUTHORIZED_STREAMING_URL:
                    catched = true;
                    resp.putString("error", "unknown_error");
                    break;
            }

            if (catched) {
                dispatchEvent("onError", resp);
                return;
            }

            // The flag is set before the onStateChange event goes out, so a tap handled after that
            // event can already focus.
            if (streamingState == StreamingState.READY) {
                mIsReady = true;
            }
            switch (streamingState) {
                case PREPARING:
                case READY:
                case STREAMING:
                case CONNECTED:
                case SHUTDOWN:
                case DISCONNECTED:
                    // The enum name is lowercased, so CONNECTED arrives in JS as {state:
                    // "connected"}.
                    resp.putString("state", streamingState.name().toLowerCase());
                    catched = true;
                    break;
            }

            if (catched) {
                dispatchEvent("onStateChange", resp);
                return;
            }

            switch (streamingState) {
                case CAMERA_SWITCHED:
                    // For CAMERA_SWITCHED, extra is cast to Integer; any other type of extra
                    // throws ClassCastException inside the callback.
                    resp.putInt("camera", (Integer) extra);
                    catched = true;
                    break;
            }

            if (catched) {
                dispatchEvent("onStreamEvent", resp);
                return;
            }
        }
    };

    private StreamingSessionListener mStreamSessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int err) {
            // On an audio recording failure it switches to the software video codec and starts
            // streaming again. The boolean from startStreaming tells the manager whether the retry
            // began.
            mMediaStreamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
            return mMediaStreamingManager.startStreaming();
        }

        @Override
        public boolean onRestartStreamingHandled(int err) {
            // Always reports the restart as handled; restartPublish either emits an expiry event
            // or reconnects.
            restartPublish();
            return true;
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            // Picks the first size in list order whose height is at least 480. For heights 240,
            // 480 and 720 in that order, 480 is chosen. It returns null when the list is null or
            // no size qualifies.
            Camera.Size size = null;
            if (list != null) {
                for (Camera.Size s : list) {
                    if (s.height >= 480) {
                        size = s;
                        break;
                    }
                }
            }
            return size;
        }
    };

    private StreamStatusCallback mStreamStatusListener = new StreamStatusCallback() {
        @Override
        public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
            // Every status update is passed on unchanged as an onStreamInfo event with these seven
            // fields.
            dispatchEvent("onStreamInfo", NativeMapBuilder.of(
                    "audioBitrate", streamStatus.audioBitrate,
                    "audioFps", streamStatus.audioFps,
                    "videoBitrate", streamStatus.videoBitrate,
                    "videoFps", streamStatus.videoFps,
                    "totalAVBitrate", streamStatus.totalAVBitrate,
                    "totalAVBitrateProduce", streamStatus.totalAVBitrateProduce,
                    "meanTcpSendTimeInMilliseconds", streamStatus.meanTcpSendTimeInMilliseconds
            ));
        }
    };

    private boolean mMute = false;
    private boolean mFlashEnabled = false;
    private boolean mBeautyEnabled = false;

    public PLStreamerView(ThemedReactContext context) {
        super(context);

        mContext = context;
        mActivity = context.getCurrentActivity();
        // The screen stays on for as long as this view exists. A null current activity would throw
        // here.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupUI();
        initProfile();
        setupStreamingManager();
        // resume is the last step because the manager must already be prepared with the settings
        // from initProfile.
        mMediaStreamingManager.resume();
    }

    public void setupUI() {
        mContainer = new AspectFrameLayout(mContext);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        mSurfaceView = new CameraPreviewFrameView(mContext);
        mSurfaceView.setListener(this);
        mContainer.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setupStreamingManager() {
        // The container and surface view from setupUI must exist before this line, and audio and
        // video both use software codecs.
        mMediaStreamingManager = new MediaStreamingManager(mContext.getCurrentActivity(), mContainer, mSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        mMediaStreamingManager.setNativeLoggingEnabled(true);
        // prepare reads mCameraStreamingSetting, mMicrophoneStreamingSetting and mProfile, so it
        // fails if initProfile has not run.
        mMediaStreamingManager.prepare(mCameraStreamingSetting, mMicrophoneStreamingSetting, null, mProfile);
        mMediaStreamingManager.setStreamingStateListener(mStreamStateListener);
        mMediaStreamingManager.setStreamingSessionListener(mStreamSessionListener);
        mMediaStreamingManager.setStreamStatusCallback(mStreamStatusListener);
        mMediaStreamingManager.setSurfaceTextureCallback(this);
        mMediaStreamingManager.setStreamingPreviewCallback(this);
        mMediaStreamingManager.setAudioSourceCallback(this);
    }

    /**
     * Pause, then destroy, then null the field, so a second call skips the manager. The surface
     * release still runs on every call.
     */
    public void release() {
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
            mMediaStreamingManager = null;
        }
        mSurfaceView.getHolder().getSurface().release();
    }

    public void initProfile() {
        // The audio profile uses a 44100 sample rate with 96 * 1024 = 98304, and the video values
        // include 1000 * 1024 = 1024000.
        StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
        StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(30, 1000 * 1024, 48);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);

        mProfile = new StreamingProfile();

        try {
            // startPublish replaces this URL before streaming starts; if the URL is malformed the
            // exception is only printed.
            mProfile.setPublishUrl("rtmp://rtmp.streaming.example/live/1");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // The setters are chained on the same profile, so these settings apply together. They
        // include adaptive bitrate, frame-rate control and portrait encoding.
        mProfile.setAVProfile(avProfile)
                .setVideoQuality(11)
                .setAudioQuality(11)
                .setEncodingSizeLevel(3)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                .setAdaptiveBitrateEnable(true)
                .setFpsControllerEnable(true)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(1))
                .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));

        // The 3rd facing is preferred when the device has one, and the back facing is used
        // otherwise.
        CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId = chooseCameraFacingId();

        mCurrentCamFacingIndex = chooseCameraFacingId.ordinal();

        mCameraStreamingSetting = new CameraStreamingSetting();
        // The camera id and facing id are both set to back here, whatever facing was chosen above.
        mCameraStreamingSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK)
                .setBuiltInFaceBeautyEnabled(true)
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

        mIsNeedFB = true;

        mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
        mMicrophoneStreamingSetting.setBluetoothSCOEnabled(false);
    }

    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    /**
     * The profile is re-applied with setStreamingProfile so the new URL takes effect before
     * startStreaming. If the URL is malformed, the exception is printed and streaming is not
     * started, but the stored URL and expiry have already been replaced.
     */
    public void startPublish(String url, long expiredTs) {
        mPublishUrl = url;
        mPublishUrlExpired = expiredTs;

        try {
            mProfile.setPublishUrl(url);

            mMediaStreamingManager.setStreamingProfile(mProfile);

            mMediaStreamingManager.startStreaming();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the manager directly, so it throws once release has set the manager to null.
     */
    public void stopPublish() {
        mMediaStreamingManager.stopStreaming();
    }

    /**
     * If the expiry is already past, JS gets onPublishUrlExpired with no payload and nothing
     * restarts. Otherwise it emits state "RECONNECTING" (uppercase, unlike the lowercase names
     * above) and republishes with the stored URL and expiry.
     */
    private void restartPublish() {
        long now = System.currentTimeMillis();
        if (now > mPublishUrlExpired) {
            dispatchEvent("onPublishUrlExpired", null);
        } else {
            dispatchEvent("onStateChange", NativeMapBuilder.of("state", "RECONNECTING"));
            startPublish(mPublishUrl, mPublishUrlExpired);
        }
    }

    public void switchCamera() {
        mMediaStreamingManager.switchCamera();
    }

    public void switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        mMediaStreamingManager.switchCamera(id);
    }

    public void captureImage() {
        // Requests a 720x1280 frame. A null bitmap produces no event.
        mMediaStreamingManager.captureFrame(720, 1280, new FrameCapturedCallback() {

            @Override
            public void onFrameCaptured(Bitmap bmp) {
                if (bmp != null) {
                    // The side is the shorter bitmap edge capped at 720, and extractThumbnail
                    // center-crops to that square. A 720x1280 frame gives 720x720, and a 480x640
                    // frame gives 480x480.
                    int w = Math.min(720, Math.min(bmp.getWidth(), bmp.getHeight()));
                    Bitmap tmp = ThumbnailUtils.extractThumbnail(bmp, w, w);
                    // The source bitmap is recycled once the thumbnail exists, and the thumbnail
                    // is recycled after JPEG compression at quality 90. JS receives the Base64
                    // text in b64data.
                    bmp.recycle();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    tmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    tmp.recycle();
                    dispatchEvent("onImageCaptured", NativeMapBuilder.of("b64data", Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)));
                }
            }
        });
    }

    /**
     * The no-argument form toggles, flipping the cached mFlashEnabled state.
     */
    public void flash() {
        flash(!mFlashEnabled);
    }

    public void flash(boolean on) {
        // Only a change reaches the manager, so two calls to flash(true) turn the light on once.
        if (on != mFlashEnabled) {
            if (on) {
                mMediaStreamingManager.turnLightOn();
            } else {
                mMediaStreamingManager.turnLightOff();
            }
            mFlashEnabled = on;
        }
    }

    public void mute() {
        mute(!mMute);
    }

    /**
     * As with flash, the manager is called and mMute updated only when the requested state
     * differs.
     */
    public void mute(boolean on) {
        if (on != mMute) {
            mMediaStreamingManager.mute(on);
            mMute = on;
        }
    }

    public void beauty() {
        beauty(!mBeautyEnabled);
    }

    /**
     * Switches between the beauty filter and no filter. onStreamEvent {beauty: on} is emitted only
     * when the state actually changes.
     */
    public void beauty(boolean on) {
        if (on != mBeautyEnabled) {
            mMediaStreamingManager.setVideoFilterType(on ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
            mBeautyEnabled = on;
            dispatchEvent("onStreamEvent", NativeMapBuilder.of("beauty", on));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the streaming manager as soon as the view leaves the window.
        super.onDetachedFromWindow();
        release();
    }

    public void dispatchEvent(String eventName, WritableMap event) {
        // The view's context is cast to ReactContext, and getId ties the event to this view
        // instance on the JS side.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                eventName,
                event
        );
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Before READY the tap is not consumed and returns false; after READY the touch point is
        // passed to the manager as integer pixel coordinates.
        if (mIsReady) {
            mMediaStreamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
            return true;
        }
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        // Zoom gestures are never consumed.
        return false;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer src, int size, long tsInNanoTime, boolean eof) {

    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime) {
        return true;
    }

    @Override
    public void onSurfaceCreated() {
        // The FBO follows the preview surface lifecycle: it is initialized on create, resized on
        // change and released on destroy.
        mFBO.initialize(mContext);
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        mFBO.updateSurfaceSize(w, h);
    }

    @Override
    public void onSurfaceDestroyed() {
        mFBO.release();
    }

    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] floats) {
        // Each preview texture is drawn through the FBO, and the texture id returned by the FBO
        // replaces texId.
        return mFBO.drawFrame(texId, texWidth, texHeight);
    }
}
