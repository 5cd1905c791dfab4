// Stand-in for the player SDK (a decoder and renderer), not the real library. It prepares on the
// calling thread the URIs whose scheme it can open and decodes nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.util.Arrays;
import java.util.List;

/**
 * Playing is only a flag here, unlike a real player: the position changes only through seekTo, and
 * the options and the size, info, buffering and completion listeners are stored but never used.
 */
public class PLVideoTextureView extends FrameLayout {
    /** Reported for a URI whose scheme the player cannot open. */
    public static final int ERROR_CODE_INVALID_URI = -2;
    private static final List<String> SCHEMES = Arrays.asList("rtmp", "http", "https", "file");

    private AVOptions mAVOptions;
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener;
    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private PLMediaPlayer.OnInfoListener mOnInfoListener;
    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener;
    private PLMediaPlayer.OnErrorListener mOnErrorListener;
    private Uri mUri;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mPosition;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public void setAVOptions(AVOptions options) {
        mAVOptions = options;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
    }

    public void start() {
        if (!mPrepared) {
            if (!SCHEMES.contains(mUri.getScheme())) {
                mOnErrorListener.onError(null, ERROR_CODE_INVALID_URI);
                return;
            }
            mPrepared = true;
            mOnPreparedListener.onPrepared(null);
        }
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void seekTo(long ms) {
        mPosition = ms;
    }

    /** Lets go of the URI, as a player frees its source. */
    public void stopPlayback() {
        mUri = null;
        mPrepared = false;
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    public Uri getVideoURI() {
        return mUri;
    }
}
