// Stand-in for the Twitter Kit SDK (not served): a misuse throws in a
// debuggable app and is logged otherwise.
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.Twitter;

public class CommonUtils {
    public static void logOrThrowIllegalStateException(String logTag, String errorMessage) {
        if (Twitter.isDebug()) {
            throw new IllegalStateException(errorMessage);
        }
        Twitter.getLogger().e(logTag, errorMessage);
    }
}
