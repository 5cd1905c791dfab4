// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_CODEC, SW_VIDEO_WITH_SW_AUDIO_CODEC
}
