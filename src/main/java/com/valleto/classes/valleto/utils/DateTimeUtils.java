/*
 * Date arithmetic, parsing and formatting into Chinese text, all through Calendar and
 * SimpleDateFormat in the device's default time zone unless a zone is set explicitly. The duration
 * formatters split a second count with /3600, %3600, /60 and %60. The clock forms pad with
 * padTwoDigits or %02d. Formatters are created inside each call, so the methods share no mutable
 * state.
 */
package com.valleto.classes.valleto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Calendar carries overflow into month and year, e.g. Jan 31 plus 1 day is Feb 1; negative
     * days go back.
     */
    public static Date addDays(Date startDate, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Calendar clamps the day to the target month's length, e.g. Jan 31 plus 1 month is Feb 28 or
     * 29.
     */
    public static Date addMonths(Date startDate, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /**
     * Gives date1 minus date2 in whole days, truncated toward zero: +36 h gives 1, -36 h gives -1;
     * a null argument also gives -1.
     */
    public static int daysBetween(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return -1;
        }
        long diff = date1.getTime() - date2.getTime();
        return (int) (diff/(24 * 3600 * 1000));
    }

    /**
     * 5 gives "05" and 12 gives "12"; values of 100 or more keep all their digits.
     */
    private static String padTwoDigits(int n) {
        if (n == 0) {
            return "00";
        }
        if (n < 10) {
            return "0" + n;
        }
        return "" + n;
    }

    public static String formatDate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    public static String formatDateWith(Date d, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(d);
    }

    /**
     * Seconds are dropped once hours are nonzero: 3661 gives "1小时1分钟", 61 gives "1分钟1秒", 120 gives
     * "2分钟", 7200 gives "2小时", 0 gives "0秒".
     */
    public static String formatDuration(int s) {
        int hr = s / 3600;
        int x = s % 3600;
        int min = x / 60;
        int sec = x % 60;

        if (hr == 0) {
            if (min == 0) {
                return sec + "秒";
            } else if (sec != 0) {
                return min + "分钟"  + sec + "秒";
            } else {
                return min + "分钟";
            }
        } else {
            if (min == 0) {
                return hr + "小时";
            } else {
                return hr + "小时" + min + "分钟";
            }
        }
    }

    /**
     * Locale.US keeps ASCII digits; 3,725,000 ms is 3725 s, giving "01:02:05", while 65,000 ms has
     * no hours and gives "01:05".
     */
    public static String formatMillisAsClock(long ms) {
        int seconds = (int) (ms / 1000) % 60;
        int minutes = (int) (ms / 1000) / 60 % 60;
        int hours   = (int) (ms / 1000) / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Hours are not wrapped at 24: 3725 gives "01:02:05", 90000 gives "25:00:00".
     */
    public static String formatSecondsAsClock(int s) {
        int hr = s / 3600;
        int x = s % 3600;
        int min = x / 60;
        int sec = x % 60;
        return padTwoDigits(hr) +":"+ padTwoDigits(min)+":"+padTwoDigits(sec);
    }

    /**
     * Only the hour part is printed: 7260 gives "02小时".
     */
    public static String formatHours(int s) {
        int hr = s / 3600;
        int x = s % 3600;
        int min = x / 60;
        int sec = x % 60;
        return padTwoDigits(hr) +"小时";
    }

    /**
     * Hours are discarded: 3725 gives "02:05".
     */
    public static String formatMinutesSeconds(int s) {
        int hr = s / 3600;
        int x = s % 3600;
        int min = x / 60;
        int sec = x % 60;
        return padTwoDigits(min)+":"+padTwoDigits(sec);
    }

    public static Date getDateOfYear(int year) {
        Calendar cal = Calendar.getInstance();
        // clear resets every field, so after setting YEAR the result is Jan 1 00:00:00.000 local
        // time of that year.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    public static Date getLastDayOfPriorYear() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // The year is read before clear, which would otherwise wipe it; afterwards the remaining
        // fields default to Jan 1 00:00.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        // The calendar is Jan 1 of the current year. add crosses into the prior year, so this
        // yields Dec 31 of the prior year at 00:00 local time.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return cal.getTime();
    }

    /**
     * Leading zero units are omitted but lower ones kept: 90,061,000 ms gives "1天1小时1分钟1秒",
     * 3,600,000 ms gives "1小时0分钟0秒"; under one second, or d2 after d1, gives "".
     */
    public static String formatTimeDifference(Date d1, Date d2) {
        long diff = d1.getTime() - d2.getTime();
        long days = diff / (24 * 60 * 60 * 1000);
        diff = diff % (24 * 60 * 60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        diff = diff % (60 * 60 * 1000);
        long minutes = diff / (60 * 1000);
        diff = diff % (60 * 1000);
        long s = diff / 1000;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟" + s + "秒";
        }
        else if (hours > 0) {
            return hours + "小时" + minutes + "分钟" + s + "秒";
        }
        else if (minutes > 0) {
            return minutes + "分钟" + s + "秒";
        }
        else if (s > 0) {
            return s + "秒";
        }
        else {
            return "";
        }
    }

    public static Date toShanghaiTime(Date tm){
        SimpleDateFormat geoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone geoTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
        geoDateFormat.setTimeZone(geoTimeZone);
        try {
            tm = geoDateFormat.parse(geoDateFormat.format(tm));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tm;
    }

    public static Date getCurrentShanghaiTime(){
        Date currentDate = new Date();
        SimpleDateFormat geoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        geoDateFormat.setTimeZone(gmtTimeZone);

        try {
            currentDate = geoDateFormat.parse(geoDateFormat.format(currentDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        geoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone geoTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
        geoDateFormat.setTimeZone(geoTimeZone);

        try {
            currentDate = geoDateFormat.parse(geoDateFormat.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    /**
     * Picks the largest unit reaching 1, with 7-day weeks and 30-day months: 90 s gives "1分钟前", 10
     * days "1周前", 45 days "1个月前"; under a minute gives "刚刚" and a future t gives "".
     */
    public static String formatTimeAgo(long t) {
        Date nowDate = new Date();
        long timeLag = nowDate.getTime() - t;//现在距该时间的毫秒数差
        if (timeLag < 0){
            return "";
        }
        long days = timeLag / (1000 * 60 * 60 * 24);//现在距天数时间差

        long hours = timeLag / (1000 * 60 * 60);//现在距小时数时间差

        long minutes = (timeLag / (1000 * 60));//现在距分钟数时间差

        long weeks = timeLag / (1000 * 60 * 60 * 24 * 7);//现在距星期数时间差

        // The month divisor uses long literals because 2,592,000,000 ms exceeds the int range; the
        // week divisor, 604,800,000, still fits.
        long months = timeLag / (1000L * 60L * 60L * 24L * 30L);//现在距月份数时间差

        if (months >= 1) {
            return (int) months + "个月前";
        }else if(weeks >= 1){
            return (int) weeks + "周前";
        } else if(days >= 1){
            return (int) days + "天前";
        } else if(hours >= 1){
            return (int) hours + "小时前";
        } else if(minutes >= 1){
            return (int) minutes + "分钟前";
        }else {
            return "刚刚";
        }
    }

    public static boolean isSaturday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    public static boolean isLastDayOfPriorYear(Date date) {
        // Because daysBetween truncates, this is true for any date less than 24 h either side of
        // Dec 31 00:00 of the prior year.
        return daysBetween(date, getLastDayOfPriorYear()) == 0;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Two nulls count as the same day, one null as different; otherwise the yyyy-MM-dd texts
        // in the default zone are compared.
        if (date1 == null && date2 == null) {
            return true;
        }
        if (date1 == null) {
            return false;
        }

        if (date2 == null) {
            return false;
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormatter.format(date1).equals(dateFormatter.format(date2));
    }

    public static boolean isToday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date today = new Date();
        Calendar calToday = Calendar.getInstance();
        calToday.setTime(today);

        // Year, month and day-of-month must all match the current time in the default zone.
        boolean isThisYear = cal.get(Calendar.YEAR) == calToday.get(Calendar.YEAR);
        boolean isThisMonth = cal.get(Calendar.MONTH) == calToday.get(Calendar.MONTH);
        boolean isSameDay = cal.get(Calendar.DAY_OF_MONTH)==calToday.get(Calendar.DAY_OF_MONTH);
        return isThisYear && isThisMonth && isSameDay;
    }

    // test
    public static void main(String[] args) {
        parseDateWithPattern("2017-07-26T13:45:45Z", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        parseDate("2015-12-27");
        parseDate("2016-04-27");

        String s = formatDuration(3600);
        System.out.println("s = " +s);
        s = formatDuration(3661);
        System.out.println("s = " +s);
        s = formatDuration(3599);
        System.out.println("s = " +s);

        s = formatDuration(59);
        System.out.println("s = " +s);
        s = formatDuration(61);
        System.out.println("s = " +s);

        s = formatDuration(7200);
        System.out.println("s = " +s);
        s = formatDuration(7259);
        System.out.println("s = " +s);
        s = formatDuration(7260);
        System.out.println("s = " +s);
        s = formatDuration(7860);
        System.out.println("s = " +s);

        s = formatDuration(61);
        System.out.println("s = " +s);
        s = formatDuration(360);
        System.out.println("s = " +s);
        s = formatDuration(119);
        System.out.println("s = " +s);
        s = formatDuration(120);
        System.out.println("s = " +s);
        s = formatDuration(121);
        System.out.println("s = " +s);

        Date d = addDays(new Date(), -20);
        s = formatDate(d);
        System.out.println("s = " +s);
    }

    /**
     * 解析日期,采用默认格式"yyyy-MM-dd"
     * @param str 日期串
     * @return 对应日期,错误时为null
     */
    public static Date parseDate(String str) {
        Date date = null;
        // SimpleDateFormat is lenient by default and stops at the end of the pattern, so
        // "2015-13-01" rolls to 2016-01-01 and trailing text is ignored; a ParseException is
        // logged and null returned.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = dateFormatter.parse(str);
        } catch (ParseException e) {
            AppLog.logError("DateTimeUtils.parseDate ParseException", e);
        }
        return date;
    }

    public static Date parseDateWithPattern(String str, String pattern) {
        Date date = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        try {
            // Unlike parseDate, a failure here is not logged; the result is simply null.
            date = dateFormatter.parse(str);
        } catch (ParseException e) {
            // 解析失败时返回null
        }
        return date;
    }
}
