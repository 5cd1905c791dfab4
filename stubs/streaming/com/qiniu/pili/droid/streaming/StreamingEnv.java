// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    /** The device SDK loads its native parts here; the stand-in has none. */
    public static void init(Context context) {
    }
}
