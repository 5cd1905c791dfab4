// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
