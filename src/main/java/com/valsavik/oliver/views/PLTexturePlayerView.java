/*
 * Plays a live stream in a React Native view through PLVideoTextureView. The constructor sets
 * player options for low-delay live playback with software decoding, registers the player
 * listeners and shows a progress dialog. After that, setUrl loads a source, and play, pause and
 * seekTo forward to the texture view. Timestamps taken at construction and at the first non-zero
 * video size give the load time that is reported when the player is prepared. A player error
 * releases the texture view and dismisses the dialog.
 */
package com.valsavik.oliver.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.umeng.analytics.MobclickAgent;

/**
 * React Native view wrapping PLVideoTextureView for live playback. A blocking progress dialog
 * stays up until the player is prepared, fails or the view is detached.
 */
public class PLTexturePlayerView extends FrameLayout {
    private PLVideoTextureView mTextureView;
    private ProgressDialog mProgressDialog;
    private AVOptions mAVOptions;

    private String mURL = null;
    private Activity mActivity;
    private ThemedReactContext mContext;

    /**
     * Taken in the constructor before any URL is set, so the measured load time includes the wait
     * until setUrl.
     */
    private long mStart;
    /**
     * Overwritten by each non-zero size event. It stays 0 if none has arrived by onPrepared, and
     * the reported difference is then negative.
     */
    private long mMetaLoaded;
    private long mPrepared;

    public PLTexturePlayerView(ThemedReactContext context) {
        super(context);
        mContext = context;
        mActivity = context.getCurrentActivity();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setBackgroundColor(Color.BLACK);

        mTextureView = new PLVideoTextureView(mContext);
        addView(mTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fixed values: live-streaming is set to 1, and mediacodec is set to 0, which selects
        // software decoding.
        boolean isLiveStreaming = true;
        boolean hwDecode = false;
        mAVOptions = new AVOptions();

        // Timeouts in milliseconds
        mAVOptions.setInteger("timeout", 10 * 1000);

        mAVOptions.setInteger("get-av-frame-timeout", 10 * 1000);

        mAVOptions.setInteger("live-streaming", isLiveStreaming ? 1 : 0);

        mAVOptions.setInteger("delay-optimization", 1);
        // Load timing starts here, while the options are being built.
        mStart = System.currentTimeMillis();

        mAVOptions.setInteger("mediacodec", hwDecode ? 1 : 0);

        mTextureView.setAVOptions(mAVOptions);

        mTextureView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mTextureView.setOnPreparedListener(mOnPreparedListener);
        mTextureView.setOnInfoListener(mOnInfoListener);
        mTextureView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mTextureView.setOnCompletionListener(mOnCompletionListener);
        mTextureView.setOnErrorListener(mOnErrorListener);

        // The dialog cannot be cancelled and is dismissed in onPrepared, onError or on detach.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("视频加载中...");
        mProgressDialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the keep-screen-on flag set in the constructor, dismisses the dialog and gives up
        // audio focus. Playback itself is stopped only by release().
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mProgressDialog.dismiss();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Stops playback and drops the texture view, so a second call does nothing. onError also calls
     * this method.
     */
    public void release() {
        if (mTextureView != null) {
            mTextureView.stopPlayback();
            mTextureView = null;
        }
    }

    public void play() {
        mTextureView.start();
    }

    public void pause() {
        mTextureView.pause();
    }

    /**
     * The position is in milliseconds; PlayerManager converts from seconds before calling.
     */
    public void seekTo(long ms) {
        mTextureView.seekTo(ms);
    }

    public void setUrl(String url, boolean autoplay) {
        // A URL equal to the current one is ignored. A new one starts playback at once when
        // autoplay is true. url must be non-null.
        if (!url.equals(mURL)) {
            mURL = url;
            mTextureView.setVideoURI(Uri.parse(url));
            if (autoplay) {
                mTextureView.start();
            }
        }
    }

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            Log.i("OliverPlayer", "onVideoSizeChanged, width = " + width + ",height = " + height);
            // Size events with a zero dimension do not count as metadata loaded.
            if (width != 0 && height != 0) {
                mMetaLoaded = System.currentTimeMillis();
            }
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            Log.i("OliverPlayer", "On Prepared !");
            mPrepared = System.currentTimeMillis();
            // Hides the loading dialog once playback can begin.
            mProgressDialog.dismiss();
            // Sends the time from mStart to metadata as a string under "video_load". For example,
            // mStart 1000 and mMetaLoaded 1800 send "800".
            MobclickAgent.onEvent(mContext, "video_load", String.valueOf(mMetaLoaded - mStart));
        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.i("OliverPlayer", "OnInfo, what = " + what + ", extra = " + extra);
            // Info events are only logged and always reported as handled.
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d("OliverPlayer", "onBufferingUpdate: " + percent + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.d("OliverPlayer", "Play Completed !");
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        // Every error code, listed above or not, leads to the same result: the player view is
        // released, the dialog is dismissed and the error is reported as handled.
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2002:
                    isNeedReconnect = true;
                    break;
                case -2001:
                    isNeedReconnect = true;
                    break;
                case -110:
                    isNeedReconnect = true;
                    break;
                case -11:
                    isNeedReconnect = true;
                    break;
                case -5:
                    isNeedReconnect = true;
                    break;
                default:
                    break;
            }

            release();
            mProgressDialog.dismiss();
            return true;
        }
    };
}
