/*
 * Builds one day's entries by loading the TimeTable rows stored for a date string through
 * ActiveAndroid queries, sorting them, and pairing each row with the Subject or Note it points to
 * as a SubjectTime. The same rows are then turned into display text. getContentSubjectForNotify
 * gives a notification title and body, and for plain subjects it takes the time text from
 * getTimeSubject, which shows either the raw lesson string or clock times through TimeConvert.
 */
package com.alverio.ictusocial.tkb.day;

import android.content.Context;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.Subject;
import com.alverio.ictusocial.tkb.SubjectTime;
import com.alverio.ictusocial.tkb.TimeTable;
import com.alverio.ictusocial.tkb.time.TimeConvert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DayHelper {


    public static List<SubjectTime> getListWork(String subjectDate, boolean isBackUp) {
        List<SubjectTime> list = new ArrayList<>();

        // The date string has to match the stored subjectDate exactly. sort works on this list in
        // place and returns the same list.
        List<TimeTable> listTime = sort(new Select().from(TimeTable.class).where("subjectDate = ?", String.valueOf(subjectDate)).execute());
        SubjectTime subjectTime;
        for (TimeTable timeTable : listTime) {
            // This is reset on each pass so that a row whose Subject or Note is missing is
            // skipped, rather than re-adding the previous row's entry.
            subjectTime = null;
            switch (timeTable.getType()) {
                case TimeTable.SUBJECT_SCHOOL:
                    // subjectId is stored as a string and used here as the Subject's primary key.
                    Subject subject = new Select().from(Subject.class).where("Id = ?", String.valueOf(timeTable.getSubjectId())).executeSingle();
                    if (subject != null) {
                        subjectTime = new SubjectTime(subject, timeTable);
                    }
                    break;
                case TimeTable.SUBJECT_SCHOOL_EXAM:
                    Subject subject2 = new Select().from(Subject.class).where("Id = ?", String.valueOf(timeTable.getSubjectId())).executeSingle();
                    if (subject2 != null) {
                        System.out.println(subject2.getSubjectName());
                        subjectTime = new SubjectTime(subject2, timeTable);
                    } else {
                        System.out.println("exam null");
                    }
                    break;
                case TimeTable.NOTE:
                    Note note = null;
                    // In backup mode, subjectId holds a Note's keyFirebase. Otherwise a numeric id
                    // such as "12" loads Note 12, and any non-numeric id makes parseInt throw, so
                    // the lookup falls back to keyFirebase.
                    if (isBackUp) {
                        note = new Select().from(Note.class).where(" keyFirebase = ?", String.valueOf(timeTable.getSubjectId())).executeSingle();
                    } else {
                        try {
                            // This first parse is only a check. It throws before Note.load runs
                            // when the id is not a number.
                            Integer.parseInt(timeTable.getSubjectId());
                            note = Note.load(Note.class, Integer.parseInt(timeTable.getSubjectId()));
                        } catch (NumberFormatException ne) {
                            note = new Select().from(Note.class).where(" keyFirebase = ?", String.valueOf(timeTable.getSubjectId())).executeSingle();
                        }
                    }
                    if (note != null) {
                        subjectTime = new SubjectTime(note, timeTable);
                    }
                    break;

                // Rows of any other type produce no entry, so the result only holds the three
                // types the adapter can show.
                default:
                    break;
            }
            if (subjectTime != null)
                list.add(subjectTime);
        }

        return list;
    }


    /**
     * Rows on different dates are ordered by their parsed date. Rows on the same date defer to
     * TimeTable's own compareTo. If either date is null the pair counts as equal.
     */
    public static List<TimeTable> sort(List<TimeTable> listTime) {
        Collections.sort(listTime, new Comparator<TimeTable>() {
            @Override
            public int compare(TimeTable lhs, TimeTable rhs) {
                int result = 0;
                if (lhs.getSubjectDate() != null && rhs.getSubjectDate() != null) {
                    if (DateAdapter.init().toDate(lhs.getSubjectDate()).compareTo(DateAdapter.init().toDate(rhs.getSubjectDate())) == 0)
                        result = lhs.compareTo(rhs);
                    else
                        result = DateAdapter.init().toDate(lhs.getSubjectDate()).compareTo(DateAdapter.init().toDate(rhs.getSubjectDate()));
                }
                return result;
            }
        });
        return listTime;
    }

    /**
     * Returns {title, content}, and an unknown type leaves both empty. The model casts assume it
     * matches the row type, as getListWork sets up. Exams use the raw time string, while plain
     * subjects use the display mode given in typeTime.
     */
    public static String[] getContentSubjectForNotify(Context context, SubjectTime subjectTime, int typeTime) {
        String title = "";
        String content = "";
        switch (subjectTime.getTimeTable().getType()) {
            case TimeTable.SUBJECT_SCHOOL:
                title = ((Subject) subjectTime.getModel()).getSubjectName();
                content = getTimeSubject(context, subjectTime.getTimeTable(), typeTime) + " - " + subjectTime.getTimeTable().getSubjectPlace();
                break;
            case TimeTable.SUBJECT_SCHOOL_EXAM:
                title = "[Thi] " + ((Subject) subjectTime.getModel()).getSubjectName();
                content = subjectTime.getTimeTable().getSubjectTime() + " - " + subjectTime.getTimeTable().getSubjectPlace();
                break;
            case TimeTable.NOTE:
                title = "[Ghi chú] " + ((Note) subjectTime.getModel()).getTitle();
                content = ((Note) subjectTime.getModel()).getContent();
                break;
            default:
                break;
        }
        return new String[]{title, content};
    }

    /**
     * When TimeConvert cannot be created, the raw lesson string is returned whatever the mode. Any
     * typeTime other than the two handled returns null.
     */
    public static String getTimeSubject(Context context, TimeTable timeTable, int typeTime) {
        TimeConvert timeConvert = TimeConvert.init(context);
        String timeDiplay = null;
        if (timeConvert == null) {
            timeDiplay = timeTable.getSubjectTime();
        } else {
            switch (typeTime) {
                case SettingActivity.TIME_DISPLAY_LESSION: {
                    timeDiplay = timeTable.getSubjectTime();
                    break;
                }
                case SettingActivity.TIME_DISPLAY_TIME: {
                    // For lesson indexes [1,2,3], the result is the first value for lesson 1, then
                    // " -> ", then the last value for lesson 3, both looked up for this row's
                    // date.
                    Integer[] time = timeTable.getIndexTime();
                    String[] t = timeConvert.getTimeFromLession(time[0], timeTable.getSubjectDate());
                    String[] t2 = timeConvert.getTimeFromLession(time[time.length - 1], timeTable.getSubjectDate());
                    timeDiplay = t[0] + " -> " + t2[t2.length - 1];
                    break;
                }
                default:
                    break;
            }
        }
        return timeDiplay;
    }


}
