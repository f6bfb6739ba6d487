package com.jallenia.zoo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Device state kept for the game: the battery level in percent from ACTION_BATTERY_CHANGED and the
 * last landscape orientation (90 or 270) that StartActivity reported.
 */
public class AndroidTools {
    static float batteryLevel = 0;
    static float deviceOrientation = -1;

    private static final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            if (scale > 0) {
                batteryLevel = level * 100f / scale;
            }
        }
    };

    // ACTION_BATTERY_CHANGED is sticky, so the current level arrives as soon as this registers.
    public static void registerBatteryReceiver(Activity activity) {
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void unresigterBatteryReceiver(Activity activity) {
        activity.unregisterReceiver(batteryReceiver);
    }

    public static void setDeviceOrientation(float orientation) {
        deviceOrientation = orientation;
    }
}
