package com.huawei.android.util;

/** The notch query of a Huawei device's framework, for NotchUtilTest: this device has a 120 x 90 notch. */
public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[] {120, 90};
    }
}
