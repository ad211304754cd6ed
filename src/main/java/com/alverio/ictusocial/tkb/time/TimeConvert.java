/*
 * Holds a period timetable parsed from JSON kept in preferences and turns a period number plus a
 * date into start and end clock strings. summer and winner are two-row tables: row 0 holds hours,
 * row 1 holds minutes, and the column index is the period number. minuteOfLession is the period
 * length. The season is chosen by comparing the date with the summer and winter start days moved
 * into that date's year. The arrays are filled only by the JSON mapping in init or by the setters,
 * so they must be set before getTimeFromLession is called.
 */
package com.alverio.ictusocial.tkb.time;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.volley.Json;

import com1.util.Var;

import java.util.Calendar;
import java.util.Date;

public class TimeConvert {
    /**
     * Length of one period in minutes, added to the start time to get the end time.
     */
    private int minuteOfLession;
    private int dayBeginSummer, monthBeginSummer, dayBeginWinner, monthBeginWinner;

    public int getDayBeginSummer() {
        return dayBeginSummer;
    }

    public void setDayBeginSummer(int dayBeginSummer) {
        this.dayBeginSummer = dayBeginSummer;
    }

    public int getMonthBeginSummer() {
        return monthBeginSummer;
    }

    public void setMonthBeginSummer(int monthBeginSummer) {
        this.monthBeginSummer = monthBeginSummer;
    }

    public int getDayBeginWinner() {
        return dayBeginWinner;
    }

    public void setDayBeginWinner(int dayBeginWinner) {
        this.dayBeginWinner = dayBeginWinner;
    }

    public int getMonthBeginWinner() {
        return monthBeginWinner;
    }

    public void setMonthBeginWinner(int monthBeginWinner) {
        this.monthBeginWinner = monthBeginWinner;
    }

    public int getMinuteOfLession() {
        return minuteOfLession;
    }

    public void setMinuteOfLession(int minuteOfLession) {
        this.minuteOfLession = minuteOfLession;
    }

    public int[][] getSummer() {
        return summer;
    }

    public void setSummer(int[][] summer) {
        this.summer = summer;
    }

    public int[][] getWinner() {
        return winner;
    }

    public void setWinner(int[][] winner) {
        this.winner = winner;
    }

    /**
     * getTimeFromLession checks the period number only against the length of summer[0]. The other
     * rows, and both rows of winner, must therefore have at least as many columns.
     */
    private int[][] summer, winner;
    public static final String TAG = TimeConvert.class.getName();

    /**
     * Reads the string stored under Var.KEY_JSON_TIME and maps it onto this class's fields by
     * name. A missing or empty string returns null, and every caller checks for that.
     */
    public static TimeConvert init(Context context) {
        String result = Var.get(context).getString(Var.KEY_JSON_TIME, null);
        System.out.println("Time json:" + result);
        if (!TextUtils.isEmpty(result)) {
           return Json.fromJson(Json.init(context), result, TimeConvert.class);
        }
        return null;
    }

    /**
     * Calendar months start at 0, hence the minus one; the year is the current one (getTimeFromLession
     * moves it to the lesson's year), and the time of day is kept from now.
     */
    public Calendar getDateBeginSummer() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), getMonthBeginSummer() - 1, getDayBeginSummer());
        return calendar;
    }

    /**
     * Built the same way as the summer start: current year, stored month minus one, stored day,
     * and the current time of day.
     */
    public Calendar getDateBeginWinter() {
        Calendar calendarEndSummer = Calendar.getInstance();
        calendarEndSummer.set(calendarEndSummer.get(Calendar.YEAR), getMonthBeginWinner() - 1, getDayBeginWinner());
        return calendarEndSummer;
    }

    /**
     * Out-of-range periods return the number in both slots. Otherwise a trace runs like this: a
     * date in the summer range with lession 2, summer[0][2]=7, summer[1][2]=50 and minuteOfLession
     * 45 gives "07:50" and "08:35".
     */
    public String[] getTimeFromLession(int lession, Date date) {
        if (lession >= summer[0].length)
            return new String[]{lession + "", lession + ""};
        Calendar calendar = Calendar.getInstance();
        // Today's date is saved before the calendar is moved to the given date and is written back
        // when the clock is set. Only HH:mm is formatted, so the date itself never reaches the
        // result.
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iMonth = calendar.get(Calendar.MONTH);
        int iYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);//set date
        DateAdapter dateAdapter = DateAdapter.init();
        Calendar beginSummer = getDateBeginSummer(), beginWinter = getDateBeginWinter();
        // Both start days are moved into the year of the given date, so the comparison is always
        // made within one calendar year.
        beginSummer.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        beginWinter.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        int compareSummer = dateAdapter.compare(calendar, beginSummer);
        int compareWinter = dateAdapter.compare(calendar, beginWinter);


        // The summer table is used only when the date compares not below the summer start and
        // below the winter start. Every other result takes the winter table.
        if (compareSummer >= 0 && compareWinter < 0) {
            calendar.set(iYear, iMonth, iDay, summer[0][lession], summer[1][lession], 0);
        } else {
            calendar.set(iYear, iMonth, iDay, winner[0][lession], winner[1][lession], 0);
        }
        String timeBegin = dateAdapter.format(calendar.getTime(), "HH:mm");
        // Calendar carries the minutes over into hours, so a start of 23:30 plus 45 minutes
        // formats as 00:15.
        calendar.add(Calendar.MINUTE, getMinuteOfLession());
        String timeEnd = dateAdapter.format(calendar.getTime(), "HH:mm");
        return new String[]{timeBegin, timeEnd};
    }

    /**
     * The date string is parsed by DateAdapter.toDate and then goes through the Date overload
     * above.
     */
    public String[] getTimeFromLession(int lession, String date) {
        DateAdapter dateAdapter = DateAdapter.init();
        Calendar dateFromLession = dateAdapter.toDate(date);
        return getTimeFromLession(lession, dateFromLession.getTime());
    }


}
