// Stand-in for the streaming SDK (a device: camera, encoder, RTMP), not the real library.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    private boolean mBluetoothSCOEnabled;

    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        mBluetoothSCOEnabled = enabled;
        return this;
    }
}
