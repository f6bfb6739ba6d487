// Stand-in for the Twitter Kit SDK (not served): the active session, i.e.
// the device's Twitter account, which a run or a test sets.
package com.twitter.sdk.android.core;

public class SessionManager {
    private volatile TwitterSession activeSession;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
