// Stand-in for the player SDK (a decoder and renderer), not the real library.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> mOptions = new HashMap<>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }
}
