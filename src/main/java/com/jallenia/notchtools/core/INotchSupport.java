/*
 * Declares what a notch handler offers: full-screen layouts for an activity that report back
 * through OnNotchCallBack, and window queries for notch height, status bar height and notch
 * presence.
 */
package com.jallenia.notchtools.core;

import android.app.Activity;
import android.view.Window;

public interface INotchSupport {
    void fullScreenUseStatus(Activity activity, OnNotchCallBack callBack);
    void fullScreenDontUseStatus(Activity activity, OnNotchCallBack callBack);
    void fullScreenDontUseStatusForLandscape(Activity activity, OnNotchCallBack callBack);
    void fullScreenDontUseStatusForPortrait(Activity activity, OnNotchCallBack callBack);
    int getNotchHeight(Window window);
    int getStatusHeight(Window window);
    boolean isNotchScreen(Window window);

}
