/*
 * Creates one shared instance that looks up android.os.SystemProperties and its get(String) method
 * by reflection, once, in the constructor. get then invokes that method and returns the trimmed
 * value. It returns an empty string when the key is null, the lookup failed, the result is null or
 * the call throws.
 */
package com.jallenia.notchtools.helper;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflective access to android.os.SystemProperties#get(String).
 */
public class SystemProperties {
    private static final String TAG = SystemProperties.class.getSimpleName();
    private static volatile SystemProperties sSystemProperties;
    private static Method getStringProperty;

    /**
     * Double-checked locking: the volatile field makes the second null check see a fully built
     * instance, so the constructor and its reflective lookup run once.
     */
    public static SystemProperties getInstance() {
        if(sSystemProperties == null) {
            synchronized (SystemProperties.class) {
                if(sSystemProperties == null) {
                    sSystemProperties = new SystemProperties();
                }
            }
        }
        return sSystemProperties;
    }
    private SystemProperties() {
        getStringProperty = getMethod(findClass("android.os.SystemProperties"));
    }
    /**
     * Tries Class.forName first, then the system class loader; if both fail it returns null, which
     * getMethod turns into a null method.
     */
    private Class findClass(String clzName) {
        Class clz = null;
        try {
            clz = Class.forName(clzName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                clz = ClassLoader.getSystemClassLoader().loadClass(clzName);
            } catch (ClassNotFoundException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return clz;
    }
    private Method getMethod(Class clz) {
        Method method = null;
        if(clz != null) {
            try {
                method = clz.getMethod("get", String.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return method;
    }
    public final String get(String key) {
        String value = "";
        if (key != null) {
            try {
                // A null method yields null here, which the branch below turns into an empty
                // string.
                value = (String) (getStringProperty != null ? getStringProperty.invoke(null, key) : null);
                if (value != null) {
                    value = value.trim();
                } else {
                    value = "";
                }
            } catch (Exception e) {
            }
        }
        return value;
    }
}
