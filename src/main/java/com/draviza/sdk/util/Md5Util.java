/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 upper-case hex characters, or null
 * if the platform has no MD5.
 */
package com.draviza.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 utility class
 */
public class Md5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns the upper-case hex MD5 digest of the string
     *
     * @return md5 string
     */
    public static String md5(String value) {
        final byte[] bytes = value.getBytes();
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            final byte[] md5Bytes = digest.digest();
            final char[] chars = new char[md5Bytes.length * 2];
            int k = 0;
            for (byte b : md5Bytes) {
                // Shift binds tighter than &: the byte is sign-extended to int, shifted and then
                // masked, so the byte -1 (0xFF) gives index 15 for both nibbles, which is "FF".
                chars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
                chars[k++] = HEX_DIGITS[b & 0xf];
            }
            result = new String(chars);
            result = result.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
