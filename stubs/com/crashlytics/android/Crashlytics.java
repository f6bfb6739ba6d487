// Stand-in for Crashlytics (not served): the kit given to Fabric; it keeps the user
// identifier and the keys that crash reports would carry.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    public static volatile String userIdentifier;
    public static final Map<String, String> keys = new ConcurrentHashMap<>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
