/*
 * Joins list items into one string, putting the separator between groups of interval items.
 */
package com.draviza.sdk.util;

import android.text.TextUtils;

import java.util.List;

public class ListJoiner {
    public static <T> String join(List<T> list, String seperator) {
        return joinWithInterval(list, 1, seperator);
    }

    /**
     * The separator goes before each index that is a positive multiple of interval: [a,b,c,d,e]
     * with 2 and "," gives "ab,cd,e"; a null list gives null, an empty one "", and interval 0
     * throws ArithmeticException at the second item.
     */
    public static <T> String joinWithInterval(List<T> list, int interval, String seperator) {
        if (list == null) {
            return null;
        }
        int size = list.size();
        int len = !isEmpty(seperator) ? seperator.length() : 0;
        StringBuilder builder = new StringBuilder(size * len);
        for (int i = 0; i < size; i++) {
            if (i > 0 && i % interval == 0) {
                builder.append(seperator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
