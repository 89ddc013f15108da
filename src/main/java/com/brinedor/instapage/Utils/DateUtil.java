/*
 * Parses, builds, shifts and formats dates, gives Chinese weekday labels, and turns a
 * seconds-since-1970 timestamp into short elapsed-time text. Every parse or format call creates
 * its own SimpleDateFormat, so calls share no state. Bad input comes back as null or an empty
 * string rather than as an exception.
 */
package com.brinedor.instapage.Utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	private static final String TAG = "DateUtil";
	
	
	/**
	 * Parses with the default locale and time zone. A null argument or a ParseException yields
	 * null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date datefromString(String stringDate, String formart) {
		
		if (stringDate == null) 
		{
			return null;
		}
		
		if (formart == null)
		{
			return null;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(formart);
		Date date = null;

		try {
			date = sdf.parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		
		if (date != null)
		{
			return date;
		}
		else 
		{
			return null;
		}
		
	}
	
	
	/**
	 * Works like datefromString, but a non-null timeZone sets the zone the text is read in, so
	 * "12:00" with a UTC zone means noon UTC. A null zone keeps the device default.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date datefromStringWithTimeZone(String stringDate, String formart, TimeZone timeZone)
	{
		if (stringDate == null)
		{
			return null;
		}
		
		if (formart == null)
		{
			return null;
		}
		
		
		SimpleDateFormat sdf = new SimpleDateFormat(formart);
		
		if (timeZone != null)
		{
			sdf.setTimeZone(timeZone);
		}
		Date date = null;

		try {
			date = sdf.parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		
		if (date != null)
		{
			return date;
		}
		else 
		{
			return null;
		}
		
	}
	
	
	/**
	 * The month argument is 1-based, so month 3 becomes Calendar index 2 (March). Only year, month
	 * and day are set, so the hour, minute, second and millisecond come from the current time.
	 */
	public static Calendar datefromString(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();  
		cal.set(year, month-1, day);
		return  cal;

	};
	
	
	/**
	 * 给定时间加 时间
	 */
	public static Date addDataHourAndMinute(Date date, int hour,int minute)
	{
		if (date == null)
		{
			return null;
		}
		// Hours are added before minutes, and negative values move backwards. Minute overflow
		// rolls into the hour, so 10:50 plus 0 h 20 min gives 11:10.
		GregorianCalendar gc=new GregorianCalendar();    
		gc.setTime(date);
		gc.add(GregorianCalendar.HOUR, hour);
		gc.add(GregorianCalendar.MINUTE, minute);
		return gc.getTime();
		
	}
	
	/**
	 * The weekday is taken in the default time zone, and a null date throws from setTime.
	 * CNShortWeek differs only in its prefix.
	 */
	public static String CNWeek(Date date)
	{
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String dayOfWeekStr = weekDayZH(week);

		return String.format("星期%s", dayOfWeekStr);
	}
	
	public static String CNShortWeek(Date date)
	{
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String dayOfWeekStr = weekDayZH(week);

		return String.format("周%s", dayOfWeekStr);
	}
	
	
	public static String weekDayZH(int weekday)
	{
		// Maps Calendar.SUNDAY through SATURDAY (1 to 7) to a Chinese weekday character. Any other
		// value leaves the empty string.
		String result = "";
		switch (weekday) 
		{
			case Calendar.SUNDAY: 
			{	
				result = "日";
				break;
			}
			case Calendar.MONDAY: 
			{	
				result = "一";
				break;
			}
			
			case Calendar.TUESDAY: 
			{	
				result = "二";
				break;
			}
			
			case Calendar.WEDNESDAY: 
			{	
				result = "三";
				break;
			}
			
			case Calendar.THURSDAY: 
			{	
				result = "四";
				break;
			}
			
			case Calendar.FRIDAY: 
			{	
				result = "五";
				break;
			}
			
			case Calendar.SATURDAY: 
			{	
				result = "六";
				break;
			}
			
			default:
				break;
		}
		
		return result;
		
	}
	
	public static String DateToStringWithFormat(Date date,String formartString) {
		if(date==null){
			return "";
		}
		
		String dateString="";
		// A null or invalid pattern throws inside the try and is swallowed, so the result stays
		// empty.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formartString,Locale.getDefault());
			dateString=sdf.format(date);
		} catch (Exception e) {
		}
		
		return dateString;
	}
	
	
	/**
	 * 距离当前时间过去了多久
	 * @param unixTime
	 * @return
	 */
	public static String timeAgoFromNowBySince1970Seconds(long unixTime)
	{
		// Works in whole seconds. A timestamp at or after the current time gives an empty string.
		long currentUnixTime =System.currentTimeMillis()/1000;
		long timePassed =  currentUnixTime -  unixTime;
		if (timePassed <= 0) {
			//非法值  返回空
			return "";
		}
		
        String text = "";
        // Each branch floors to a single unit: 150 s gives 2 minutes, 7200 s gives 2 hours, and
        // 90000 s gives 1 day (1.04 floored).
        if (timePassed < 60) {
        	//少于一分钟
        	text = String.format("%d秒", (int)timePassed );
        }else if (timePassed < 60*60) {
        	//不到一个小时  
        	text = String.format("%d分",(int)Math.floor(timePassed/60.0f));
        }else if (timePassed < 60*60*24) {
        	//不到一天 
        	text = String.format("%d小时",(int)Math.floor(timePassed/3600.0f));
        }else if(timePassed >= 60*60*24){
			//多天前 
			text = String.format("%d天",(int)Math.floor(timePassed/3600.0f/24.0f));
        }
        
        return text;
		
	}
	
}
