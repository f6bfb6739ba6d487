/*
 * Toast helper that posts to the UI thread, plus a global one-second click debounce.
 */
package com.draviza.sdk.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    private static long lastClickTime;

    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records every call's time, so taps under 1000 ms apart keep returning false; the first call
     * returns true.
     */
    public static synchronized boolean checkClickInterval() {
        long now = System.currentTimeMillis();
        long duration = now - lastClickTime;
        lastClickTime = now;
        return duration >= 1000;
    }

}
