/*
 * Writes Android log messages under one tag, but only while the static enabled flag is set; the
 * flag starts false, so every log call is silent until setEnabled(true). logObject adds a header
 * naming the calling class, method and line. Debug mode is detected by treating an SDK id from
 * SdkCore as a file name under META-INF in the app's own APK, and the mode is on when that entry
 * exists. Detection does not change the enabled flag.
 */
package com.draviza.sdk.log;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.AppContextHolder;
import com.draviza.sdk.SdkCore;

import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Log utils
 */
public class LogHelper {

    /*
     * Displays the log file Tag identifier
     */
    static String tag = "PortalSDK";
    static boolean enabled = false;

    /*
     * Print the log information of the object,
     * get the calling method from the current thread's stack trace,
     * and display the calling line number and parameters of the calling method
     */
    public static void logObject(Object obj) {
        if (enabled) {
            // Index 3 is read as the caller, because the frames before it belong to the
            // stack-walking calls and to logObject itself.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String callerName = stackTraceElement.getMethodName();
            String className = stackTraceElement.getClassName();
            int lineNumber = stackTraceElement.getLineNumber();
            String title = String.format(Locale.getDefault(), "%s.%s()  Line:%d", className, callerName, lineNumber);
            logDebug("\n=====================LogHelper Start======================");
            logDebug(title);
            logDebug(String.valueOf(obj));
            logDebug("=====================LogHelper End  ======================\n");
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        LogHelper.enabled = enabled;
    }

    public static boolean isEnabled() {
        return LogHelper.enabled;
    }

    /**
     * Checks the unique-id marker and also switches AppsFlyer debug logging to match, so calling
     * it does more than return a value.
     */
    public static boolean initDebugMode() {//  模式配置接口
        boolean isDebug = hasMetaEntry(SdkCore.getInstance().getUniqueId());
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        return isDebug;
    }

    public static boolean checkDebugMode() {
        // The || short-circuits: when the sender-id marker is found, initDebugMode is not called
        // and AppsFlyer debug logging is left as it was.
        return hasMetaEntry(SdkCore.getInstance().getSenderId()) || initDebugMode();
    }

    /**
     * A null or empty token gives false without opening the APK. An unreadable APK also gives
     * false, since the IOException is swallowed, and the zip file is closed whenever it was
     * opened.
     */
    private static boolean hasMetaEntry(String token) {
        boolean result = false;
        if (token == null || "".equals(token)) {
            result = false;
        } else {
            ZipFile apkFile = null;
            try {
                String sourceDir = AppContextHolder.getContext().getApplicationInfo().sourceDir;
                String entryName = "META-INF/" + token;
                apkFile = new ZipFile(sourceDir);
                ZipEntry entry = apkFile.getEntry(entryName);
                result = entry != null;
            } catch (IOException e) {
            } finally {
                if (apkFile != null) {
                    try {
                        apkFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }
}
