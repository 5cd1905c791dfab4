// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

import android.graphics.Bitmap;

public interface FrameCapturedCallback {
    void onFrameCaptured(Bitmap bitmap);
}
