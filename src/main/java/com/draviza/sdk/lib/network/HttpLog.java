/*
 * Prints a throwable's stack trace while the static enabled flag is true, which it is from class
 * load; null is ignored.
 */
package com.draviza.sdk.lib.network;

public class HttpLog {

    private static boolean enabled = true;

    private static String TAG = "OkGo";


    public static void logError(Throwable throwable) {
        if (enabled) {
            if (throwable != null)
                throwable.printStackTrace();
        }
    }
}
