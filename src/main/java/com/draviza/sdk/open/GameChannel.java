/*
 * String codes for the store channels a game build can target, one constant per store.
 */
package com.draviza.sdk.open;

public class GameChannel {

    public static final String DMM = "6"; // DMM
    public static final String GOOGLE      = "1"; // GOOGLE
    public static final String ONESTORE    = "2"; // ONESTORE
    public static final String SAMSUNG     = "5"; // SAMSUNG
}
