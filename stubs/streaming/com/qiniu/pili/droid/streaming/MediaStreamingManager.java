// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library. It reports
// on the calling thread what a device would, and logs the commands that have no event.
package com.qiniu.pili.droid.streaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * resume reports PREPARING, opens the configured camera only to read its preview sizes, lets the
 * session listener pick one, then reports READY and runs the surface callbacks through one frame;
 * startStreaming needs an rtmp URL with a host, reports CONNECTING, CONNECTED and STREAMING
 * together and sends one status from the profile, so 44100 Hz audio at 64000 bps plus 600000 bps
 * video gives 43 audio fps (44100 / 1024, rounded down) and a 664000 total; captureFrame returns a
 * blank bitmap rather than a camera frame.
 */
public class MediaStreamingManager {
    private final Context mContext;
    private final AspectFrameLayout mPreviewLayout;
    private final GLSurfaceView mSurfaceView;
    private final List<String> mCommands = new ArrayList<>();
    private AVCodecType mCodecType;
    private CameraStreamingSetting mCameraStreamingSetting;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    private StreamingProfile mProfile;
    private CameraStreamingSetting.CAMERA_FACING_ID mCameraFacingId;
    private StreamingStateChangedListener mStreamingStateListener;
    private StreamingSessionListener mStreamingSessionListener;
    private StreamStatusCallback mStreamStatusCallback;
    private SurfaceTextureCallback mSurfaceTextureCallback;
    private StreamingPreviewCallback mStreamingPreviewCallback;
    private AudioSourceCallback mAudioSourceCallback;

    public MediaStreamingManager(Context context, AspectFrameLayout previewLayout, GLSurfaceView surfaceView, AVCodecType codecType) {
        mContext = context;
        mPreviewLayout = previewLayout;
        mSurfaceView = surfaceView;
        mCodecType = codecType;
    }

    /** The third argument stands for a watermark, which the stand-in does not draw. */
    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, Object watermark, StreamingProfile profile) {
        mCameraStreamingSetting = camera;
        mMicrophoneStreamingSetting = microphone;
        mProfile = profile;
        mCameraFacingId = camera.mCameraFacingId;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        mStreamingStateListener = listener;
    }

    public StreamingStateChangedListener getStreamingStateListener() {
        return mStreamingStateListener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        mStreamingSessionListener = listener;
    }

    public StreamingSessionListener getStreamingSessionListener() {
        return mStreamingSessionListener;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        mStreamStatusCallback = callback;
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        mSurfaceTextureCallback = callback;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        mStreamingPreviewCallback = callback;
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
        mAudioSourceCallback = callback;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        mProfile = profile;
    }

    public void resume() {
        report(StreamingState.PREPARING, null);
        Camera camera = Camera.open(mCameraStreamingSetting.mCameraId);
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        camera.release();
        Camera.Size size = mStreamingSessionListener.onPreviewSizeSelected(sizes);
        if (size == null) {
            report(StreamingState.NO_SUPPORTED_PREVIEW_SIZE, null);
            return;
        }
        report(StreamingState.READY, null);
        int[] cameraTexture = new int[1];
        GLES20.glGenTextures(1, cameraTexture, 0);
        mSurfaceTextureCallback.onSurfaceCreated();
        mSurfaceTextureCallback.onSurfaceChanged(size.width, size.height);
        mSurfaceTextureCallback.onDrawFrame(cameraTexture[0], size.width, size.height, null);
    }

    public void pause() {
        mSurfaceTextureCallback.onSurfaceDestroyed();
    }

    public void destroy() {
        mCommands.add("destroy");
    }

    public boolean startStreaming() {
        URI url = mProfile.mPublishUrl;
        if (!"rtmp".equals(url.getScheme()) || url.getHost() == null) {
            report(StreamingState.INVALID_STREAMING_URL, null);
            return false;
        }
        // Codec types that carry sound name AUDIO.
        if (mCodecType.name().contains("AUDIO")
                && mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            report(StreamingState.AUDIO_RECORDING_FAIL, null);
            return mStreamingSessionListener.onRecordAudioFailedHandled(-1);
        }
        report(StreamingState.CONNECTING, null);
        report(StreamingState.CONNECTED, null);
        report(StreamingState.STREAMING, null);
        StreamingProfile.StreamStatus status = new StreamingProfile.StreamStatus();
        status.audioBitrate = mProfile.mAVProfile.mAudioProfile.mBitrate;
        // An AAC frame holds 1024 samples.
        status.audioFps = mProfile.mAVProfile.mAudioProfile.mSampleRate / 1024;
        status.videoBitrate = mProfile.mAVProfile.mVideoProfile.mBitrate;
        status.videoFps = mProfile.mAVProfile.mVideoProfile.mFps;
        status.totalAVBitrate = status.audioBitrate + status.videoBitrate;
        status.totalAVBitrateProduce = status.totalAVBitrate;
        mStreamStatusCallback.notifyStreamStatusChanged(status);
        return true;
    }

    public boolean stopStreaming() {
        report(StreamingState.SHUTDOWN, null);
        return true;
    }

    public void updateEncodingType(AVCodecType codecType) {
        mCodecType = codecType;
        mCommands.add("updateEncodingType " + codecType);
    }

    /** Switches between the back and the front camera. */
    public boolean switchCamera() {
        return switchCamera(mCameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                ? CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                : CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        mCameraFacingId = id;
        report(StreamingState.CAMERA_SWITCHED, id.ordinal());
        return true;
    }

    public void captureFrame(int width, int height, FrameCapturedCallback callback) {
        callback.onFrameCaptured(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public void setNativeLoggingEnabled(boolean enabled) {
        mCommands.add("setNativeLoggingEnabled " + enabled);
    }

    public boolean turnLightOn() {
        mCommands.add("turnLightOn");
        return true;
    }

    public boolean turnLightOff() {
        mCommands.add("turnLightOff");
        return true;
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        mCommands.add("setVideoFilterType " + type);
    }

    public void mute(boolean mute) {
        mCommands.add("mute " + mute);
    }

    public void doSingleTapUp(int x, int y) {
        mCommands.add("doSingleTapUp " + x + "," + y);
    }

    /** What the device was told that it reports no event for, in order. */
    public List<String> getCommands() {
        return mCommands;
    }

    private void report(StreamingState state, Object extra) {
        mStreamingStateListener.onStateChanged(state, extra);
    }
}
