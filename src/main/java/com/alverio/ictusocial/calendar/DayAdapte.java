/*
 * Static date helpers: weekday numbers in a 2 to 8 scheme with Sunday as 8, conversions among
 * Date, "dd/MM/yyyy" text and "yyyy-MM-dd HH:mm:ss" SQL text, alarm arithmetic in minutes, and
 * solar-to-lunar conversion. Each method builds its own Calendar and SimpleDateFormat, so calls
 * share no state. Parsers print the error and return null on bad input. Chained helpers such as
 * sqlToString and stringToSql pass that result straight to the formatter.
 */
package com.alverio.ictusocial.calendar;

import android.annotation.SuppressLint;

import duc.cal.CalConverterVN;
import duc.cal.LunarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DayAdapte {
	public static String tag = "Day - ";
	public static final boolean DEBUG = false;



	/**
	 * Lấy số thứ trong tuần của
	 * 
	 * @param date
	 * @return 2 -> 8
	 */
	public static int getDayOfWeek(Date date) 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Monday to Saturday keep Calendar's values 2 to 7 and Sunday becomes 8, so labels read T2
		// to T7 and then CN.
		if (day == Calendar.SUNDAY)
			return 8;
		return day;
	}
	/**
	 * Chuyển số thứ trong tuần để giưa 2 - 8 tới 1 - 7
	 * @param day - [2-8]
	 * @return [1-7]
	 */
	public static int convertDayOfWeek(short day)
	{
		// Turns 8 back into Calendar.SUNDAY (1); other values pass through unchanged.
		if(day == 8) return Calendar.SUNDAY;
		return day;
	}
	/**
	 * @param date
	 * @return T(từ 2-7) or CN
	 */
	public static String converToStringDayOfWeek(Date date) 
	{
		int day = getDayOfWeek(date);
		if( day == Calendar.SUNDAY || day == 8) return "CN";
		else 
			return "T" + day;
	}

	// ---------------Switch between date format--------------------------//
	/**
	 * 
	 * @param date
	 *            format is "dd/MM/yyyy"
	 * @return
	 */
	public static Date stringToDate(String date) 

	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date_convert = null;
		try {
			date_convert = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_convert;
	}

	public static String dateToString(Date date)

	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String date_convert = sdf.format(date);
		return date_convert;
	}

	public static String ddMMyyyyToString(int d, int m, int y)

	{
		Calendar c = Calendar.getInstance();
		// m is 0-based as in Calendar.set, and the current time of day is kept but not shown.
		c.set(y, m, d);
		return dateToString(c.getTime());
	}

	public static Date sqlToDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_convert = null;
		try {
			date_convert = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_convert;
	}

	public static String dateToSql(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Clears hour, minute and second so the SQL text always ends in 00:00:00 on the same day.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date_convert = sdf.format(c.getTime());
		return date_convert;
	}

	/**
	 * 
	 * @param date
	 * @return dinh dang yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToTimeString(Date date){
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date_convert = sdf.format(c.getTime());
		return date_convert;
	}
	public static String dateToTimeForFile(Date date){
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("HH.mm_dd.MM.yyyy");

		String date_convert = sdf.format(c.getTime());
		return date_convert;
	}
	
	public static String sqlToString(String date) {
		return dateToString(sqlToDate(date));
	}

	public static String stringToSql(String date) {
		return dateToSql(stringToDate(date));
	}
	/**
	 * 
	 * @param time
	 * @return 0,1,...12 => index of the value before the last '-'; 0 if not found
	 */
	public static int getIndexTime(String	 time){
		// pos ends at the last '-', or stays 1 when there is none, so then only the first
		// character is matched. The prefix is matched against "1" to "13" and its index returned:
		// "10-x" gives 9, "5" gives 4, and anything else gives 0, the same as "1".
		int pos = 1;
		for(int i = 0; i < time.length(); i++)
			if(time.charAt(i) == '-') pos = i;
		String []arr = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13"};
		
		
		for(int i = 0; i < arr.length; i++){
			if(time.substring(0, pos).equals(arr[i])) return i;
		}
		return 0;
		 
	}

	public static byte checkBeforeAfterIsADay(Date date_alert, Date now_date) {
		// Same-day dates, compared as dd/MM/yyyy text, give 0 whatever their times; otherwise the
		// result is -1 if date_alert is earlier and 1 if it is later.
		if (dateToString(date_alert).equals(dateToString(now_date)))
			return 0;
		// ngay qua khu
		if (date_alert.before(now_date))
			return -1;
		else
			return 1;// ngay tuong lai
	}

	public static ArrayList<Date> getListDateOfSpaceTime(byte dayofweek,
			Date begin, Date end) {
		ArrayList<Date> list = new ArrayList<Date>();
		// khoi tao calendar
		Calendar c = Calendar.getInstance();
		c.setTime(begin);
		// tim toi ngay dau tien co dayofweek
		for (int i = 0; i < 7; i++) {
			if (c.get(Calendar.DAY_OF_WEEK) == dayofweek)
				break;
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		String ed, tm;
		ed = dateToString(end);

		tm = "";
		// lap
		while (true) {

			tm += dateToString(c.getTime()) + " - ";
			list.add(c.getTime());
			// set toi tuan sau
			c.add(Calendar.DAY_OF_MONTH, 7);
			tm = dateToString(c.getTime());
			// The first match is added before this test, so at least one date is returned. Later
			// weeks are kept while they fall before end or on end's day.
			if (c.getTime().before(end) || tm.equals(ed)) {
			} else
				break;
		}
		return list;
	}

	/**
	 * 
	 * @param date
	 * @param time
	 * @return minutes until the alarm; 0 if two or more days ahead, -1 if it is now
	 */
	public static long setAlarm(String date, String time) {
		Calendar calendar = Calendar.getInstance();
		int nowh = calendar.get(Calendar.HOUR_OF_DAY);
		int nowm = calendar.get(Calendar.MINUTE);
		// Formatting and then parsing today drops the time, which gives midnight today.
		Date dtn = stringToDate(dateToString(calendar.getTime()));

		int[] t = getTime(time);

		calendar.setTime(stringToDate(date));
		// Whole days from today to the date, across months and years.
		int sdt = (int) Math.round((calendar.getTimeInMillis() - dtn.getTime()) / 86400000.0);

		// Example: with the date tomorrow, time "08:30" and the clock at 22:10, this gives 1440 +
		// (8 - 22) * 60 + 30 - 10 = 620 minutes. A past moment gives a negative value, which is
		// returned as is. An unparsable time from getTime adds -1 to both parts.
		long num_date = sdt * 24 * 60 + (t[0] - nowh) * 60 + t[1] - nowm;
		if (sdt >= 2)
			num_date = 0;
		else if (num_date == 0)
			num_date = -1;

		return num_date;
	}

	public static int[] getTime(String str_time) {
		// Both parts stay -1 for null, empty or colon-less input. "08:30" gives {8, 30}, and
		// non-numeric parts throw NumberFormatException.
		int time[] = new int[] { -1, -1 };
		String[] str;
		if (str_time == null || str_time.equals(""))
			return time;
		str = str_time.split(":");
		if (str != null && str.length >= 2) {
			time[0] = Integer.parseInt(str[0]);
			time[1] = Integer.parseInt(str[1]);
		}
		return time;
	}
	public static String timeToString(int h, int m, boolean is_24)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR, h);
		calendar.set(Calendar.MINUTE, m);
		
		// The 24-hour form does not pad the hour, so 9,5 gives "9:05".
		if (is_24)
			return h + ":" + String.format("%02d", m);
		// Noon and midnight show as 12, e.g. 12,5 becomes "12:05 PM".
		return (h % 12 == 0 ? 12 : h % 12) + ":" + String.format("%02d", m) + " " + (h >= 12 ? "PM" : "AM");
	}
	
	public static int[]toTime(long min)
	{
		// Splits a minute count into days, hours and minutes: 1565 gives {1, 2, 5}. Negative
		// counts give parts that are zero or negative, so -90 gives {0, -1, -30}.
		int []t = new int[3];
		t[0] = (int) (min/60/24);
		min %= 24*60;
		t[1] = (int) (min / 60);
		min %= 60;
		t[2] =  (int) (min);
		return t;
	}
	public static LunarDate toLunarDate(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based and is raised by one, matching CalConvert.isHoliday, which
		// passes a 1-based month to the same converter.
		int mm = calendar.get(Calendar.MONTH) + 1;
		int yy = calendar.get(Calendar.YEAR);
		return (new CalConverterVN()).computeLunarDate(dd, mm, yy);
	}
	
}
