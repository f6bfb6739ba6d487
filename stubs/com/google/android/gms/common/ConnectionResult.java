// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): the availability codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
