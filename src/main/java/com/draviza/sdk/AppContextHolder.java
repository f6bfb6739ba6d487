package com.draviza.sdk;

import android.content.Context;

/**
 * The application context, kept by SdkCore.init for code that has no context of its own.
 */
public class AppContextHolder {
    private static Context context;

    static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
