/*
 * True only when the activity requested exactly SCREEN_ORIENTATION_PORTRAIT, not sensor or reverse
 * portrait.
 */
package com.draviza.sdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtil {
    public static boolean isPortrait(Activity activity) {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
