// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer src, int size, long tsInNanoTime, boolean eof);
}
