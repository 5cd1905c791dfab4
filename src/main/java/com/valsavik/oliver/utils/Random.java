package com.valsavik.oliver.utils;

/**
 * Draws permission request codes. Activity.requestPermissions refuses a negative code and the
 * support library one above the lower 16 bits, so codes lie in 0..0xffff.
 */
public class Random {
    private static final java.util.Random sRandom = new java.util.Random();

    public static int nextInt() {
        return sRandom.nextInt(0x10000);
    }
}
