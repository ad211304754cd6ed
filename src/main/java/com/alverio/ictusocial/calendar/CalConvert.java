/*
 * Static calendar helpers for a month view. Lunar dates come from a new CalConverterVN on each
 * call, and getLunarString turns them into short cell labels. getPositionBegin gives the
 * Monday-first column of a month's first day. isHoliday and getEvent check a date against fixed
 * solar and lunar day/month lists or the app's event string array. No state is kept between calls
 * except the two public holiday arrays.
 */
package com.alverio.ictusocial.calendar;

import android.content.Context;

import com.alverio.ictusocial.R;

import duc.cal.CalConverterVN;
import duc.cal.LunarDate;

import java.util.Calendar;
import java.util.Date;

public class CalConvert {
	/**
	 * SHORT, LONG and NUMBER select the name length for getArrayName, and DAY or MONTH selects
	 * which list is used.
	 */
	public static final int SHORT = 0, LONG = 1, NUMBER = 2;

	public static final int DAY = 0, MONTH = 1;

	/**
	 * Entries are "day/month" without leading zeros, because isHoliday builds its key as day + "/"
	 * + month from ints, so "01/01" would never match. The lunar list is checked against the
	 * converted lunar date, not the solar one.
	 */
	public static String[] holidaySolar = new String[] { "1/1", "30/4", "1/5","2/9" },
							holidayLunar = new String[] { "1/1", "2/1", "3/1","10/3" };

	
	public static LunarDate[] getMonthLunar(int month, int year) {
		CalConverterVN converter = new CalConverterVN();
		return converter.computeLunarDates(month, year);
	}

	public static LunarDate getLunarDate(int day, int month, int year) {
		CalConverterVN converter = new CalConverterVN();
		return converter.computeLunarDate(day, month, year);
	}

	/**
	 * Shows only the lunar day number and adds "/month" on the first day of a lunar month, so
	 * lunar day 1 of month 3 gives "1/3" and day 15 gives "15".
	 */
	public static String getLunarString(LunarDate lunarDate) {
		String lunarString = "" + lunarDate.getDay();
		if (lunarDate.getDay() == 1)
			lunarString += "/" + lunarDate.getMonth();
		return lunarString;
	}

	public static String[] getArrayName(Context context, int size, int type) {
		// Stays at the short day names when size is none of SHORT, LONG or NUMBER.
		int name = R.array.short_day;
		if (size == SHORT) {
			name = type == DAY ? R.array.short_day : R.array.short_month;
		} else if (size == LONG) {
			name = type == DAY ? R.array.long_day : R.array.long_month;
		} else if (size == NUMBER) {
			name = type == DAY ? R.array.number_day : R.array.number_month;
		}
		return context.getResources().getStringArray(name);
	}

	/**
	 * Column index, Monday first, of the first day of c's month: Monday (2) maps to 0, Saturday
	 * (7) to 5 and Sunday (1) to 6. It works on a copy, so c itself is not moved.
	 */
	public static int getPositionBegin(Calendar c) {
		Calendar calTmp = Calendar.getInstance();
		calTmp.setTime(c.getTime());
		calTmp.set(Calendar.DAY_OF_MONTH, 1);
		int index = calTmp.get(Calendar.DAY_OF_WEEK);
		if (index > Calendar.SUNDAY)
			index = index - 2;
		else
			index = 6;
		return index;
	}

	public static boolean isHoliday(int day, int month, int year) {
		Calendar c = Calendar.getInstance();
		// month is 1-based here and shifted to Calendar's 0-based month. Sundays count as holidays
		// before either list is checked.
		c.set(year, month - 1, day);
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			return true;
		String day_month = day + "/" + month;

		for (String holiday : holidaySolar) {
			if (day_month.equals(holiday))
				return true;
		}
		// The lunar conversion runs only when no solar entry matched.
		LunarDate lunarDate = getLunarDate(day, month, year);
		day_month = lunarDate.getDay() + "/" + lunarDate.getMonth();
		for (String holiday : holidayLunar) {
			if (day_month.equals(holiday))
				return true;
		}
		return false;
	}
	public static boolean isHoliday(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is 0-based, so it is raised by one to fit the 1-based overload.
		return isHoliday(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH)+1, c.get(Calendar.YEAR));
	}
	/**
	 * Returns the title of the first entry in R.array.event that matches the date, or null. Solar
	 * entries compare against the given day and month, and lunar entries against the converted
	 * lunar date, so array order decides which of two matching titles wins.
	 */
	public static String getEvent(Context context, int day, int month, int year) {
		LunarDate lunarDate = CalConvert.getLunarDate(day, month, year);
		int dayL = lunarDate.getDay();
		int monthL = lunarDate.getMonth();
		String list[] = context.getResources().getStringArray(R.array.event), item[];
		int d, m;
		boolean is_solar;
		String title = null;
		for (String s : list) {
			// entry format: <solar|lunar>_<day>_<month>_<title>
			item = s.split("_");
			is_solar = item[0].equals("solar");
			d = Integer.parseInt(item[1]);
			m = Integer.parseInt(item[2]);
			title = item[3];
			if (is_solar) {
				if (day == d && month == m) {
					return title;
				}
			} else {
				if (dayL == d && monthL == m) {
					return title;
				}
			}
		}
		return null;
	}
	public static String getEvent(Context context, Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return getEvent(context, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH)+1,c.get(Calendar.YEAR));
	}

}
