/*
 * Each method builds a Calendar in the default time zone from epoch milliseconds and reads or
 * shifts one field, so results depend on the device time zone.
 */
package com.velvatia.errands.util;

import java.util.Calendar;

/**
 * 日历计算，时间都是毫秒，月份从1开始
 */
public class CalendarUtil {

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    public static int getYear(long time) {
        return calendar(time).get(Calendar.YEAR);
    }

    public static int getMonth(long time) {
        // Calendar.MONTH is zero-based, so adding 1 turns January from 0 into 1.
        return calendar(time).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当月最后一天（当月天数）
     */
    public static int getCurrentMonthLastDay(long time) {
        return calendar(time).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当月1号是星期几：星期日为0 … 星期六为6（对应日历的列）
     */
    public static int getWeekOfFirtDay(long time) {
        Calendar c = calendar(time);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting SUNDAY gives 0 to
        // 6; a month starting on Wednesday gives 4 - 1 = 3.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * 上个月的同一时刻（日期超出时取月末）
     */
    public static long getLastMonth(long time) {
        Calendar c = calendar(time);
        // add clamps the day: 31 March minus one month gives the last day of February.
        c.add(Calendar.MONTH, -1);
        return c.getTimeInMillis();
    }

    public static long getNextMonth(long time) {
        Calendar c = calendar(time);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }
}
