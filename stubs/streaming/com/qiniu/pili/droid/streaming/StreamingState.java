// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, CONNECTED, STREAMING, SHUTDOWN, DISCONNECTED, IOERROR, CAMERA_SWITCHED,
    AUDIO_RECORDING_FAIL, OPEN_CAMERA_FAIL, NO_SUPPORTED_PREVIEW_SIZE, NO_NV21_PREVIEW_FORMAT,
    INVALID_STREAMING_URL, UNAUTHORIZED_STREAMING_URL
}
