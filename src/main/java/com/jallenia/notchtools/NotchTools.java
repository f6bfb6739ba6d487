package com.jallenia.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jallenia.notchtools.core.NotchProperty;
import com.jallenia.notchtools.core.OnNotchCallBack;
import com.jallenia.util.NotchUtil;

/**
 * Full screen drawn into the status-bar and notch area. The callback, when given, receives the
 * screen's notch as NotchUtil reports it.
 */
public class NotchTools {
    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    public void fullScreenUseStatus(Activity activity) {
        fullScreenUseStatus(activity, null);
    }

    public void fullScreenUseStatus(Activity activity, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the window may extend into the cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        if (callBack != null) {
            callBack.onNotchPropertyCallback(new NotchProperty(NotchUtil.hasNotchInScreen(),
                    NotchUtil.IsNotchSwitchOpen(), NotchUtil.getNotchPixelSize_height(),
                    NotchUtil.getNotchPixelSize_width()));
        }
    }
}
