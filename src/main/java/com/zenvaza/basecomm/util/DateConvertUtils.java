/*
 * Static helpers convert between epoch millis and date strings in either UTC or the device's
 * default zone, and do calendar arithmetic on dates packed as yyyyMMdd ints. Local/UTC shifts use
 * TimeZone.getRawOffset, which leaves daylight saving out. Instances carry only mStartTime and
 * mEndTime, filled by getTimeSectionOfWeek and getTimeSectionOfMonth. Every method builds its own
 * SimpleDateFormat and Calendar, so none is shared between calls.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;

import com.zenvaza.basecomm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date类型转换工具；实例保存一个以yyyyMMdd表示的时间段（mStartTime至mEndTime）
 */

public class DateConvertUtils {

	/**
	 * 毫秒数
	 */
	public static final long WEEK_OF_MILL = 7 * 24 * 60 * 60 * 1000l;
	public static final long DAY_OF_MILL = 24 * 60 * 60 * 1000l;

	/**
	 * 
	 * @return 去掉毫秒部分的当前时间戳
	 */
	public static long getCurrentTimeMillis() {
		// Integer division drops the milliseconds: 1,234,567 → 1,234,000.
		return ((System.currentTimeMillis() / 1000) * 1000);
	}

	/**
	 * 将时间转换为指定的格式
	 * 
	 * @param mill
	 *            时间戳
	 * @return UTC时间 如2015-10-16 14:05:05
	 */
	public static String convertTimeToServiceType(long mill) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(mill));
	}

	/**
	 * 
	 * @param millUTC
	 *            时间戳
	 * @param formatStr
	 *            时间格式 如：yyyy-MM-dd yyyy-MM-dd HH: yyyy-MM-dd HH:mm yyyy-MM-dd
	 *            HH:mm:ss等
	 * @return UTC时间 如2015-10-16 14:05:05
	 */
	public static String convertTimeToString(long millUTC, String formatStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr,Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(millUTC));
	}

	/**
	 * UTC时间 2015-10-16 14:05:05 转换为时间戳类型
	 * 
	 * @param dateString
	 *            UTC时间 如2015-10-16 14:05:05
	 * @return 返回能计算或设置时间的时间戳
	 */
	public static long convertServiceTypeToMill(String dateString) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// A parse failure leaves 0, the same value as the epoch, so callers cannot tell the two
		// apart.
		long millUTC = 0;
		try {
			Date d = sdf.parse(dateString);
			millUTC = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return millUTC;
	}

	/**
	 * 
	 * @param UTCStr
	 *            如2015-10-16 14:05:05
	 * @param UTCFormat
	 *            如yyyy-MM-dd HH:mm:ss
	 * @return 返回能计算或设置时间的时间戳
	 */
	public static long convertStringToMill(String UTCStr, String UTCFormat) {

		SimpleDateFormat sdf = new SimpleDateFormat(UTCFormat,Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		long millUTC = 0;
		try {
			Date d = sdf.parse(UTCStr);
			millUTC = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return millUTC;
	}

	/**
	 * 本地时间转换为UTC时间
	 */
	public static String convertUserToUTC(String originalTime, String stringFormat) {

		long rawOffset = TimeZone.getDefault().getRawOffset();

		SimpleDateFormat sdf = new SimpleDateFormat(stringFormat,Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// 按UTC解析后减去本地时区偏移
		long mill = 0;
		try {
			// Parsing as UTC and subtracting the offset moves the wall-clock text back by the zone
			// offset: in a +8 h zone, 14:00 becomes 06:00. A parse failure formats 0, the epoch.
			mill = sdf.parse(originalTime).getTime() - rawOffset;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sdf.format(mill);
	}

	/**
	 * UTC时间转换为本地时间
	 * 
	 * @param mill
	 *            时间戳
	 * @param dateFormat
	 *            时间格式
	 */
	public static String convertUTCToUser(long mill, String dateFormat) {
		// No zone is set, so the text uses the device's default zone.
		SimpleDateFormat format = new SimpleDateFormat(dateFormat,Locale.US);
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(mill);

		return format.format(cl.getTime());
	}

	/**
	 * 将世界协调时间时间戳转为本地时间戳
	 * 
	 * @param millUTC 世界协调时间戳
	 * @return 本地时间戳
	 */
	public static long convertUTCMillToUserMill(long millUTC) {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// convertUserMillToUTCMill subtracts the same raw offset, so the two methods undo each
		// other.
		return millUTC + timeZone.getRawOffset();
	}

	/**
	 * 将本地时间戳转为世界协调时间时间戳
	 * 
	 * @param mill 本地时间戳
	 * @return 世界协调时间戳
	 */
	public static long convertUserMillToUTCMill(long mill) {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		return mill - timeZone.getRawOffset();
	}

	/**
	 * 根据时间格式将将本地字符串时间转换成世界协调时间戳
	 * 
	 * @param UTCStr 如2016-07-04 9:00:00
	 * @param formatStr 时间格式如yyyy-MM-dd HH:mm:ss
	 */
	public static long convertUserToUTCMill(String UTCStr, String formatStr) {

		// "0" is replaced by the epoch's day, which parses only when formatStr is yyyyMMdd.
		if ("0".equals(UTCStr)) {
			UTCStr = "19700101";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatStr,Locale.US);

		long mill = 0;

		try {
			// No zone is set, so the text is read as local time; unparsable text gives 0.
			mill = sdf.parse(UTCStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mill;
	}

	/**
	 * 获得指定日期是星期几
	 * 
	 * @param 格式20160701
	 **/
	public static int getDayOfWeek(int day, String format) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.US);
		try {
			Date date = sdf.parse(day + "");
			cal.setTimeInMillis(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0 for Sunday through
		// 6 for Saturday; on a parse failure the current day is used.
		return (cal.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Packed yyyyMMdd dates, inclusive at both ends.
	 */
	public int mStartTime;
	public int mEndTime;

	/**
	 * 根据时间戳位置返回返回周的时间段
	 * 
	 * @param millUTC
	 *            时间戳
	 */
	public static DateConvertUtils getTimeSectionOfWeek(long millUTC) {
		DateConvertUtils tsu = new DateConvertUtils();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		TimeZone timeZone = TimeZone.getDefault();
		int rawOffset = timeZone.getRawOffset();

		// Adding the raw offset and then reading fields from a UTC calendar gives local wall-clock
		// fields.
		millUTC += rawOffset;
		calendar.setTimeInMillis(millUTC);

		// Days since the locale's first day of the week, 0-6: with Sunday first, Wednesday (4)
		// gives 3; with Monday first, Sunday (1) gives (1 - 2 + 7) % 7 = 6.
		int curDayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK)
				- calendar.getFirstDayOfWeek() + 7) % 7;

		// Steps back to the week's first day; the end below steps forward 6 - curDayOfWeek days,
		// so the section spans seven days.
		calendar.setTimeInMillis(millUTC - DAY_OF_MILL * curDayOfWeek);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Packs year × 10000 + month × 100 + day; month 7, day 4 ends in 0704.
		tsu.mStartTime = year * 10000 + month * 100 + day;

		calendar.setTimeInMillis(millUTC + DAY_OF_MILL * (7 - curDayOfWeek - 1));
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		tsu.mEndTime = year * 10000 + month * 100 + day;

		return tsu;
	}

	/**
	 * 返回指定日期所在月份按周划分的时间段
	 * 
	 * @param date
	 *            日期如20160729
	 * @return 以该日期所在月份为基准的各周StartTime_EndTime List
	 */
	public static ArrayList<DateConvertUtils> getTimeSectionOfMonth(int date) {

		ArrayList<DateConvertUtils> allSection = new ArrayList<DateConvertUtils>();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);
		try {
			// A parse failure leaves the calendar at the current time, while monMin, monMax, year
			// and month still come from the int.
			Date d = sdf.parse(date + "");
			cal.setTimeInMillis(d.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 所指日期所在月份最小最大天
		int monMin = (date / 100) * 100 + 1;
		int monMax = (date / 100) * 100 + days;

		// 拿出具体的月份
		int year = (date / 10000);
		int month = ((date / 100) % 100 - 1);

		// 将日期转换为该月份第一天
		cal.set(year, month, 1);

		// 0 when the month starts on Sunday, up to 6 for Saturday.
		int firstDay = cal.get(Calendar.DAY_OF_WEEK) - 1;// 该月第一天距周日的天数
		int sectionCount = 0;// 已加入的时间段数
		int weekEnd = monMax;

		sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);

		if (firstDay > 0) {
			// 计算该月份第一天在本月第一周实际结束时间
			cal.add(Calendar.DAY_OF_MONTH, -firstDay);
			try {
				monMin = Integer.parseInt(sdf.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			cal.add(Calendar.DAY_OF_MONTH, 6);
			try {
				weekEnd = Integer.parseInt(sdf.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			DateConvertUtils tsUtl = new DateConvertUtils();
			tsUtl.mStartTime = monMin;
			tsUtl.mEndTime = weekEnd;
			allSection.add(tsUtl);
			sectionCount = 1;
		}

		// Adds up to four full weeks by integer arithmetic on the packed date; a week ending past
		// monMax breaks the loop before it is added. With a first section ending on day 1, the
		// weeks end on days 8, 15, 22 and 29.
		for (int i = 0; i < 4; i++) {
			DateConvertUtils tsu = new DateConvertUtils();

			if (sectionCount == 0) {
				tsu.mStartTime = monMin;
			} else {
				tsu.mStartTime = allSection.get(sectionCount - 1).mEndTime + 1;
			}
			tsu.mEndTime = tsu.mStartTime + 6;
			if (tsu.mEndTime > monMax) {
				break;
			}

			allSection.add(tsu);
			sectionCount++;
		}

		// 所在月最后一天
		cal.set(year, month, days);
		// Days from the month's last day to the next Saturday: a month ending on Wednesday (4)
		// gives 3.
		firstDay = 7 - cal.get(Calendar.DAY_OF_WEEK);
		if (firstDay > 0) {
			// 计算该月最后一周的结束日期
			cal.add(Calendar.DAY_OF_MONTH, firstDay);
			try {
				weekEnd = Integer.parseInt(sdf.format(cal.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			DateConvertUtils tsUtl = new DateConvertUtils();
			// The tail starts the day after the previous section and may end in the next month;
			// when the last day is a Saturday no tail is added.
			tsUtl.mStartTime = allSection.get(allSection.size() - 1).mEndTime + 1;
			tsUtl.mEndTime = weekEnd;
			allSection.add(tsUtl);
		}

		return allSection;
	}

	/**
	 * 获取指定日期的前几个月 格式 如20150120
	 * 
	 * @param 指定日期
	 * @param 前月份
	 * 
	 * @return 前几个月1日的日期 格式如20150101
	 */
	public static int getPreMonth(int yyyyMMdd, int aheadMonth) {
		int year = (yyyyMMdd / 10000);
		int month = (yyyyMMdd / 100) % 100;

		// With month 3: ahead 5 gives subMonth −2, subYear = 2 / 12 + 1 = 1, month 12 − 2 = 10 of
		// the previous year; ahead 15 gives month 12 two years back; ahead 3 gives 0, taken as
		// month 12 of the previous year.
		int subYear = (aheadMonth - month) / 12 + 1;
		int subMonth = month - aheadMonth;

		if (subMonth == 0) {
			subMonth = 12;
			year--;
		} else if (subMonth < 0) {
			subMonth = 12 - (aheadMonth - month) % 12;
			year -= subYear;
		}

		return year * 10000 + subMonth * 100 + 1;
	}

	/**
	 * 获取指定日期的后几个月 格式为：yyyyMMdd 如20150120
	 * 
	 * @param 指定日期
	 * @param 后月份
	 * 
	 * @return 后几个月1日的日期 格式如20150101
	 */
	public static int getNextMonth(int yyyyMMdd, int aheadMonth) {
		int year = yyyyMMdd / 10000;
		int month = (yyyyMMdd / 100) % 100;

		int subYear = 0;
		int subMonth = 0;

		// Month 11 plus 3 gives 14, so year + 1 and month 2; month 9 plus 3 gives 12, whose
		// remainder 0 means December of the same year, hence subYear − 1 and the change of 0 to 12
		// below.
		subMonth = month + aheadMonth;
		subYear = subMonth / 12;
		if (subMonth >= 12) {
			subMonth = subMonth % 12;
			if (subMonth == 0) {
				year += (subYear - 1);
			} else {
				year += subYear;
			}
		}

		if (subMonth == 0) {
			subMonth = 12;
		}

		return year * 10000 + subMonth * 100 + 1;

	}

	/**
	 * 获取指定日期 向后或向前一天的 日期
	 * 
	 * @param 指定日期
	 * @param 向前向后天数
	 * @return 日期 格式如：yyyyMMdd
	 */
	public static String getNextOrPreDay(int date, int subfix) {
		int year = (date / 10000);
		int month = ((date % 10000) / 100) - 1;
		int day = date % 100;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);

		Calendar cl = Calendar.getInstance();
		cl.set(year, month, day);
		// Calendar.add carries across month and year ends, so a month's last day plus 1 gives day
		// 1 of the next.
		cl.add(Calendar.DAY_OF_MONTH, subfix);

		return sdf.format(cl.getTime());
	}

	/**
	 * 获取指定日期的当天星期几
	 */
	public static int getWeekOfDay(long date) {

		int year = (int) (date / 10000);
		int month = (int) (date % 10000 / 100) - 1;
		int day = (int) (date % 100);
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyyMMdd",Locale.US);
		Calendar cl = Calendar.getInstance();
		cl.set(year, month, day);

		// 0 for Sunday through 6 for Saturday.
		return cl.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Format 时间格式如：yyyy-MM
	 * 
	 * @param 参考时间
	 * @param 结束时间
	 * @return 阶段彼此间隔月
	 */
	public static int countMonths(String fmStart, String fmEnd, String fmString)
			throws ParseException {

		SimpleDateFormat format = new SimpleDateFormat(fmString,Locale.US);

		Calendar cLastUseTime = Calendar.getInstance();
		Calendar curTime = Calendar.getInstance();

		Date dLastUSeTime = format.parse(fmStart);
		Date dCurTime = format.parse(fmEnd);
		cLastUseTime.setTime(dLastUSeTime);
		curTime.setTime(dCurTime);

		int z = 0;
		int value = 1;

		int curYear = curTime.get(Calendar.YEAR);
		int lastUseYear = cLastUseTime.get(Calendar.YEAR);
		// Counts both end months: the same month gives 1, months 1 to 3 of one year give 3. When
		// fmEnd's year is earlier, the same month one year before gives 1 + 12 + 0 = 13.
		z = curYear - lastUseYear;
		if (z < 0) {
			value = value - 12 * z;
			value += cLastUseTime.get(Calendar.MONTH)
					- curTime.get(Calendar.MONTH);
		} else {
			value += 12 * z;
			value += curTime.get(Calendar.MONTH)
					- cLastUseTime.get(Calendar.MONTH);
		}

		return value;
	}

	public static int countDay(long utcstart, long utcEnd) {
		// Reduces both instants to their local day and then to that day's local midnight, so the
		// time of day does not affect the count.
		String dateStart = convertUTCToUser(utcstart, "yyyyMMdd");
		String dateEnd = convertUTCToUser(utcEnd, "yyyyMMdd");
		
		int sc= (int) (convertUserToUTCMill(dateStart, "yyyyMMdd")/1000);
		int ec= (int) (convertUserToUTCMill(dateEnd, "yyyyMMdd")/1000);
		
		// Rounding absorbs a 23- or 25-hour day; both ends count, so the same day gives 1, the
		// next day 2, and an end before the start also 1.
		int value = (int) Math.round((ec-sc)/(60*60*24.0));
		if(value<0){
			return 1;
		}else{
			return value+1;
		}

	}

	public static String getDataDay(long utc, Context mContext) {


		Date now = new Date(utc);

		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		// Read in the default zone; each value 1-7 maps to a day-name string resource.
		int day = cal.get(Calendar.DAY_OF_WEEK);

		String dayValue = null;
		if (day == 1) {
			dayValue = mContext.getString(R.string.Sunday);
		} else if (day == 2) {
			dayValue = mContext.getString(R.string.Monday);
		} else if (day == 3) {
			dayValue = mContext.getString(R.string.Tuesday);
		} else if (day == 4) {
			dayValue = mContext.getString(R.string.Wednesday);
		} else if (day == 5) {
			dayValue = mContext.getString(R.string.Thursday);
		} else if (day == 6) {
			dayValue = mContext.getString(R.string.Friday);
		} else if (day == 7) {
			dayValue = mContext.getString(R.string.Saturday);
		}

		return dayValue;
	}


	public static long getNextWeek(long nowSunday) {
		// Moves by a fixed seven days of millis, with no calendar or zone involved.
		nowSunday = nowSunday + WEEK_OF_MILL;
		return nowSunday;
	}

	public static long getPreWeek(long nowSunday) {
		nowSunday = nowSunday - WEEK_OF_MILL;
		return nowSunday;
	}
}
