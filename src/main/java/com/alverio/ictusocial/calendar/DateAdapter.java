/*
 * Formats and parses dates through one Calendar held per instance, created by init(). Every format
 * and toDate call resets that shared Calendar. format(h, mi, format) changes only the hour and
 * minute, so it keeps whatever date an earlier call left. compare orders two dates by calendar
 * day, and getListDateOfSpaceTime lists the weekly dates of one weekday within a span.
 */
package com.alverio.ictusocial.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter {
	public final static String FORMAT_DATE = "dd/MM/yyyy", FORMAT_TIME = "HH:mm",
			FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private Calendar calendar;

	private DateAdapter() {
		calendar = Calendar.getInstance();
	}

	public static DateAdapter init() {
		return new DateAdapter();
	}

	public String format(Date date) {
		calendar.setTime(date);
		String text = new SimpleDateFormat(FORMAT_DATE).format(date);
		return text;
	}

	public String format(Date date, String format) {
		calendar.setTime(date);
		// A null format falls back to FORMAT_DATE through format(Date).
		if (format == null) {
			return format(date);
		} else {
			return new SimpleDateFormat(format).format(date);
		}
	}

	public String format(int d, int m, int y, String format) {
		// m goes straight to Calendar.set, so it is 0-based (0 is January), and the current time
		// of day is kept.
		calendar.set(y, m, d);
		return format(calendar.getTime(), format);
	}

	public String format(int h, int mi, String format) {
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, mi);
		return format(calendar.getTime(), format);
	}

	public Calendar toDate(String date, String format) {
		if (format == null) {
			format = FORMAT_DATE;
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			// On a ParseException the trace is printed and the Calendar is returned with its
			// earlier value. The returned object is the adapter's own Calendar, so later calls on
			// this adapter change it too.
			calendar.setTime(df.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public Calendar toDate(String date) {
		return toDate(date, null);
	}

	public byte compare(Date date_alert, Date now_date) {
		String da, dn;
		da = format(date_alert);
		dn = format(now_date);

		// Dates on the same day by dd/MM/yyyy give 0 whatever their times; otherwise the result is
		// -1 if date_alert is earlier and 1 if it is later.
		if (da.equals(dn)) {
			return 0;
		}

		if (date_alert.before(now_date))
			return -1;// ngay qua khu
		else
			return 1;// ngay tuong lai
	}
	public int compare(Calendar date_alert, Calendar now_date)
	{
		  return compare(date_alert.getTime(), now_date.getTime());
	}

	public ArrayList<Date> getListDateOfSpaceTime(byte dayofweek, Date begin,
			Date end) {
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
		ed = format(end);

		tm = "";
		// lap
		while (true) {

			tm += format(c.getTime()) + " - ";
			list.add(c.getTime());
			// set toi tuan sau
			c.add(Calendar.DAY_OF_MONTH, 7);
			tm = format(c.getTime());
			// The date is added before this test, so the list always holds at least one date.
			// Later weeks are kept while they fall strictly before end or on end's day. Example:
			// begin Wednesday the 1st, Monday wanted and end the 13th give the 6th and the 13th.
			if (c.getTime().before(end) || tm.equals(ed)) {
			} else
				break;
		}
		return list;
	}
}
