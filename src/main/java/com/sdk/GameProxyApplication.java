/*
 * Application subclass that initializes YvLoginInit with an app id after the base onCreate, once
 * per process.
 */
package com.sdk;

import android.app.Application;
import android.util.Log;

import com.yunva.im.sdk.lib.YvLoginInit;

public class GameProxyApplication extends Application{

	public void onCreate() {
		super.onCreate();

		Log.d("Game", "On Application Create");
		YvLoginInit.initApplicationOnCreate(this, "YOUR_YUNVA_APP_ID");
	}
}
