/*
 * Shows one month of the timetable as a MonthView grid. The month comes in as a millisecond
 * argument and is rebuilt into calendar in onCreate. onCreateView, the arrows and update
 * broadcasts all go through showMonth, which counts the stored rows per day for the given month,
 * hands the counts and month to the view, and sends the month title to ActivityMain. A tapped day
 * is highlighted and opens DayActivity for that date.
 */
package com.alverio.ictusocial.tkb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.main.FragmentReceiver;
import com.alverio.ictusocial.tkb.day.DayActivity;

import java.util.Calendar;
import java.util.HashMap;

import com1.util.Var;

/**
 * The month tab: the month grid with lunar days, holidays and a dot per subject, exam and note of
 * each day. The arrows move a month; a tapped day opens the day view.
 */
public class FragmentMonth extends FragmentReceiver implements View.OnClickListener, MonthView.OnSelectDayListener {
    public static final String KEY_TIME = "KEY_TIME";
    private Context context;
    private Calendar calendar;
    private MonthView monthView;

    public static FragmentMonth newInstance(Calendar calendar) {
        FragmentMonth fragment = new FragmentMonth();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, calendar.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        calendar = Calendar.getInstance();
        // The month is read back from the arguments, which Android keeps when the fragment is
        // recreated.
        calendar.setTimeInMillis(getArguments().getLong(KEY_TIME));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month, container, false);
        monthView = new MonthView(context, calendar);
        monthView.setHolidayColor(Var.getColor(context, R.color.holidayColor));
        monthView.setWorkColor(Var.getColor(context, R.color.colorWork));
        monthView.setExamColor(Var.getColor(context, R.color.colorExam));
        monthView.setNoteColor(Var.getColor(context, R.color.colorNote));
        monthView.setOnSelectDayListener(this);
        ((ViewGroup) view.findViewById(R.id.layout_month)).addView(monthView);
        view.findViewById(R.id.btn_pre).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        showMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        return view;
    }

    @Override
    public void onFragmentSelect() {
        // The tab can be selected before its view exists. The title needs monthView, so it waits
        // until onCreateView shows it through showMonth.
        if (monthView != null) {
            showTitle();
        }
    }

    @Override
    public void update(String action) {
        // Only timetable and note changes alter the day counts; any other action is ignored.
        if (Var.UPDATE_TKB.equals(action) || Var.UPDATE_NOTE.equals(action)) {
            showMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        }
    }

    @Override
    public void onClick(View v) {
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The target starts on day 1 of calendar's month, so adding a month never spills past a
        // short month's end. Month index 11 plus 1 rolls over to index 0 of the next year.
        Calendar moved = Calendar.getInstance();
        moved.clear();
        moved.set(year, month, 1);
        moved.add(Calendar.MONTH, v.getId() == R.id.btn_next ? 1 : -1);
        showMonth(moved.get(Calendar.MONTH), moved.get(Calendar.YEAR));
    }

    @Override
    public void selectDay(int day, int month, int year) {
        monthView.changeColorClickDay(day);
        DayActivity.showDayActivity(context, DateAdapter.init().format(day, month, year, DateAdapter.FORMAT_DATE));
    }

    private void showMonth(int month, int year) {
        // The counts and the month are both set before invalidate, so the next draw uses the
        // matching pair.
        monthView.setMapWork(countWork(month, year));
        monthView.setMonth(month, year);
        monthView.invalidate();
        showTitle();
    }

    /**
     * Outside ActivityMain there is no title bar to update, and the call does nothing.
     */
    private void showTitle() {
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).changeTitleMonth(monthView.getmMonthText());
        }
    }

    /** Per day (dd/MM/yyyy) of the month, the number of rows of each type. */
    public static HashMap<String, HashMap<Integer, Integer>> countWork(int month, int year) {
        HashMap<String, HashMap<Integer, Integer>> map = new HashMap<>();
        // Only the /MM/yyyy tail of the month is formatted. Matching subjectDate with LIKE '%'
        // plus that tail takes every day of that month and year from rows stored in dd/MM/yyyy
        // form.
        String monthText = DateAdapter.init().format(1, month, year, "/MM/yyyy");
        for (TimeTable table : new Select().from(TimeTable.class).where("subjectDate LIKE ?", "%" + monthText).execute()) {
            HashMap<Integer, Integer> day = map.get(table.getSubjectDate());
            if (day == null) {
                day = new HashMap<>();
                map.put(table.getSubjectDate(), day);
            }
            // Types are counted separately under each day's key. Two rows of one type and one row
            // of another on the same day give counts 2 and 1 under that day.
            Integer count = day.get(table.getType());
            day.put(table.getType(), count == null ? 1 : count + 1);
        }
        return map;
    }
}
