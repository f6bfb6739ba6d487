// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): the failure of a
// Play services call on a device without them.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
