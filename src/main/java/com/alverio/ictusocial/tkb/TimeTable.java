/*
 * Stores one timetable row in the ActiveAndroid "TimeTable" table: subject id, place, time text,
 * date text, alarm time and flag, and a type code. The setters return this so they can be chained,
 * as TKBLoader does when importing. Entries sort by the first number found in their time text, and
 * copy moves all seven column values from another entry.
 */
package com.alverio.ictusocial.tkb;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alverio.ictusocial.database.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

@Table(name = "TimeTable")
public class TimeTable extends Model implements Comparable<TimeTable> {

    /**
     * Column names are kept as constants so the annotations below and any code that refers to a
     * column by name use the same strings.
     */
    public static final String SUBJECT_PLACE = "subjectPlace";
    public static final String SUBJECT_TIME = "subjectTime";
    public static final String SUBJECT_ID = "subjectId";
    public static final String SUBJECT_DATE = "subjectDate";
    public static final String TIME_ALARM = "timeAlarm";
    public static final String TYPE = "type";
    public static final String ALRAM_ON = "alarmOn";
    public static final String OFF = "OFF";
    /**
     * Codes stored in type: a school lesson, an exam, or a note.
     */
    public static final int SUBJECT_SCHOOL = 0;
    public static final int SUBJECT_SCHOOL_EXAM = 1;
    public static final int NOTE = 2;

    @Column(name = SUBJECT_ID)
    private String subjectId;
    @Column(name = SUBJECT_PLACE)
    private String subjectPlace;
    @Column(name = SUBJECT_TIME)
    private String subjectTime;
    @Column(name = SUBJECT_DATE)
    private String subjectDate;
    @Column(name = ALRAM_ON)
    private boolean alarmOn = false;
    @Column(name = TIME_ALARM)
    private Calendar timeAlarm;
    @Column(name = TYPE)
    private int type;

    public String getSubjectId() {
        return subjectId;
    }

    public TimeTable setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public String getSubjectDate() {
        return subjectDate;
    }

    public TimeTable setSubjectDate(String subjectDate) {
        this.subjectDate = subjectDate;
        return this;
    }

    public String getSubjectPlace() {
        return subjectPlace;
    }

    public TimeTable setSubjectPlace(String subjectPlace) {
        this.subjectPlace = subjectPlace;
        return this;
    }

    public String getSubjectTime() {
        return subjectTime;
    }

    public TimeTable setSubjectTime(String subjectTime) {
        this.subjectTime = subjectTime;
        return this;
    }

    public int getType() {
        return type;
    }

    public TimeTable setType(int type) {
        this.type = type;
        return this;
    }

    public Calendar getTimeAlarm() {
        return timeAlarm;
    }

    public TimeTable setTimeAlarm(Calendar timeAlarm) {
        this.timeAlarm = timeAlarm;
        return this;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public TimeTable setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
        return this;
    }

    @Override
    public int compareTo(TimeTable another) {
        // Sorts by the first number of each time, for example "2-4" against "5" gives 2 - 5 = -3,
        // so the first comes earlier. Both times must be empty or contain a positive number,
        // because element [0] is read.
        int compareQuantity = another.getIndexTime()[0];
        return getIndexTime()[0] - compareQuantity;
    }

    /**
     * Returns the positive integers in subjectTime, in order, stopping at the first zero, at the
     * end of the text, or at a number too large for an int, since InputMismatchException is a
     * NoSuchElementException. Example: "Period 2-4" gives [2, 4], and "0-3" gives an empty array.
     */
    public Integer[] getIndexTime() {
        Integer[] result;
        if (getSubjectTime() == null || getSubjectTime().equals("")) {
            // A missing or empty time gets 1000, so it sorts after the numbered lessons.
            result = new Integer[]{1000};
        } else {
            Scanner scanner = new Scanner(getSubjectTime()).useDelimiter("[^0-9]+");
            List<Integer> time = new ArrayList<>();
            while (true) {
                try {
                    int value = scanner.nextInt();
                    if (value > 0) {
                        time.add(value);
                    } else {
                        break;
                    }
                } catch (NoSuchElementException e) {
                    break;
                }
            }
            scanner.close();
            result = time.toArray(new Integer[time.size()]);
        }

        return result;
    }

    /**
     * Copies all seven column values from table, and the timeAlarm Calendar is shared by
     * reference, not cloned.
     */
    public void copy(TimeTable table){
        setSubjectId(table.getSubjectId())
                .setAlarmOn(table.isAlarmOn())
                .setSubjectDate(table.getSubjectDate())
                .setSubjectPlace(table.getSubjectPlace())
                .setTimeAlarm(table.getTimeAlarm())
                .setSubjectTime(table.getSubjectTime())
                .setType(table.getType());
    }
}
