/*
 * Runs on each alarm tick and posts the daily notices stored in shared preferences named after the
 * package. NoticeMaxCnt gives the count, and each notice i, counted from 1, has NoticeTitle,
 * NoticeMsg, NoticeTime as hour:minute:second, NoticePass and NoticeLastDay. A notice fires once
 * per day after its time is reached, unless that time falls before the recorded Create moment.
 * When it fires it is marked shown along with the day of month, and a tick on another day resets
 * that mark. showNotify builds the notification, which opens StartActivity when tapped.
 */
package com.jallenia.zoo.pushserver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TimerReceiver extends BroadcastReceiver{
	@Override
    public void onReceive(Context pContext, Intent pIntent) 
    {
    	Log.d("Unity", "Time notifiecator on rec");
    	
		SharedPreferences prefs = pContext.getSharedPreferences(
				 pContext.getPackageName(), 
		         Context.MODE_PRIVATE);
		
		// With no count stored, or a count of 0, nothing is checked and only a log line is
		// written.
		int noticeCount = prefs.getInt("NoticeMaxCnt", 0);
		
		 Calendar c = Calendar.getInstance();
		 
		 int curYear = c.get(Calendar.YEAR);  
		 int curMonth = c.get(Calendar.MONTH); //是从0开始的   
		 int curDay = c.get(Calendar.DATE);  
		 int curHour = c.get(Calendar.HOUR_OF_DAY); //小时 
		 int curMin = c.get(Calendar.MINUTE); 
		 int curSec = c.get(Calendar.SECOND);
	   
		if(noticeCount > 0)
		{
			String curCreate = prefs.getString("Create", "");
			// The first tick that finds notices records its own moment as Create, and that value
			// is kept for all later ticks.
			if(curCreate == "")
			{
				curCreate = curYear+":"+curMonth+":"+curDay+":"+curHour+":"+curMin+":"+curSec;
				Editor editor = prefs.edit();
			    editor.putString("Create", curCreate);
			    editor.commit();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss"); 
			// Any parse failure, such as an empty NoticeTime that hands parseInt an empty string
			// or a time with too few colon fields, ends the loop silently, so later notices are
			// not checked on this tick.
			try {
				Date createTime = sdf.parse(curCreate);
				for(int j = 0;j < noticeCount;j++)
				{
					int i = j + 1;
					Boolean passed = prefs.getBoolean("NoticePass"+i, false);
		    		String title=prefs.getString("NoticeTitle"+i, "");
		    		String msg=prefs.getString("NoticeMsg"+i, "");
		    		String nTime = prefs.getString("NoticeTime"+i, "");
		    		int nLastDay = prefs.getInt("NoticeLastDay"+i, 1);
					String[] timeFields = nTime.split(":");
					int nTime_Hour = Integer.parseInt(timeFields[0]);
					int nTime_Min = Integer.parseInt(timeFields[1]);
					int nTime_Sec = Integer.parseInt(timeFields[2]);
	    			Log.d("Unity", "index " + i + " title " +  title + " msg "+ msg +" hour "+nTime_Hour+" min "+nTime_Min+" sec "+nTime_Sec+" pass "+passed+" last day "+nLastDay);
		    		// Only the day of month is compared: a notice last shown on day 14 is reset on
		    		// day 15, and an unset NoticeLastDay counts as day 1.
		    		if(curDay != nLastDay )
		    		{
		    			Editor editor = prefs.edit();
		    			editor.putBoolean("NoticePass"+i, false);
		    			editor.commit();
		    			passed = false;
		    		}
		    		// True when the current time is at or after the notice time, compared by hour,
		    		// then minute, then second. Example for 20:30:00: at 20:29:59 the minute falls
		    		// short, while at 20:30:05 and at 21:00:00 the test holds.
		    		if(curHour >= nTime_Hour &&
		    		(curHour != nTime_Hour || curMin >= nTime_Min) && ( (curHour != nTime_Hour || curMin != nTime_Min) || curSec >= nTime_Sec))
		    		{
		    			String curTimeString = curYear+":"+curMonth+":"+curDay+":"+nTime_Hour+":"+nTime_Min+":"+nTime_Sec;
		    			Date curTime = sdf.parse(curTimeString);
		    							
		    			Log.d("Unity", "create "+curCreate+" cur "+curTimeString);
		    			// A time that had already passed when Create was recorded is treated as
		    			// shown, so no notice fires for it on that day.
		    			if(curTime.before(createTime))
		    			{
			    			Log.d("Unity", "ignore passed event ");
		    				passed = true;
		    			}
		    			if(!passed)
		    			{
			    			Log.d("Unity", "real send notify ");
		    				showNotify(pContext, pIntent, title, msg);
		    				Editor editor = prefs.edit();
			    			// Storing the pass flag and today's day keeps later ticks on the same
			    			// day from sending this notice again.
			    			editor.putBoolean("NoticePass"+i, true);
			    			editor.putInt("NoticeLastDay"+i, curDay);
			    			editor.commit();
		    			}
		    		}
				}
			}catch(Exception ex)
			{
				
			}
		}
		else
		{
			Log.d("Unity", "notice is null");
		}
    }
			
	private void showNotify(Context pContext, Intent pIntent, String title, String msg)
	{
		Class<?> unityActivity; 

		try {
			// Tapping the notice opens the game activity; if it cannot be loaded, no notification is shown.
			unityActivity = pContext
					.getClassLoader()
					.loadClass("com.jallenia.zoo.StartActivity");
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		if(pIntent == null)
		{
			Log.d("Unity", "pIntent is null");
		}
		else
		{
			Log.d("Unity", "pIntent is not null");
		}
		
		Bundle bundle = pIntent.getExtras();
		if(bundle == null)
		{
			Log.d("Unity", "bundle is null");
		}
		else
		{
			Log.d("Unity", "bundle is not null");
		}
		
		ApplicationInfo applicationInfo = null;
		//返回app基本信息
		PackageManager pm = pContext.getPackageManager();
		try {
			//返回包下信息
			applicationInfo = pm.getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
	            Log.e("Unity", "application not found");
		}
		//设置信息，第一个参数图标，第二个名称
		Notification notification = new Notification(
				applicationInfo.icon, applicationInfo.name, System.currentTimeMillis());
		Log.d("Unity", "notification");
		// Auto-cancel removes the notice from the shade once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(pContext, 0,
				new Intent(pContext, unityActivity), 0);
		
		notification.setLatestEventInfo(pContext, title, msg, contentIntent);
		
		// A random id makes each notice a separate entry, since notifying with an id that is
		// already shown would update that entry instead.
		int notifyId = new Random().nextInt();
		NotificationManager nm = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, notification);
	}
}
