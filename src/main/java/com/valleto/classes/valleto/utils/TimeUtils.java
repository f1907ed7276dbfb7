/*
 * Formats timestamps as Chinese relative-time labels and durations as clock strings.
 * formatRelativeTime parses a yyyy-MM-dd HH:mm:ss string in the default time zone and compares it
 * with the current time, first by calendar date and then by local day number. formatDuration
 * splits milliseconds into hours, minutes and seconds.
 */
package com.valleto.classes.valleto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must be used from only one
	 * thread at a time.
	 */
	private static SimpleDateFormat dateFormat  = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault());
	private static SimpleDateFormat dateTimeFormat  = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	/**
	 * Returns Unknown for input it cannot parse. On the same day it gives minutes ago (at least 1)
	 * or whole hours ago. For other days it gives 昨天 (yesterday), 前天 (the day before), n天前 for 3
	 * to 5 days, or the yyyy-MM-dd date beyond that. A future time on another day gives a negative
	 * day count that matches no branch, so the result is an empty string.
	 */
	public static String formatRelativeTime(String timeString)
	{
        String formatLog ="";
        Date reqDate=parseDate(timeString);

        if (reqDate==null)
        {
        	return "Unknown";
        }
        Calendar calendar= Calendar.getInstance();
        
        if(dateFormat.format(calendar.getTime()).equals(dateFormat.format(reqDate)))// 在同一天
        {	
        	// Integer division truncates, so 59 minutes gives 0 hours and the minute label, while
        	// 61 minutes gives 1小时前.
        	int hoursAgo = (int) ((calendar.getTimeInMillis()-reqDate.getTime())/(1000*60*60));
            if(hoursAgo==0){
                long m = (calendar.getTimeInMillis()- reqDate.getTime())/60000;
                m = Math.max(m,1);
                formatLog = m +"分钟前";
            }else{
                formatLog = hoursAgo+ "小时前";
            }
        }else{// 跨天
            
            // The zone offset is added before dividing by a day's milliseconds, so these numbers
            // count local midnights. For example, 23:30 yesterday and 00:10 today differ by 1 and
            // give 昨天, even though only 40 minutes have passed.
            int dayNow = (int) ((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()))/((1000L*60*60*24)));
            int dayReq =(int) ((reqDate.getTime() + calendar.getTimeZone().getOffset(reqDate.getTime()))/((1000L*60*60*24)));
            int daysAgo = dayNow-dayReq;
            if(daysAgo==0)
            {
                int hoursAgo = (int) ((calendar.getTimeInMillis()-reqDate.getTime())/(1000*60*60));
                if(hoursAgo==0)
                {
                    long m = (calendar.getTimeInMillis()-reqDate.getTime())/60000;
                    m = Math.max(m,1);
                    formatLog = m+"分钟前";
                }
                else
                {
                    formatLog = hoursAgo+"小时前";
                }
            }else if(daysAgo==1){
                formatLog ="昨天";
            }else if(daysAgo==2){
                formatLog ="前天";
            }else if(daysAgo>2&&daysAgo<=5){
                formatLog =daysAgo+"天前";
            }else if(daysAgo>5){
                formatLog =dateFormat.format(reqDate);
            }
        }
        return formatLog;
    }
    
	
    public static String formatDuration(long durationMillis) {
    	return formatDuration(durationMillis, false);
    }

	/**
	 * Hours are not capped at 24: 90,061,000 ms gives 25:01:01. Without showHoursAlways, a
	 * duration under an hour drops the hours, so 125,000 ms gives 02:05.
	 */
	public static String formatDuration(long durationMillis, boolean showHoursAlways) {
		int seconds = (int) (durationMillis / 1000) % 60 ;
		int minutes = (int) ((durationMillis / (1000*60)) % 60);
	 	int hours   = (int) ((durationMillis / (1000*60*60)));
	
	 	if (showHoursAlways || (hours > 0))
	 	{
	 		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
	 	}
	 	else
	 	{
	 		return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
	 	}
	}
	
	/**
	 * On a parse failure it prints the stack trace and returns null, which formatRelativeTime
	 * turns into Unknown. Parsing is lenient by default, so fields out of range roll over instead
	 * of failing.
	 */
	private static Date parseDate(String timeString)
    {
        Date d=null;
        try {
            d=dateTimeFormat.parse(timeString);
        } catch (ParseException e){
            e.printStackTrace();
        }
        return d;
    }
	
}
