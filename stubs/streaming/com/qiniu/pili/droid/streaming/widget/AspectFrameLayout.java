// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {
    public enum SHOW_MODE { FULL }

    private SHOW_MODE mShowMode;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public void setShowMode(SHOW_MODE mode) {
        mShowMode = mode;
    }
}
