package com.quararo.androidproperty.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates of the order screens. Times are "yyyy-MM-dd HH:mm:ss" like the server's; a time without
 * seconds is read as well. Days are "yyyy-MM-dd".
 */
public class DateFormatUtil {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_MIN = "yyyy-MM-dd HH:mm";
    private static final String DAY = "yyyy-MM-dd";
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * The time in the text, or null when it is no time.
     */
    public static Date format(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(TIME_MIN, Locale.CHINA).parse(time);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    public static String format(Date date) {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(date);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getNowDate() {
        return new SimpleDateFormat(DAY, Locale.CHINA).format(new Date());
    }

    /**
     * num days from today on, today first, each "yyyy-MM-dd".
     */
    public static List<String> getFutureDayListByNum(int num) {
        List<String> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < num; i++) {
            list.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * The weekday ("周一" ... "周日") of a "yyyy-MM-dd" day, or "" when it is no day.
     */
    public static String getWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DAY, Locale.CHINA).parse(date));
            return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
