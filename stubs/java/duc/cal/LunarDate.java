// Stand-in for the duc.cal lunar calendar library (not served by any registry): a date of the
// Vietnamese lunar calendar.
package duc.cal;

public class LunarDate {
    private final int day, month, year;

    public LunarDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
