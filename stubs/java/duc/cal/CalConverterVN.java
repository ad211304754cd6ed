// Stand-in for the duc.cal lunar calendar library (not served by any registry): converts solar
// dates to the Vietnamese lunar calendar (UTC+7). Months begin on the local day of a new moon;
// the month holding the winter solstice is month 11; in a year of 13 months the first month
// without a major solar term is the leap month and repeats the number of the month before it.
// New moons and the sun's longitude follow the usual astronomical series (Meeus, ch. 25 and 49).
package duc.cal;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalConverterVN {
    private static final double ZONE = 7.0 / 24;
    private static final double SYNODIC = 29.530588861;

    public LunarDate computeLunarDate(int day, int month, int year) {
        return toLunar(dayNumber(day, month, year));
    }

    /** One lunar date per day of the solar month, index 0 being day 1. */
    public LunarDate[] computeLunarDates(int month, int year) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        LunarDate[] dates = new LunarDate[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        long first = dayNumber(1, month, year);
        for (int i = 0; i < dates.length; i++) {
            dates[i] = toLunar(first + i);
        }
        return dates;
    }

    /** Julian day number of a Gregorian date. */
    static long dayNumber(int day, int month, int year) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    private static LunarDate toLunar(long jdn) {
        long k = (long) Math.floor((jdn - 2451550.1) / SYNODIC);
        long start = newMoonDay(k + 1);
        if (start > jdn) {
            start = newMoonDay(k);
            k--;
            if (start > jdn) {
                start = newMoonDay(k);
            }
        }
        int solarYear = solarYear(jdn);
        long month11 = month11(solarYear);
        long nextMonth11;
        int lunarYear;
        if (month11 > start) {
            nextMonth11 = month11;
            month11 = month11(solarYear - 1);
            lunarYear = solarYear;
        } else {
            nextMonth11 = month11(solarYear + 1);
            lunarYear = solarYear + 1;
        }
        int index = (int) Math.round((start - month11) / SYNODIC);
        if (Math.round((nextMonth11 - month11) / SYNODIC) > 12) {
            int leap = leapIndex(month11);
            if (index >= leap) {
                index--;
            }
        }
        int month = (index + 10) % 12 + 1;
        if (month >= 11 && index < 4) {
            lunarYear--;
        }
        return new LunarDate((int) (jdn - start + 1), month, lunarYear);
    }

    private static int solarYear(long jdn) {
        int year = (int) Math.floor((jdn - 1721425.5) / 365.2425) + 1;
        while (dayNumber(1, 1, year) > jdn) {
            year--;
        }
        while (dayNumber(1, 1, year + 1) <= jdn) {
            year++;
        }
        return year;
    }

    /** First day of the lunar month that holds the winter solstice of the given year. */
    private static long month11(int year) {
        long lastDay = dayNumber(31, 12, year);
        long k = (long) Math.floor((lastDay - 2451550.1) / SYNODIC);
        long start = newMoonDay(k);
        while (start > lastDay) {
            start = newMoonDay(--k);
        }
        if (majorTerm(start) >= 9) {
            start = newMoonDay(k - 1);
        }
        return start;
    }

    /** Index (from month 11) of the first month after month11 with no major solar term. */
    private static int leapIndex(long month11) {
        long k = Math.round((month11 - 2451550.1) / SYNODIC);
        for (int i = 1; i < 14; i++) {
            if (majorTerm(newMoonDay(k + i)) == majorTerm(newMoonDay(k + i + 1))) {
                return i;
            }
        }
        return 13;
    }

    /** Number of the major solar term (sun longitude / 30 degrees) at the start of a local day. */
    private static int majorTerm(long jdn) {
        return (int) Math.floor(sunLongitude(jdn - 0.5 - ZONE) / 30.0);
    }

    /** Local day number of the k-th new moon after that of 6 January 2000. */
    static long newMoonDay(long k) {
        return (long) Math.floor(newMoon(k) + 0.5 + ZONE);
    }

    private static double newMoon(long k) {
        double t = k / 1236.85;
        double jde = 2451550.09766 + SYNODIC * k + 0.00015437 * t * t - 0.00000015 * t * t * t;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double m = Math.toRadians(2.5534 + 29.1053567 * k - 0.0000014 * t * t);
        double mm = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t);
        double om = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t);
        jde += -0.40720 * Math.sin(mm) + 0.17241 * e * Math.sin(m) + 0.01608 * Math.sin(2 * mm)
                + 0.01039 * Math.sin(2 * f) + 0.00739 * e * Math.sin(mm - m) - 0.00514 * e * Math.sin(mm + m)
                + 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mm - 2 * f) - 0.00057 * Math.sin(mm + 2 * f)
                + 0.00056 * e * Math.sin(2 * mm + m) - 0.00042 * Math.sin(3 * mm) + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mm - m) - 0.00017 * Math.sin(om);
        double deltaT = 69.0 / 86400;
        return jde - deltaT;
    }

    /** Apparent longitude of the sun, in degrees 0..360, at a Julian date (UT). */
    private static double sunLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        lambda %= 360;
        return lambda < 0 ? lambda + 360 : lambda;
    }
}
