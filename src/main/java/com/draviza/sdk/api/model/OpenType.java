/*
 * Names the third-party and local account types as string constants, each value spelled the same
 * as its field name.
 */
package com.draviza.sdk.api.model;

/**
 * third-party type
 */
public class OpenType {

    public static String GOOGLE = "GOOGLE";
    public static String FACEBOOK = "FACEBOOK";
    public static String DRAVIZA = "DRAVIZA";
    public static String GUEST = "GUEST";
    public static String TWITTER = "TWITTER";
    public static String DEVICE = "DEVICE";
    public static String NAVER = "NAVER";
    public static String DMM = "DMM";
}
