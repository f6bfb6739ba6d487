// Stand-in for the Yunva voice SDK's YvLoginInit (not served): keeps the application
// and app id it is initialised with.
package com.yunva.im.sdk.lib;

import android.app.Application;

public class YvLoginInit {
    public static Application application;
    public static String appId;

    public static void initApplicationOnCreate(Application app, String yunvaAppId) {
        application = app;
        appId = yunvaAppId;
    }
}
