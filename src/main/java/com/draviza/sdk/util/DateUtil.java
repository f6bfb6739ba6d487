package com.draviza.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 格式化时间
     *
     * @param date   时间
     * @param format 目标格式
     * @return 返回
     */
    public static String formatDate(Date date, String format) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * 格式化时间
     *
     * @param date   long 类型时间戳
     * @param format 目标格式
     * @return 返回
     */
    public static String formatDate(long date, String format) {
        return formatDate(new Date(date), format);
    }
}
