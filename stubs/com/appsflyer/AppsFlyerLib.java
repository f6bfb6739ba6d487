// Stand-in for the AppsFlyer SDK (not served): this install's AppsFlyer id, generated
// once and kept; the customer user id; and the events it is given, kept in events and logged when
// debug logging is on.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public final List<Pair<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());
    public volatile String customerUserId;
    private volatile boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(Pair.create(eventName, eventValues));
        if (debugLog) {
            Log.d("AppsFlyer", eventName + " " + eventValues);
        }
    }
}
