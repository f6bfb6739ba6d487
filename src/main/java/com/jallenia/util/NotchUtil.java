/*
 * Static helpers that decide, for the current device brand, whether the screen has a notch,
 * whether the user's hide-notch setting is on, and the notch size in pixels. Every public brand
 * check first fetches the game's current activity from UnityPlayer by reflection, then upper-cases
 * Build.BRAND and dispatches to a brand-specific check. Those checks use vendor classes loaded by
 * reflection, a package-manager feature, a system property or platform dimension resources.
 * Reflective failures are caught and end in false, the default or 0.
 */
package com.jallenia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class NotchUtil {
    //各个手机型号对应的商标
    private static final String BRAND_HUAWEI = "HUAWEI";
    /**
     * Each brand check asks whether the constant contains the upper-cased Build.BRAND, so the
     * brand must equal the constant or be part of it; "XIAOMI" and "MI" both select the Mi branch.
     */
    private static final String BRAND_HONOR = "HONOR";
    private static final String BRAND_MI = "XIAOMI";
    private static final String BRAND_OPPO = "OPPO";
    private static final String BRAND_VIVO = "VIVO";

    //各个手机的刘海屏开关设置字段的key
    private static final String FORCE_BLACK = "force_black";
    /**
     * FORCE_BLACK is read from Settings.Global on Mi and DISPLAY_NOTCH_STATUS from Settings.Secure
     * on Huawei and Honor; in both a value of 1 counts as the hide-notch switch being on.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    //vivo FtFeature 特性参数
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有刘海
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角


    /**
     * Reads the static field currentActivity of UnityPlayer; the argument to Field.get is ignored
     * for a static field. It returns null when the class or field is absent, and the callers then
     * report no notch and zero size.
     */
    private static Activity getUnityActivity(){
        Activity activity;
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field unityPlayerActivityField = unityPlayerClass.getField("currentActivity");
            activity = (Activity) unityPlayerActivityField.get(unityPlayerClass);
        }catch (Exception e){
            Log.i("NotchUtil", "Error: " + e.getMessage());
            activity = null;
        }
        return activity;
    }

    /**
     * Reports the hardware notch whatever the user's setting. With a null activity each brand
     * check still ends false, because the exception from the null context is caught inside it or
     * inside getInt.
     */
    public static boolean hasNotchInScreen(){
        boolean ret = false;
        Context context = getUnityActivity();
        String BRAND = android.os.Build.BRAND.toUpperCase();
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            ret = hasNotchInScreen_huawei(context);
        } else if (BRAND_OPPO.contains(BRAND)) {
            ret = hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(BRAND)) {
            ret = hasNotchInScreen_vivo(context);
        } else if (BRAND_MI.contains(BRAND)) {
            ret = hasNotchInScreen_mi(context);
        }
        // Brands outside the four groups skip every branch and return false.
        return ret;
    }

    /**
     * Reports the notch as the app sees it. On Huawei, Honor and Mi a switch value of 1 means the
     * notch area is hidden, so the result stays false; otherwise the hardware check decides. OPPO
     * and vivo read no switch and go straight to the hardware check.
     */
    @SuppressLint("NewApi")
    public static boolean hasNotchInScreen_CurrentState(){
        boolean isNotchScreen = false;
        Context context = getUnityActivity();
        // Without the game's activity no setting can be read: no notch, as hasNotchInScreen says.
        if (context == null) return false;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            int notchSwitch = Settings.Secure.getInt(context.getContentResolver(),DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_HUAWEI IsNotchSwitchOpen = " + notchSwitch);
            if (notchSwitch != 1) {
                isNotchScreen = hasNotchInScreen_huawei(context);
            }
        } else if (BRAND_OPPO.contains(BRAND)) {
            isNotchScreen = hasNotchInScreen_oppo(context);
        } else if (BRAND_VIVO.contains(BRAND)) {
            isNotchScreen = hasNotchInScreen_vivo(context);
        } else if(BRAND_MI.contains(BRAND)){
            int notchSwitch = Settings.Global.getInt(context.getContentResolver(),FORCE_BLACK, 0);
            Log.i("hasNotch_info", " hasNotchInScreen BRAND_MI IsNotchSwitchOpen = " + notchSwitch);
            if (notchSwitch != 1) {
                isNotchScreen = hasNotchInScreen_mi(context);
            }
        }
        return isNotchScreen;
    }

    /**
     * True only when the Huawei/Honor or Mi setting equals 1; a missing setting defaults to 0, and
     * OPPO, vivo and other brands always give false.
     */
    @SuppressLint("NewApi")
    public static boolean IsNotchSwitchOpen(){
        boolean isNotchOpen = false;
        Context context = getUnityActivity();
        if (context == null) return false;
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND = " + BRAND);
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            int notchSwitch = Settings.Secure.getInt(context.getContentResolver(),DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info", "IsNotchSwitchOpen BRAND_HUAWEI = " + notchSwitch);
            isNotchOpen = notchSwitch == 1;
        } else if (BRAND_OPPO.contains(BRAND)) {
            //oppo 不读取开关设置

        } else if (BRAND_VIVO.contains(BRAND)) {
            //vivo 不读取开关设置
        } else if(BRAND_MI.contains(BRAND)){
            int notchSwitch = Settings.Global.getInt(context.getContentResolver(),FORCE_BLACK, 0);
            Log.i("hasNotch_info", " IsNotchSwitchOpen BRAND_MI = " + notchSwitch);
            isNotchOpen = notchSwitch == 1;
        }
        return isNotchOpen;
    }

    /**
     * Huawei and Honor take element 1 of the vendor size array, OPPO gets a fixed 80, vivo
     * converts 27 dp, and Mi reads notch_height, falling back to status_bar_height when that gives
     * 0.
     */
    public static int getNotchPixelSize_height(){
        int ret = 0;
        Context context = getUnityActivity();
        String BRAND = android.os.Build.BRAND.toUpperCase();

        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            // With a null context getNotchSize_huawei returns {0, 0}, so the height is 0.
            int[] size = getNotchSize_huawei(context);
            ret = size[1];// 0 is width, 1 is height
        } else if (BRAND_OPPO.contains(BRAND)) {
            ret = 80;
        } else if (BRAND_VIVO.contains(BRAND) && context != null) {
            // At density 3.0, 27 dp becomes 81 px. Vivo and Mi give 0 without the game's activity.
            ret = dp2px(context, 27);
        } else if (BRAND_MI.contains(BRAND) && context != null){
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is missing, so only positive ids are read.
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
            if(ret == 0) {
                resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    ret = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return ret;
    }

    /**
     * Only Huawei, Honor and Mi produce a width; OPPO, vivo and other brands return 0, as does Mi
     * when notch_width is absent.
     */
    public static int getNotchPixelSize_width(){
        int ret = 0;
        Context context = getUnityActivity();
        String BRAND = android.os.Build.BRAND.toUpperCase();
        if (BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            int[] size = getNotchSize_huawei(context);
            ret = size[0];// 0 is width, 1 is height
        } else if (BRAND_OPPO.contains(BRAND)) {

        } else if (BRAND_VIVO.contains(BRAND)) {

        } else if (BRAND_MI.contains(BRAND) && context != null) {
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }

    /**
     * 华为刘海屏判断方法
     */
    private static boolean hasNotchInScreen_huawei(Context context) {
        boolean ret = false;
        Log.i("hasNotch_info", " hasNotchInScreen_huawei ");
        try {
            // Calls the static hasNotchInScreen of HwNotchSizeUtil through the app's class loader;
            // invoke ignores its target for a static method. A null context throws at
            // getClassLoader and lands in the last catch, leaving false.
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtilClass.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(hwNotchSizeUtilClass);
        } catch (ClassNotFoundException classNotFound) {
            Log.i("hasNotch_info", " huawei ClassNotFoundException e = " + classNotFound.getMessage());
        } catch (NoSuchMethodException noSuchMethod) {
            Log.i("hasNotch_info", " huawei NoSuchMethodException e = " + noSuchMethod.getMessage());
        } catch (Exception ex) {
            Log.i("hasNotch_info", " huawei Exception  e = " + ex.getMessage());
        }
        Log.i("hasNotch_info", " huawei ret = " + ret);
        return ret;
    }


    /**
     * OPPO刘海屏判断方法
     */
    private static boolean hasNotchInScreen_oppo(Context context){
        boolean ret=false;
        try {
            // Asks the package manager for a system feature; a null context throws, the exception
            // is swallowed, and the result is false.
            ret=context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {

        }
        return ret;
    }


    /**
     * Vivo刘海屏判断方法
     */
    private static boolean hasNotchInScreen_vivo(Context context){
        boolean ret = false;
        Log.i("hasNotch_info", " hasNotchInScreen_vivo ");
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeatureClass = cl.loadClass("android.util.FtFeature");
            Method get = ftFeatureClass.getMethod("isFeatureSupport", int.class);
            // Queries the flag NOTCH_IN_SCREEN_VIVO (0x20). Any failure leaves ret false.
            ret = (Boolean) get.invoke(ftFeatureClass, NOTCH_IN_SCREEN_VIVO);
        } catch (ClassNotFoundException classNotFound) {
            classNotFound.printStackTrace();
        } catch (NoSuchMethodException noSuchMethod) {
            noSuchMethod.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }


    /**
     * 小米刘海屏判断方法
     */
    private static boolean hasNotchInScreen_mi(Context context){
        //1 代表有刘海
        int result = getInt(context, "ro.miui.notch", 0);
        // The property equals 1 on a notched device; getInt's default 0 covers an absent property
        // or a failed lookup.
        return result == 1;
    }

    //获取系统参数
    public static Integer getInt(Context context, String key, int def) {
        // Calls SystemProperties.getInt(String, int) by reflection with key and def, so the
        // platform method supplies def when the key is unset. On any exception ret stays or is
        // reset to def; a null context fails at getClassLoader and returns def.
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Log.i("hasNotch_info", " getInt1 key = " + key + " def = " + def);
            Method get = systemPropertiesClass.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = def;
            Log.i("hasNotch_info", " getInt2 key = " + key + " def = " + def);
            ret = (Integer) get.invoke(systemPropertiesClass, valueArgs);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            Log.i("hasNotch_info", " IllegalArgumentException e " + iae.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("hasNotch_info", " Exception e " + ex.getMessage());
            ret = def;
        }
        return ret;
    }


    /**
     * 获取华为刘海屏的尺寸
     */
    private static int[] getNotchSize_huawei(Context context){
        // Starting as {0, 0} means a failure, including a null context, returns two zeros; callers
        // read index 0 as width and 1 as height.
        int[] ret = new int[]{0,0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtilClass.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtilClass);

        } catch (ClassNotFoundException classNotFound) {

        } catch (NoSuchMethodException noSuchMethod) {

        } catch (Exception ex) {

        }
        return ret;
    }

//====Utils

    private static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 27 dp at density 2.75
        // gives 74.25 + 0.5 = 74.75, truncated to 74.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
