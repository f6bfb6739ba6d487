/*
 * Unity player activity that offers public helpers for a long toast, the current Wi-Fi RSSI and
 * the last battery percentage. A BatteryReceiver registered in onCreate and unregistered in
 * onDestroy keeps the shared battery field current, and getBatteryData reads that field.
 */
package com.example.admin.unitylib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

public class Unitylibs extends UnityPlayerActivity {

    /** 上下文 */
    private Context mContext = null;
    /** 电量 */
    private float battery = 0;
    private BatteryReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        registerReceiver(receiver, batteryFilter);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver is released with the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 显示提示
    public void ShowDialog(String title, String content) {
        // Toasts must be shown on the UI thread, so callers on other threads go through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(),content,Toast.LENGTH_LONG).show();
            }
        });
    }

    // wifi的强度
    public int obtainWifiStrength(){
        WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The value is signal strength in dBm, for example -55.
        return wifiInfo.getRssi();
    }

    // 手机电量
    public float getBatteryData(){
        // This stays 0 until the first battery broadcast arrives.
        return battery;
    }

    /** 广播接收器 */
    class BatteryReceiver extends BroadcastReceiver {
        // 广播接受函数
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //获取当前电量
                int level = intent.getIntExtra("level", 0);
                //电量的总刻度
                int scale = intent.getIntExtra("scale", 100);

                if (scale > 0) {
                    // Integer division truncates before the float is stored: level 37 with scale
                    // 50 gives 3700/50 = 74, stored as 74.0.
                    battery = (level * 100) / scale;
                }
            }
        }
    }
}
