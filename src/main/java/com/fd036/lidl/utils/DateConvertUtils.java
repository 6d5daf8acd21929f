/*
 * Converts between epoch milliseconds, formatted date strings and yyyyMMdd integers, and builds
 * week ranges for calendar views. Some helpers format or parse in UTC and others in the device
 * zone. The user/UTC shifts add or subtract only the zone's raw offset, so daylight saving is not
 * applied. Instances of the class only hold one week range, as start and end yyyyMMdd integers,
 * for getTimeSectionOfWeek and getTimeSectionOfMonth. A ParseException is printed and the helper
 * returns 0 or null, or keeps the current time.
 */
package com.fd036.lidl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConvertUtils {
	public static final long DAY_OF_MILL=24*60*60*1000L;//每天86400000毫秒
	public static final long WEEK_OF_MILL=DAY_OF_MILL*7;//每周
	/**
	 * Week start as a yyyyMMdd integer, e.g. 20240310; mEndTime holds the matching last day in the
	 * same form.
	 */
	public int mStartTime;
	public int mEndTime;
	/**
	 * Drops the sub-second part by integer division, e.g. 1700000000123 becomes 1700000000000.
	 */
	public static long getCurrentTimeMillis() {
		//去掉不足一秒的毫秒部分
		return System.currentTimeMillis() / 1000 * 1000;
	}
	/**
	 * Formats the current moment with this pattern in the device time zone.
	 */
	public static String getDateToString(String pattern) {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.US);
		return sf.format(d);
	}  
  
    /** 
     * 将时间戳转为字符串  
     */    
    public static String convertTimeToServiceType(long cc_time) {    
       // Formats through convertTimeToString, so the text shows the UTC wall clock, not the
       // device's.
       return  convertTimeToString(cc_time,"yyyy-MM-dd HH:mm:ss");
       
    }    
    /**
     * 获取用户
     * @param cc_time
     * @return
     */
    public static Date getDate(long cc_time)
    {
    	SimpleDateFormat sim =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date =null;
		try {
			// The string holds UTC fields but is parsed in the device zone, so the returned Date
			// shows those same fields locally; in a UTC+2 zone, 10:00 UTC becomes a Date at 10:00
			// local, i.e. 08:00 UTC. Returns null if parsing fails.
			date = sim.parse(convertTimeToServiceType(cc_time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    	
    }
    
    public static int getMonthDay(int date)
    {
    	Date getDate=getDate(date);
    	int year=getDate.getYear();
    	int month=getDate.getMonth();
    	Calendar cal=Calendar.getInstance();
    	cal.set(Calendar.YEAR, year);
    	cal.set(Calendar.MONTH, month);
    	cal.get(Calendar.MONTH);
    	return 1;
    }
    
    //将时间戳转为字符串    
    public static String convertTimeToString(long cc_time,String formatType) {    
        long times =  cc_time;  
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.US);
        TimeZone timeZoneUTCYuan = TimeZone.getTimeZone("UTC");
        // With UTC the same instant gives the same text on every device; convertTimeToStringT
        // formats in the device zone instead.
        sdf.setTimeZone(timeZoneUTCYuan);
        Date d = new Date(times);    
        return sdf.format(d);    
}    
    public static String convertTimeToStringT(long cc_time,String formatType) {    
		        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.US);	        
        // Passing the long directly works because DateFormat.format also accepts a Number as epoch
        // milliseconds; the device time zone applies.
        return sdf.format(cc_time);    
}   
  
    /** 
     * 把时间根据时、分、秒转换为时间段  
     */    
    public static long convertStringToTimeT(String StrDate,String formatType) {    
          
          
        // No time zone is set, so the text is read as device-local time; a parse failure returns
        // 0.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.US);
        long times=0;  
        try {    
            times = sdf.parse(StrDate).getTime();    
        } catch (ParseException e) {    
            e.printStackTrace();    
        }    
        return times;    
}
    /** 
     * 把时间根据年月日 转换为时间段  
     */    
    public static long convertServiceTypeToMill(String StrDate) {    
            
        return convertStringToMill(StrDate, "yyyy-MM-dd HH:mm:ss");
    }
    /** 
     * 把时间根据年月日 转换为时间段  
     */    
    public static long convertStringToMill(String StrDate,String formatStringType) {    
        
        
        SimpleDateFormat sdf = new SimpleDateFormat(formatStringType, Locale.US);
        TimeZone timeZoneUTCYuan = TimeZone.getTimeZone("UTC");
        // Reads the text as UTC, the inverse of convertTimeToString: "1970-01-01 00:00:01" gives
        // 1000.
        sdf.setTimeZone(timeZoneUTCYuan);
        long times=0;  
        try {    
            times = sdf.parse(StrDate).getTime();    
        } catch (ParseException e) {    
            e.printStackTrace();    
        }    
        return times;    
    }    
    /**
     * 将用户当前时间转为utc时间
     * @param strDate
     * @return
     */
    public static String convertUserToUTC(String strDate,String formatStringType)
    {
    	// Raw offset only, so daylight saving is not included.
    	long offset=TimeZone.getDefault().getRawOffset();
    	SimpleDateFormat sdf = new SimpleDateFormat(formatStringType, Locale.US);
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	long utcMills=0;
    	try {
    		// The text is parsed as UTC, then shifted back by the device offset; with an offset of
    		// +1 h, "2024-01-01 10:00:00" becomes "2024-01-01 09:00:00". If parsing fails utcMills
    		// stays 0 and the epoch itself is formatted.
    		utcMills=sdf.parse(strDate).getTime()-offset;
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return sdf.format(utcMills);
    }
    
    /**
     * 将utc时间戳转为用户时间
     * @param cur_mills
     * @param formatStringType
     * @return
     */
    public static String convertUTCToUser(long cur_mills,String formatStringType)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(formatStringType, Locale.US);
		Calendar d=Calendar.getInstance();
		d.setTimeInMillis(cur_mills);
        // Formats in the device zone; the Calendar step yields the same instant as new
        // Date(cur_mills).
        return sdf.format(d.getTime());
    }
    /**
     * 将utc转为用户
     * @param cur_mills
     * @return
     */
    public static long convertUTCMillToUserMill(long cur_mills)
    {
    	Calendar calendar=Calendar.getInstance();
    	int utc_timezone=calendar.getTimeZone().getRawOffset();
    	// Adds the raw offset, so the result holds local wall-clock fields read as if they were
    	// UTC; convertUserMillToUTCMill subtracts the same amount.
    	return cur_mills+utc_timezone;
    }
  //将用户转为utc时间戳
    public static long convertUserMillToUTCMill(long cur_mills)
    {
    	Calendar calendar=Calendar.getInstance();
    	int utc_timezone=calendar.getTimeZone().getRawOffset();
    	return cur_mills-utc_timezone;
    }
  //将用户时间转为utc时间戳
    public static long convertUserToUTCMill(String strDate,String formatStringType)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(formatStringType, Locale.US);
        long milltime=0;  
        try {  
        	// Parsed in the device zone, so this is the instant of that local time; 0 on failure.
        	milltime = sdf.parse(strDate).getTime();
        } catch (ParseException e) {    
            e.printStackTrace();    
        }
        
        return milltime;    
    }
    
    public static int getDayOfWeek(int date,String formatStringType)
    {
    	Calendar cal=Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat(formatStringType, Locale.US);
    	try
		{
			// The int is turned into text, so formatStringType must match its digits, such as
			// yyyyMMdd; on failure cal keeps the current time.
			cal.setTimeInMillis(sdf.parse(date+"").getTime());
		}
		 catch (ParseException e)
		 {
			e.printStackTrace();
		}
    	// Calendar counts Sunday as 1, so the result runs from 0 for Sunday to 6 for Saturday.
    	return cal.get(Calendar.DAY_OF_WEEK)-1;
    }
    /**
     * 选择周的所有时段
     * @param userMill
     * @return
     */
    public static DateConvertUtils getTimeSectionOfWeek(long userMill)
    {

    	DateConvertUtils timeSection=new DateConvertUtils();
    	Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	//加上当前时区的偏移
    	int utc_timezone=TimeZone.getDefault().getRawOffset();
    	// Shifting by the raw offset and reading with a UTC calendar makes the calendar fields
    	// show the local date.
    	userMill=userMill+utc_timezone;
    	//0-6
    	calendar.setTimeInMillis(userMill);
    	// Days since the week's first day, which the default locale decides; +7 keeps the value
    	// non-negative. For Wednesday 2024-03-13 with Sunday first, 4-1=3, so the range is
    	// 20240310 to 20240316.
    	int dayVal=(calendar.get(calendar.DAY_OF_WEEK)-calendar.getFirstDayOfWeek()+7)%7;//还没有减一    	
    	//设置本周首日  当前时间-dayVal天
    	calendar.setTimeInMillis(userMill-(dayVal)*DAY_OF_MILL);
    	// Calendar months start at 0, hence +1 before packing year, month and day into yyyyMMdd.
    	timeSection.mStartTime=(calendar.get(Calendar.YEAR))*10000+(calendar.get(Calendar.MONTH)+1)*100+calendar.get(Calendar.DAY_OF_MONTH);
    	 
    	//设置本周末日  当前时间+(6-dayVal)天
    	calendar.setTimeInMillis(userMill+(7-dayVal-1)*DAY_OF_MILL);
    	timeSection.mEndTime=(calendar.get(Calendar.YEAR))*10000+(calendar.get(Calendar.MONTH)+1)*100+calendar.get(Calendar.DAY_OF_MONTH);
    	
    	return timeSection;
    }
    /**
     * 获取每月的各个周的时间段
     * @param date
     * @return
     */
    public static ArrayList<DateConvertUtils> getTimeSectionOfMonth(int date)
    {
    	ArrayList<DateConvertUtils> timeSections=new ArrayList<DateConvertUtils>();
    	Calendar calendar=Calendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
    	try
		{
    		//获取用户本地时间 
			calendar.setTimeInMillis(sdf.parse(date+"").getTime());
		}
		 catch (ParseException e)
		 {
			e.printStackTrace();
		}
		//获取当月的天数
    	int days=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	// Integer arithmetic on yyyyMMdd: 20240315 gives startDay 20240301 and, with 31 days,
    	// endDay 20240331.
    	int startDay=(date/100)*100+1;
    	int firstDay=1;
    	int endDay=(date/100)*100+days;
    	// Moves to the first of the month; the time of day stays as parsed.
    	calendar.set((date/10000), (date/100)%100-1, firstDay);
    	//当月第一天是周几(0为周日)
    	int dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK)-1;
    	int firstEnterWeek=0;
    	SimpleDateFormat dateT=new SimpleDateFormat("yyyyMMdd", Locale.US);
    	int weekEndDay=endDay;
    	// If the month does not start on Sunday, the first range begins on the Sunday before the
    	// 1st, which may fall in the previous month, and ends on the first Saturday. March 2024
    	// starts on Friday (5), giving 20240225 to 20240302.
    	if(dayOfWeek>0)
    	{
    		calendar.add(Calendar.DATE, -dayOfWeek);
    		try {
				startDay=Integer.parseInt(dateT.format(calendar.getTime()));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    		calendar.add(Calendar.DATE, 6);
    		try {
    			weekEndDay=Integer.parseInt(dateT.format(calendar.getTime()));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    		
    		DateConvertUtils timeEntity=new DateConvertUtils();
    		timeEntity.mStartTime=startDay;
    		timeEntity.mEndTime=weekEndDay;
    		timeSections.add(timeEntity);
    		firstEnterWeek=1;
    	}
    	//周，第一周已经在上面计算过，这里就不再计算了
    	for(int i=0;i<4;i++)
    	{
    		// Up to four full weeks follow, built by adding to the integer date. This works
    		// because a week is kept only while its end is at or below endDay, so no sum crosses
    		// the month end. For March 2024 these are 20240303–20240309 through 20240324–20240330.
    		DateConvertUtils timeEntity=new DateConvertUtils();
    		if(firstEnterWeek==0)
        	{
            	timeEntity.mStartTime=startDay;
        	}
        	//从第二次进入，下一周的第一天=上一周的最后一天+1
        	else
        	{
        		// firstEnterWeek counts the ranges added so far, so this reads the newest one.
        		timeEntity.mStartTime=timeSections.get(firstEnterWeek-1).mEndTime+1;
        	}
        	timeEntity.mEndTime=timeEntity.mStartTime+6;
        	if(timeEntity.mEndTime<=endDay)
        	{
                timeSections.add(timeEntity);
                firstEnterWeek++;
        	}
        	else
        	{
        		break;
        	}
    	}
    	//设置当月的最后一天
    	calendar.set((date/10000), (date/100)%100-1, days);
    	//补齐到周六还需要添加的天数
    	int lastDays=7-calendar.get(Calendar.DAY_OF_WEEK);

    	// lastDays counts the days from the month's last day to Saturday. March 31, 2024 is a
    	// Sunday (1), so 6 days are added and the final range is 20240331 to 20240406. A month
    	// ending on Saturday gets no extra range.
    	if(lastDays>0)
    	{
    		//加上最后一天的天数
    		calendar.add(Calendar.DATE, lastDays);
    		try {
    			weekEndDay=Integer.parseInt(dateT.format(calendar.getTime()));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		DateConvertUtils timeEntity=new DateConvertUtils();
    		// Starts the day after the previous range ends, which is still within the month.
    		timeEntity.mStartTime=timeSections.get(timeSections.size()-1).mEndTime+1;
    		timeEntity.mEndTime=weekEndDay;
    		timeSections.add(timeEntity);
    	}
    	
    	return timeSections;
    }
    /**
     * 获取curTime往前position个月的月初日期(yyyyMMdd)
     * @param curTime
     * @param position
     * @return
     */
    public static int getPreMonth(int curTime,int position)
    {
    	
    	// Returns the first day of the month position months back. From 20240315, position 2 gives
    	// 20240101; position 3 makes month 0 and gives 20231201; position 15 gives offMonth 12,
    	// offYear 2 and 20221201.
    	int year=curTime/10000;
    	int month=curTime/100%100;
    	
    	int offMonth=position-month;
		int offYear=offMonth/12+1;
		month=month-position;
		if(month==0)
		{
			year=year-1;
			month=12;
		}
		else if(month<0)
		{
			year=year-offYear;
			// For position 5 from March: offMonth is 2, so month becomes 12-2=10 with year-1,
			// giving 20231001.
			month=12-(offMonth%12);
		}
		return year*10000+month*100+1;
    	
    }
    /**
     * 获取curTime往后position个月的月初日期(yyyyMMdd)
     * @param curTime
     * @param position
     * @return
     */
    public static int getNextMonth(int curTime,int position)
    {
    	
    	int year=curTime/10000;
    	int month=curTime/100%100;
    
    	//offYear为正数说明已经超过一年了
    	month=month+position;
    	// From 20240315 with position 10, month 13 gives 20250101; with position 9, month 12
    	// leaves month 12 of the same year, 20241201.
    	int offYear=month/12;
		if(month>=12)
		{
			month=month%12;
			if(month==0)
			{
				year=year+(offYear-1);
			}
			else
			{
				year=year+offYear;
			}
			month=month==0?12:month;
		}
		return year*10000+month*100+1;
    	
    }
    /**
     * curtime在给定格式中添加或者减少一天 offset（>0:加一天，<0:减去一天）
     * @param curtime
     * @param offset
     * @return
     */
    public static String getNextOrPreDay(int curtime,int offset)
    {
    	int year=curtime/10000;
    	int month=(curtime%10000)/100-1;
    	int day=curtime%100;
    	SimpleDateFormat f=new SimpleDateFormat("yyyyMMdd", Locale.US);
    	Calendar c=Calendar.getInstance();
    	// Calendar.add rolls over months and years: 20240301 with offset -1 gives "20240229". The
    	// time of day is the current one, but only the date is formatted.
    	c.set(year, month, day);
    	//大于0代表向后移动offset天，小于0代表向前移动offset天
    	c.add(Calendar.DAY_OF_MONTH, offset);
    	return f.format(c.getTime());
    }


	public static int getWeekOfDay(long cur_time) {
		//格式yyyyMMdd
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd", Locale.US);
		int year=(int)(cur_time/10000);
		int month=(int)(cur_time%10000/100)-1;
		int day=(int)(cur_time%100);
		//周日为0，周一为1
		Calendar cal=Calendar.getInstance();
		// Same yyyyMMdd split as getNextOrPreDay; the result is 0 for Sunday through 6 for
		// Saturday.
		cal.set(year, month, day);
		
		return cal.get(Calendar.DAY_OF_WEEK)-1;
	}
	public static long getNextWeek(long cur_time) {
		// Adds exactly seven 24-hour days in milliseconds; no calendar rules are applied.
		return cur_time+WEEK_OF_MILL;
       
	}
	public static long getPreWeek(long cur_time) {
		return cur_time-WEEK_OF_MILL;
	}

}
