/*
 * Re-arms the one-minute notification alarm after the device boots, since alarms do not survive a
 * restart; each tick delivers an alarm.notify broadcast to TimerReceiver.
 */
package com.jallenia.zoo.pushserver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class BootBroadcast extends BroadcastReceiver {  
  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	 Log.d("Unity","BootBroadCast onReceive");
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {  
        	Log.d("Unity","Boot complete");
            Intent alarmIntent = new Intent(context, TimerReceiver.class);
            alarmIntent.setAction("alarm.notify");
            alarmIntent.putExtra("appname", "name1");
            
            // Request code 0 with the same action and target as in TimerNotification gives an
            // equal PendingIntent, so whichever sets the alarm last replaces the other's alarm
            // rather than adding one; extras play no part in that match.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent  
                    , 0);  
            long firstTime=SystemClock.elapsedRealtime();  
            
            AlarmManager am = (AlarmManager) context.getSystemService(  
                    Context.ALARM_SERVICE);  
            // 每分钟发送一次广播
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,  
                    1*60*1000, sender);  
        }  
    }  
  
}
