package com.draviza.sdk.event;

/**
 * Base of event receivers: subclasses declare @Subscribe methods and are registered through
 * DraviZaSdk.registerSDKEventReceiver. Once detached, a receiver gets no more events.
 */
public abstract class SDKEventReceiver {
    private volatile boolean detached = false;

    public void detach() {
        detached = true;
    }

    boolean isDetached() {
        return detached;
    }
}
