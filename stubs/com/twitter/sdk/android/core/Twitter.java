// Stand-in for the Twitter Kit SDK (not served): set up once per process
// with the app's context; its logger writes to the Android log.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class Twitter {
    private static final Logger logger = new Logger();
    private static Context context;

    public static synchronized void initialize(Context appContext) {
        if (context == null) {
            context = appContext.getApplicationContext();
            TwitterCore.instance = new TwitterCore();
        }
    }

    /** True when initialized in an app built debuggable. */
    public static synchronized boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void e(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
