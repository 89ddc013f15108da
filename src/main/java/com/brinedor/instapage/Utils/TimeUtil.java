/*
 * Formats a seconds-since-1970 timestamp, passed as decimal text, for display. Today gets a
 * localized relative phrase, other days in the current year get month-day, and earlier or later
 * years get the full date. The relative text is built from string resources and coarse units
 * counted in seconds.
 */
package com.brinedor.instapage.Utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.brinedor.instapage.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil
{
    
    public static final long ONE_MINUTE = 60L;
    
    public static final long ONE_HOUR = 3600L;
    
    public static final long ONE_DAY = 86400L;
    
    /**
     * Month and year are approximations: a month is 30 days, and a year is 12 such months, or 360
     * days.
     */
    public static final long ONE_MONTH = 2592000L;
    
    public static final long ONE_YEAR = 31104000L;
    
    public static String isThisYear(Context mContext, String createdAt)
    {
        
        // The string must be a decimal number of seconds. Anything else throws
        // NumberFormatException to the caller.
        long dateTime = Long.parseLong(createdAt);
        Date date = new Date(dateTime * 1000L);
        Date currentTime = new Date(System.currentTimeMillis());
        String result = null;
        
        // Years are compared with Date.getYear in the default time zone.
        if (date.getYear() == currentTime.getYear())
        {
            
            // Only today gets relative text, so an hour ago gives the hours phrase, while
            // yesterday in the same year gives MM-dd.
            if (DateUtils.isToday(dateTime * 1000L))
            {
                result = revertTime(mContext, createdAt);
            }
            else
            {
                SimpleDateFormat df;
                df = new SimpleDateFormat("MM-dd"); // 设置显示格式
                result = df.format(date);
            }
        }
        
        else
        {
            
            SimpleDateFormat df;
            df = new SimpleDateFormat("yyyy-MM-dd"); // 设置显示格式
            result = df.format(date);
            
        }
        
        return result;
        
    }
    
    public static String revertTime(Context mContext, String time)
    {
        
        long recordTime = Long.parseLong(time);
        // The division is integer division, so the value is already whole seconds, truncated,
        // before Math.ceil sees it.
        long unixTime = (long)Math.ceil(System.currentTimeMillis() / 1000);
        long timePassed = unixTime - recordTime;
        String updateAtValue;
        // A future timestamp makes timePassed negative, which also lands in this first branch.
        if (timePassed < ONE_MINUTE)
        {
            updateAtValue =
                mContext.getResources().getString(
                    R.string.updated_just_now_message);
        }
        
        else if (timePassed < ONE_HOUR)
        {
            
            // Each branch divides by its unit and truncates, so 150 s gives 2 minutes and 7200 s
            // gives 2 hours.
            long timeIntoFormat = timePassed / ONE_MINUTE;
            
            String value = timeIntoFormat
                + mContext.getResources().getString(R.string.minutes);
            // The number and unit word are inserted into the updated_time_ago format string.
            updateAtValue =
                String.format(mContext.getResources().getString(
                    R.string.updated_time_ago), value);
            
        }
        
        else if (timePassed < ONE_DAY)
        {
            
            long timeIntoFormat = timePassed / ONE_HOUR;
            String value = timeIntoFormat
                + mContext.getResources().getString(R.string.hours);
            
            updateAtValue =
                String.format(mContext.getResources().getString(
                    R.string.updated_time_ago), value);
            
        }
        
        else if (timePassed < ONE_MONTH)
        {
            
            long timeIntoFormat = timePassed / ONE_DAY;
            String value = timeIntoFormat
                + mContext.getResources().getString(R.string.days);
            updateAtValue =
                String.format(mContext.getResources().getString(
                    R.string.updated_time_ago), value);
            
        }
        else if (timePassed < ONE_YEAR)
        {
            
            // For example, 40 days (3456000 s) is past ONE_MONTH, so it shows as 1 month, and 400
            // days reaches the years branch as 1 year.
            long timeIntoFormat = timePassed / ONE_MONTH;
            String value = timeIntoFormat
                + mContext.getResources().getString(R.string.months);
            updateAtValue =
                String.format(mContext.getResources().getString(
                    R.string.updated_time_ago), value);
            
        }
        
        else
        {
            
            long timeIntoFormat = timePassed / ONE_YEAR;
            String value = timeIntoFormat
                + mContext.getResources().getString(R.string.years);
            updateAtValue =
                String.format(mContext.getResources().getString(
                    R.string.updated_time_ago), value);
        }
        
        return updateAtValue;
    }
    
}
