/*
 * Reads device facts: build model, serial and SDK level, the current network kind, and an
 * identifier for the device. fetchAdvertisingId delivers its identifier through a callback from a
 * new thread. It tries the advertising id first and falls back to telephony and ANDROID_ID.
 * generateDeviceId builds a UUID-shaped string from the device id already stored in the SDK's
 * GameInfo.
 */
package com.draviza.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.common.callback.ConfigCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getSdkVersion() {
        // Concatenation turns the API level into text, so 29 becomes "29".
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Resolves the advertising id on a background thread,
     * falling back to the telephony device id or ANDROID_ID.
     */
    public static void fetchAdvertisingId(final Context context, final ConfigCallback configCallback) {
        // The callback runs on this new thread, not on the caller's thread or the UI thread, so
        // receivers that touch views have to switch threads themselves.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    configCallback.onConfigLoaded(adInfo.getId());
                } catch (Exception ex) {
                    String deviceId = null;
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tm.getDeviceId();
                    } catch (Exception e) {
                        // No telephony, or Android 10 and up, which keep the device id from apps.
                    }
                    if (deviceId == null || "".equals(deviceId)) {
                        deviceId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                    configCallback.onConfigLoaded(deviceId);
                }
            }
        }).start();
    }

    /**
     * Generate GUID unique device identification code
     *
     * @return guid
     */
    public static String generateDeviceId(Context context) {
        StringBuffer sb = new StringBuffer();
        // Hashes the current time in milliseconds followed by the stored device id; a null device
        // id is appended as the text "null". The 32-character hex digest is lowercased here.
        sb.append(Md5Util.md5(System.currentTimeMillis() + ApiUrls.getInstance().getGameInfo().getDeviceId()).toLowerCase());
        // Dashes go in from the highest position down, so earlier inserts do not shift later ones.
        // The 32 hex characters become the 8-4-4-4-12 layout of 36 characters.
        sb.insert(20, "-");
        sb.insert(16, "-");
        sb.insert(12, "-");
        sb.insert(8, "-");
        return sb.toString();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connecting network counts as connected, and any connected type other than Wi-Fi,
        // Ethernet included, is reported as "mobile network".
        boolean isConnected = info != null && info.isConnectedOrConnecting();
        String type;
        if (isConnected) {
            boolean isWIFI = info.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWIFI) {
                type = "wifi";
            } else {
                type = "mobile network";
            }
        } else {
            type = "no network";
        }

        return type;
    }
}
