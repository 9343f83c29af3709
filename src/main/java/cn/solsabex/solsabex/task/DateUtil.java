/*
 * Holds shared date formatters and helpers that turn a Date or a millisecond time into the display
 * text the task screens use.
 */
package cn.solsabex.solsabex.task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formats of the task screens.
 */
public class DateUtil {

    /**
     * These shared SimpleDateFormat instances keep internal state, so they must not be used from
     * two threads at once.
     */
    public static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat FORMAT_DAY = new SimpleDateFormat("d");
    public static final DateFormat FORMAT_MONTH = new SimpleDateFormat("M");

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Short Chinese weekday name, e.g. "周一". */
    public static String getWeekOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array from 周日; for
        // example, Monday gives 2, which is index 1.
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Message time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getMessageShowDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    public static String formatTimeDate(DateFormat format, long ms) {
        return format.format(new Date(ms));
    }
}
