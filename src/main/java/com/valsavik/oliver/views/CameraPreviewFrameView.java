/*
 * Turns touches on the GL preview into calls on one listener, a tap and a pinch, by feeding every
 * touch event to a gesture detector and a scale detector; setListener must come before the first
 * touch, as both detectors call the listener directly.
 */
package com.valsavik.oliver.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera preview surface. A single tap reaches the listener's onSingleTapUp and a pinch its
 * onZoomValueChanged with the scale factor.
 */
public class CameraPreviewFrameView extends GLSurfaceView {
    public interface Listener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomValueChanged(float factor);
    }

    private Listener mListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public CameraPreviewFrameView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener.onSingleTapUp(e);
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the span change since the last step, e.g. fingers moving from 200
                // to 220 pixels apart give 1.1.
                return mListener.onZoomValueChanged(detector.getScaleFactor());
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the view also gets the moves and the
        // ACTION_UP that end a tap or pinch.
        return true;
    }
}
