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
    public void onReceive(Context context, Intent mintent) {  
    	 // Registered for several actions possibly; only boot completion schedules the alarm.
    	 Log.d("Unity","BootBroadCast onReceive");
        if(Intent.ACTION_BOOT_COMPLETED.equals(mintent.getAction())) {  
        	Log.d("Unity","Boot complete");
            Intent intent = new Intent(context, TimerReceiver.class);
            intent.setAction("alarm.notify");
            intent.putExtra("appname", "name1");
            
            // Same component, action and request code as TimerNotification, so both resolve to one
            // PendingIntent. Extras are ignored in that match, and a new schedule replaces the old
            // alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent  
                    , 0);  
            // The first broadcast is due now, then every 60,000 ms on the elapsed-realtime clock.
            long firstime=SystemClock.elapsedRealtime();  
            
            AlarmManager am = (AlarmManager) context.getSystemService(  
                    Context.ALARM_SERVICE);  
            // 每分钟发送一次广播
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,  
                    1*60*1000, sender);  
        }  
    }  
  
}
