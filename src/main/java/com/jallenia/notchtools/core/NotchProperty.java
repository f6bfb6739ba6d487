package com.jallenia.notchtools.core;

/**
 * The screen as NotchUtil reports it when a full-screen mode is applied: whether it has a notch,
 * whether the system setting hides it, and the notch size in pixels (0 when unknown).
 */
public class NotchProperty {
    public final boolean notch;
    public final boolean notchSwitchOpen;
    public final int notchHeight;
    public final int notchWidth;

    public NotchProperty(boolean notch, boolean notchSwitchOpen, int notchHeight, int notchWidth) {
        this.notch = notch;
        this.notchSwitchOpen = notchSwitchOpen;
        this.notchHeight = notchHeight;
        this.notchWidth = notchWidth;
    }
}
