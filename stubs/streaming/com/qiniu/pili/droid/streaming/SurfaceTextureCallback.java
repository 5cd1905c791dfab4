// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

public interface SurfaceTextureCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    /** Returns the texture id that the SDK streams in place of texId. */
    int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix);
}
