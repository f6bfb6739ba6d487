// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): the SafetyNet entry
// point.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
