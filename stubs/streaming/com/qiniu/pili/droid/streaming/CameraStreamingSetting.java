// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

/**
 * The preview size level and ratio enums carry one value each, fewer than the library's; the
 * setters only store, and the manager stub reads just the camera id and facing.
 */
public class CameraStreamingSetting {
    /** In the order of the device's camera ids: back 0, front 1, a third camera 2. */
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD }

    public enum PREVIEW_SIZE_LEVEL { MEDIUM }

    public enum PREVIEW_SIZE_RATIO { RATIO_16_9 }

    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY }

    int mCameraId;
    CAMERA_FACING_ID mCameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    private boolean mContinuousFocusModeEnabled;
    private boolean mRecordingHint;
    private boolean mBuiltInFaceBeautyEnabled;
    private int mResetTouchFocusDelayInMs;
    private PREVIEW_SIZE_LEVEL mCameraPrvSizeLevel;
    private PREVIEW_SIZE_RATIO mCameraPrvSizeRatio;

    public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
        return id.ordinal() < Camera.getNumberOfCameras();
    }

    public CameraStreamingSetting setCameraId(int id) {
        mCameraId = id;
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        mContinuousFocusModeEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setRecordingHint(boolean hint) {
        mRecordingHint = hint;
        return this;
    }

    public CameraStreamingSetting setCameraFacingId(CAMERA_FACING_ID id) {
        mCameraFacingId = id;
        return this;
    }

    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
        mBuiltInFaceBeautyEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setResetTouchFocusDelayInMs(int ms) {
        mResetTouchFocusDelayInMs = ms;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        mCameraPrvSizeLevel = level;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        mCameraPrvSizeRatio = ratio;
        return this;
    }
}
