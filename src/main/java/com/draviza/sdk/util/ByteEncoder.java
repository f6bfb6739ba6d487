package com.draviza.sdk.util;

import android.util.Base64;

/**
 * Turns bytes into text that preferences can hold (Base64) and back.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
