// Stand-in for the player SDK (a decoder and renderer), not the real library.
package com.pili.pldroid.player;

/**
 * Only listener interfaces; the stub view passes null as their player.
 */
public class PLMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}
