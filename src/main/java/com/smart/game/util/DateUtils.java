/*
 * Formats and parses date strings in several fixed patterns, and derives day counts, midnight
 * timestamps and weekday checks from the clock. Each pattern lives in a per-thread
 * SimpleDateFormat with Locale.US, because SimpleDateFormat keeps mutable state and is not
 * thread-safe. The "current" methods format new Date(), and the parse methods turn strings back
 * into epoch milliseconds or Dates. Failed parses are caught and reported through a sentinel
 * return value.
 */
package com.smart.game.util;

import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {
    private static final String TAG = "DateUtils";

    public static final int WEEK_DAYS_COUNT = 7;

    /**
     * Equals 86,400,000 ms; every getDays variant divides by it, so a day here is always exactly
     * 24 hours.
     */
    public static long MILLIS_DAY = 24L * 60 * 60 * 1000;

    /**
     * initialValue runs lazily on each thread's first get(); Locale.US keeps digits and separators
     * fixed whatever the device locale.
     */
    private static ThreadLocal<DateFormat> formatDateThreadLocal = new ThreadLocal<DateFormat>()

    {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatDateTimeThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatDateTimeNoSecondsThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatTimeThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatSimpleDateThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatDateHourThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
        }
    };

    private static ThreadLocal<DateFormat> formatYearWeekThreadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // "yyyy" is the calendar year while "ww" follows US week rules, so the last days of
            // December can print as week 01 of the old year.
            return new SimpleDateFormat("yyyy-ww", Locale.US);
        }
    };

    /**
     * 获取今天的日期
     *
     * @return
     */
    public static String currentDate() {
        return formatDateThreadLocal.get().format(new Date());
    }

    /**
     * 获取现在的年月日时分秒
     *
     * @return
     */
    public static String currentDateTime() {
        return formatDateTimeThreadLocal.get().format(new Date());
    }

    public static long parseDateTimeString(String dateTime) {
        try {
            // Parses in the default time zone; a ParseException yields -1.
            return formatDateTimeThreadLocal.get().parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String currentSimpleDate() {
        return formatSimpleDateThreadLocal.get().format(new Date());
    }

    /**
     * 获取当前时分
     *
     * @return
     */
    public static String currentTime() {
        return formatTimeThreadLocal.get().format(new Date());
    }

    /**
     * 获取当前年月日 及 小时
     *
     * @return
     */
    public static String currentDataHour() {
        return formatDateHourThreadLocal.get().format(new Date());
    }

    /**
     * 获取当前年份 及 周数
     *
     * @return
     */
    public static String currentYearWeek() {
        return formatYearWeekThreadLocal.get().format(new Date());
    }

    /**
     * convert a date to string
     *
     * @param date
     * @param format
     * @return
     */
    public static String dateToString(Date date, DateFormat format) {

        return format.format(date);
    }

    /**
     * 简单的将日期按照yyyyMMdd的格式转换成字符串
     *
     * @param date
     * @return
     */
    public static String simpleFormateDateToString(Date date) {
        return formatSimpleDateThreadLocal.get().format(date);
    }

    /**
     * 将日期按照yyyyMMdd的格式字符串转换成日期
     *
     * @param dateStr
     * @return
     */
    public static Date stringToSimpleFormateDate(String dateStr) {

        // Null comes back both for null or empty input, which skips parsing, and for text that
        // fails to parse.
        Date date = null;
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                date = formatSimpleDateThreadLocal.get().parse(dateStr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /*
     * 获取当天距离1970.1.1的天数，不足一天的按一天计算
     */
    public static long getCurrentDays() {
        Date currentDay = new Date();
        return getDays(currentDay.getTime());
    }

    public static long getDays(long deadlineMillisecond) {
        // Floors epoch milliseconds into whole days and adds one, so 1970-01-01 is day 1: 0 gives
        // 1, 86,399,999 gives 1, 86,400,000 gives 2. Days break at midnight GMT.
        return deadlineMillisecond / MILLIS_DAY + 1;
    }

    /*
     * 获取deadlineSimpleDay天数(格式 2012.9.19)距离1970.1.1的天数，不足一天的按一天计算,有闰年影响
     */
    public static long getDays(String deadlineSimpleDay) {
        String gmt = "1970.1.1";
        String regular = "\\d{4}\\.\\d{1,2}\\.\\d{1,2}";
        long day = 0;
        try {
            // Needs a four-digit year and a one- or two-digit month and day joined by dots;
            // anything else leaves day at 0, and null throws NullPointerException from matches.
            if (deadlineSimpleDay.matches(regular)) {
                String pat = "yyyy.MM.dd";
                SimpleDateFormat sdf = new SimpleDateFormat(pat);
                // Both dates are read in GMT, so summer time does not take an hour off the span.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date start = sdf.parse(gmt);
                Date end = sdf.parse(deadlineSimpleDay);
                // Example: "1970.1.2" parses to 86,400,000 ms after the start, so 86,400,000 /
                // MILLIS_DAY + 1 = 2, matching getDays(long).
                day = (end.getTime() - start.getTime()) / MILLIS_DAY + 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 修正时差后的 getDays 方法
     *
     * @param deadlineSimpleDay
     * @return
     */
    public static long getDaysFixJetLag(String deadlineSimpleDay) {
        String gmt = "19700101";
        String regular = "\\d{4}\\d{1,2}\\d{1,2}";
        long day = 0;
        try {
            if (deadlineSimpleDay.matches(regular)) {
                String pat = "yyyyMMdd";
                // Unlike getDays(String), this formatter keeps the default time zone, so start and
                // end are both local midnights.
                SimpleDateFormat sdf = new SimpleDateFormat(pat);
                Date start = sdf.parse(gmt);
                Date end = sdf.parse(deadlineSimpleDay);
                long timeOffset = Calendar.getInstance().getTimeZone().getRawOffset();
                // The raw offset, without summer time, is subtracted before flooring; eight hours
                // ahead of GMT, "19700102" gives (86,400,000 − 28,800,000) / 86,400,000 + 1 = 1.
                day = (end.getTime() - start.getTime() - timeOffset) / MILLIS_DAY + 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    // 得到当天零点的毫秒数
    public static long getMillisecondOfCurMidnight() {
        // Calendar.getInstance uses the default zone, so this is local midnight starting today.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static long getMillisecondOfNextMidnight() {
        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY 24 is out of range; the lenient Calendar rolls it to 00:00 of the next day.
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static String getDate(long times) {
        Date d1 = new Date(times);
        // Builds a fresh formatter per call with the default locale, unlike the thread-local ones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(d1);
        return time;
    }

    public static long parseDateTimeNoSecondString(String dateTime) {
        long timeMillis = -1;
        try {
            // Expects the compact form, such as "20120919 08:30"; on failure the -1 above is
            // returned.
            timeMillis = formatDateTimeNoSecondsThreadLocal.get().parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeMillis;
    }

    // 获取当日的相对的时间（只取当前时分，按HH:mm解析得到的毫秒数）
    public static long getCurrentRelativeTime() {
        long relativeTime = 0;
        try {
            String curHHmmTime = formatTimeThreadLocal.get().format(new Date());
            // Parsing only hours and minutes gives that time on 1970-01-01 in the default zone, so
            // seconds are dropped and the zone offset is subtracted: 08:30 is 30,600,000 in GMT
            // and 1,800,000 eight hours ahead.
            Date currentDateTime = formatTimeThreadLocal.get().parse(curHHmmTime);
            relativeTime = currentDateTime.getTime();
        } catch (ParseException e) {
            DebugLogUtil.w(TAG, e);
        }
        return relativeTime;
    }

    /**
     * 返回今天是本周的第几天(Java的DAY_OF_WEEK)
     * @return
     */
    public static int getJavaDayOfWeek() {
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        return weekday;
    }

    /**
     * 判断今天是否是本周的某一天
     * @param dayOfWeek 星期几的索引 0~6 对应 星期日~星期六
     * @return
     */
    public static boolean isDayOfWeek(int dayOfWeek) {
        int javaDayOfWeek = getJavaDayOfWeek(); // 1 ~ 7 对应 星期日~星期六
        // Adding 6 and taking the remainder maps Sunday 1 to 0 and Saturday 7 to 6, e.g. Monday 2
        // → 8 % 7 = 1. The argument is also reduced mod 7, so 7 means Sunday; negative arguments
        // keep their sign, and only multiples of 7 can match.
        return (javaDayOfWeek + WEEK_DAYS_COUNT -1) %WEEK_DAYS_COUNT == dayOfWeek % WEEK_DAYS_COUNT;
    }
}
