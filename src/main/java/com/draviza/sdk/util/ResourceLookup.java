package com.draviza.sdk.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the game can set the SDK's settings in its own
 * resources.
 */
public class ResourceLookup {

    /**
     * Id of the string resource with this name, 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name);
    }

    /**
     * Value of the bool resource with this name, false when there is none.
     */
    public static boolean getBooleanResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
