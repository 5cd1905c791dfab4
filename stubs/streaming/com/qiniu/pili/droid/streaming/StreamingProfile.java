// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Setters only store their arguments; the manager stub reads just the publish URL and the AV
 * profile, the latter for the single status it reports, so qualities, size level, rate control,
 * buffer and status settings change nothing here, and meanTcpSendTimeInMilliseconds stays 0. Each
 * nested enum carries one value, fewer than the library's.
 */
public class StreamingProfile {
    public enum EncoderRCModes { BITRATE_PRIORITY }

    public enum ENCODING_ORIENTATION { PORT }

    public static class AudioProfile {
        final int mSampleRate;
        final int mBitrate;

        public AudioProfile(int sampleRate, int bitrate) {
            mSampleRate = sampleRate;
            mBitrate = bitrate;
        }
    }

    public static class VideoProfile {
        final int mFps;
        final int mBitrate;
        private final int mMaxKeyFrameInterval;

        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
            mFps = fps;
            mBitrate = bitrate;
            mMaxKeyFrameInterval = maxKeyFrameInterval;
        }
    }

    public static class AVProfile {
        final VideoProfile mVideoProfile;
        final AudioProfile mAudioProfile;

        public AVProfile(VideoProfile videoProfile, AudioProfile audioProfile) {
            mVideoProfile = videoProfile;
            mAudioProfile = audioProfile;
        }
    }

    public static class StreamStatusConfig {
        private final int mIntervalInSeconds;

        public StreamStatusConfig(int intervalInSeconds) {
            mIntervalInSeconds = intervalInSeconds;
        }
    }

    public static class SendingBufferProfile {
        private final float mLowThreshold;
        private final float mHighThreshold;
        private final float mDurationLimit;
        private final long mLowThresholdTimeout;

        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long lowThresholdTimeout) {
            mLowThreshold = lowThreshold;
            mHighThreshold = highThreshold;
            mDurationLimit = durationLimit;
            mLowThresholdTimeout = lowThresholdTimeout;
        }
    }

    public static class StreamStatus {
        public int audioBitrate;
        public int audioFps;
        public int videoBitrate;
        public int videoFps;
        public int totalAVBitrate;
        public int totalAVBitrateProduce;
        public int meanTcpSendTimeInMilliseconds;
    }

    URI mPublishUrl;
    AVProfile mAVProfile;
    private int mVideoQuality;
    private int mAudioQuality;
    private int mEncodingSizeLevel;
    private EncoderRCModes mEncoderRCMode;
    private boolean mAdaptiveBitrateEnable;
    private boolean mFpsControllerEnable;
    private StreamStatusConfig mStreamStatusConfig;
    private ENCODING_ORIENTATION mEncodingOrientation;
    private SendingBufferProfile mSendingBufferProfile;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        mPublishUrl = new URI(url);
        return this;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        mAVProfile = profile;
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        mVideoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        mAudioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        mEncodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        mEncoderRCMode = mode;
        return this;
    }

    public StreamingProfile setAdaptiveBitrateEnable(boolean enable) {
        mAdaptiveBitrateEnable = enable;
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        mFpsControllerEnable = enable;
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        mStreamStatusConfig = config;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        mEncodingOrientation = orientation;
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        mSendingBufferProfile = profile;
        return this;
    }
}
