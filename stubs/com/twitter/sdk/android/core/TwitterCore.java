// Stand-in for the Twitter Kit SDK (not served): holds the session
// manager once Twitter is initialized.
package com.twitter.sdk.android.core;

public class TwitterCore {
    static volatile TwitterCore instance;
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        TwitterCore core = instance;
        if (core == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return core;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
