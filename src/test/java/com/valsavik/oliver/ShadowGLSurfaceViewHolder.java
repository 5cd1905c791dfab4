package com.valsavik.oliver;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Robolectric's SurfaceView holder has no Surface, which a device's has: this one gives the GL
 * preview a real one, so that PLStreamerView.release() runs as on a device.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewHolder extends ShadowGLSurfaceView {
    private final Surface mSurface = new Surface(new SurfaceTexture(0));

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };
    }
}
