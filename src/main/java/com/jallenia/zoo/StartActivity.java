/*
 * Hosts the Unity player and adds device hooks around it. On creation it initialises SDKJapan,
 * starts an orientation listener, registers a battery receiver through AndroidTools, asks
 * NotchTools for full-screen handling and hides the navigation bar. The orientation listener
 * reports landscape flips to the Unity GameManager object and to AndroidTools, and uses
 * curOrientation so that only changes are sent. Focus changes reapply the hidden navigation and
 * re-enable the listener. onDestroy releases the listener, the battery receiver and the SDK in
 * that order, and only then lets the base class tear down.
 */
package com.jallenia.zoo;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import com.sdk.SDKJapan;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.jallenia.notchtools.NotchTools;
import com.jallenia.notchtools.core.NotchProperty;
import com.jallenia.notchtools.core.OnNotchCallBack;

public class StartActivity extends UnityPlayerActivity implements OnNotchCallBack
{
	/**
	 * Last landscape angle reported, either 90 or 270; it starts at -1, so the first landscape
	 * reading always counts as a change.
	 */
	float curOrientation = -1;
	final String TAG = "Unity";
	OrientationEventListener mOrientationListener;
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKJapan.Init(this);
		Log.d(TAG,"OnCreate StartActivity");
		initOrientationListener();
		AndroidTools.registerBatteryReceiver(this);
		// Passes this activity as the OnNotchCallBack, so notch results arrive in
		// onNotchPropertyCallback, which only logs them.
		NotchTools.getFullScreenTools().fullScreenUseStatus(this, this);
		hideBottomUIMenu();
	}
	
	@Override
	public void onNotchPropertyCallback(NotchProperty notchProperty) {
		Log.d(TAG, "use android notch mode.");
	}
	
	@Override public void onStart()
	{
		super.onStart();	
	}
	
	@Override protected void onDestroy()
	{
		Log.d(TAG,"onDestroy StartActivity");
		// Stops sensor updates from the listener built in onCreate; initOrientationListener must
		// have run first, or this field is still null.
		mOrientationListener.disable();
		// Undoes the battery receiver registration made in onCreate.
		AndroidTools.unresigterBatteryReceiver(this);
		SDKJapan.onDestory();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The hiding flags are reapplied each time focus returns, because the user can bring the
		// navigation bar back while the activity is in use.
		if(hasFocus)
		{
			hideBottomUIMenu();
		    NotchTools.getFullScreenTools().fullScreenUseStatus(this);
		    if (mOrientationListener.canDetectOrientation()) {
		    	mOrientationListener.enable();
		    }
		}
		else
		{
			mOrientationListener.enable();
		}
	}

	@Override
	public void finish() 
	{
		super.finish();
	}
	
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected void hideBottomUIMenu() 
	{ 
		try {
		    // API 12 to 18 get only the plain hide-navigation flag, API 19 and later add immersive
		    // and layout flags plus a translucent navigation bar, and API 11 or lower is left as
		    // it is; any exception is swallowed, so the caller always continues.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
		        View decorView = this.getWindow().getDecorView(); 
		        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); 
		    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
		        //for new api versions. 
		        View decorView = getWindow().getDecorView(); 
		        //隐藏虚拟按键的设置
		        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
		        		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; 
		        
		        decorView.setSystemUiVisibility(uiOptions);
		        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    }
		} catch(Exception e){} 
 }
	
	private void initOrientationListener()
	{
		
		mOrientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
		    @Override
		    public void onOrientationChanged(int rotation) {
		        // Only near-landscape angles are reported; everything else keeps the last value.
		        if (rotation == ORIENTATION_UNKNOWN) return;
		        // Angles are in degrees from 0 to 359; readings within 10 degrees of 0, and any
		        // angle outside the three windows below, are dropped and leave curOrientation
		        // unchanged.
		        if(rotation > 350 || rotation < 10) 
		        	return;
		        // Example: a reading of 85 maps to 90, so if curOrientation was -1 or 270, Unity
		        // gets "2" and 90 is stored; a later reading of 95 then sends nothing.
		        if(rotation > 80 && rotation < 100)
		        {
		        	int r = 90;
		        	if(curOrientation != r)
		        	{
		        		UnityPlayer.UnitySendMessage("GameManager","OnChangeDeviceOrientation","2");
		        		curOrientation = r;
		        		AndroidTools.setDeviceOrientation(curOrientation);
		        	}
		        	
		        }
		        else if(rotation > 170 && rotation < 190)
		        {
		        	
		        }
		        else if(rotation > 260 && rotation < 280)
		        {
		        	// Readings from 261 to 279 map to 270 and send "1"; the 171 to 189 window
		        	// above is matched but does nothing.
		        	int r = 270;
		        	if(curOrientation != r)
		        	{
		        		UnityPlayer.UnitySendMessage("GameManager","OnChangeDeviceOrientation","1");
		        		curOrientation = r;
		        		AndroidTools.setDeviceOrientation(curOrientation);
		        	}
		        }
		    }
		};
		// Without a usable sensor the listener stays disabled here, and onWindowFocusChanged
		// checks again whenever focus is gained.
		if (mOrientationListener.canDetectOrientation()) {
		    Log.v(TAG, "Can detect orientation");
		    mOrientationListener.enable();
		} else {
		    Log.v(TAG, "Cannot detect orientation");
		    mOrientationListener.disable();
		}
	}
	
}
