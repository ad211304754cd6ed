/*
 * Pins CalConvert's lunar conversions, month arrays and holiday rule, and DayAdapte's alarm
 * result, to fixed dates, so a change in the conversion shows up as a failing date.
 */
package com.alverio.ictusocial.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import duc.cal.LunarDate;

import org.junit.Test;

/** The lunar calendar (Vietnam, UTC+7) as the app reads it through CalConvert. */
public class CalConvertTest {

    private static void assertLunar(int day, int month, int year, int lunarDay, int lunarMonth, int lunarYear) {
        LunarDate lunar = CalConvert.getLunarDate(day, month, year);
        // Comparing one day/month/year string shows all three parts in a failure message.
        assertEquals(lunarDay + "/" + lunarMonth + "/" + lunarYear, lunar.getDay() + "/" + lunar.getMonth() + "/" + lunar.getYear());
    }

    @Test
    public void lunarNewYearsAndYearBoundary() {
        assertLunar(10, 2, 2024, 1, 1, 2024);
        // The day before lunar New Year is the last day of the previous lunar year, month 12.
        assertLunar(9, 2, 2024, 30, 12, 2023);
        assertLunar(17, 2, 2026, 1, 1, 2026);
        assertLunar(23, 1, 2023, 2, 1, 2023);
        assertLunar(1, 1, 2024, 20, 11, 2023);
    }

    @Test
    public void leapMonthRepeatsThePreviousMonthNumber() {
        assertLunar(20, 2, 2023, 1, 2, 2023);
        // Two solar dates a month apart both read lunar 1/2; the second is the start of the
        // repeated month.
        assertLunar(22, 3, 2023, 1, 2, 2023);
        assertLunar(20, 4, 2023, 1, 3, 2023);
    }

    @Test
    public void monthArrayHasOneDatePerDay() {
        LunarDate[] month = CalConvert.getMonthLunar(2, 2024);
        // February 2024 has 29 days. Index 9 is 10 February, shown as day/month because it starts
        // a lunar month, while index 10 shows only the day.
        assertEquals(29, month.length);
        assertEquals("1/1", CalConvert.getLunarString(month[9]));
        assertEquals("2", CalConvert.getLunarString(month[10]));
    }

    @Test
    public void holidaysSolarLunarAndSunday() {
        assertTrue(CalConvert.isHoliday(2, 9, 2025));
        assertTrue(CalConvert.isHoliday(18, 4, 2024));
        assertTrue(CalConvert.isHoliday(14, 12, 2025));
        // 15 December 2025 is a Monday, so this checks that an ordinary weekday is not a holiday.
        assertFalse(CalConvert.isHoliday(15, 12, 2025));
    }

    @Test
    public void alarmMinutesCountWholeDaysAcrossMonths() {
        java.util.Calendar nextMonth = java.util.Calendar.getInstance();
        nextMonth.add(java.util.Calendar.MONTH, 1);
        // Exactly one month ahead at the same hour and minute is at least 28 days away, for which
        // setAlarm must give 0.
        String time = nextMonth.get(java.util.Calendar.HOUR_OF_DAY) + ":" + nextMonth.get(java.util.Calendar.MINUTE);
        assertEquals("two or more days ahead", 0, DayAdapte.setAlarm(DayAdapte.dateToString(nextMonth.getTime()), time));
    }
}
