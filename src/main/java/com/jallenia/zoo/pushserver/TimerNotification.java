/*
 * Starts the repeating alarm that drives TimerReceiver, using the Unity player's current activity
 * as context; the first broadcast fires at once and then every 60000 ms of elapsed time, waking
 * the device if it is asleep.
 */
package com.jallenia.zoo.pushserver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class TimerNotification {
	
public static void ShowNotification() throws IllegalArgumentException{
		
		Activity curActivity = UnityPlayer.currentActivity;       
		
		Intent intent = new Intent(curActivity, TimerReceiver.class);
		Log.d("Unity", TimerReceiver.class.getName());
		intent.setAction("alarm.notify");
		// Uses the same request code, action and receiver as BootBroadcast, so calling this again
		// replaces the existing alarm rather than stacking another one.
		PendingIntent pi = PendingIntent.getBroadcast(curActivity, 0, intent, 0);
		
		Log.d("Unity", "intent "+intent.getAction());					
		//启动闹钟
		AlarmManager am = (AlarmManager)curActivity.getSystemService(Context.ALARM_SERVICE);
		long firstTime=SystemClock.elapsedRealtime();  
		
        // 每分钟发送一次广播
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 
			 60*1000, pi);

	}
}
