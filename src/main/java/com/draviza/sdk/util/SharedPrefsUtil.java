/*
 * Reads back an object stored in the app's default SharedPreferences as a Base64 string of Java
 * serialization bytes. It returns null for a null context, a missing key or an empty value. It
 * also returns null when the bytes cannot be read or name a class that is not present, and those
 * errors are printed rather than thrown.
 */
package com.draviza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * SharedPreferences data operation utility class.
 */
public class SharedPrefsUtil {

    /**
     * Get the serialized object data
     */
    public static Object getObject(Context context, String key) {
        Object result = null;
        if (context == null) {
            return result;
        }
        ObjectInputStream objectInputStream;
        ByteArrayInputStream arrayInputStream;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences != null && preferences.contains(key)) {
                // The key must exist, and a stored empty string is also treated as absent.
                String encoded = preferences.getString(key, "");
                if (!TextUtils.isEmpty(encoded)) {
                    // Decodes with Base64.DEFAULT, so the stored string is expected in Android's
                    // default Base64 form.
                    byte[] buffer = Base64.decode(encoded, Base64.DEFAULT);
                    arrayInputStream = new ByteArrayInputStream(buffer);
                    objectInputStream = new ObjectInputStream(arrayInputStream);
                    result = objectInputStream.readObject();
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
