/*
 * Single-method callback that the INotchSupport layout methods take, to receive a NotchProperty.
 */
package com.jallenia.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
