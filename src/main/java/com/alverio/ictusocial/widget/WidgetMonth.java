/*
 * Runs a home-screen widget that shows one month at a time. Every tap on the widget comes back to
 * onReceive as a broadcast named by its action. That action either moves the stored month and
 * redraws, or opens a screen of the app. The shown month is kept through Var under
 * KEY_WIDGET_MONTH, read by shownMonth and written by saveMonth, so all placed copies of the
 * widget show the same month. Redrawing runs from onUpdate into buildViews, which paints a
 * MonthView into a bitmap and wires each button to a PendingIntent that broadcasts back to this
 * class.
 */
package com.alverio.ictusocial.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.note.ActivityNote;
import com.alverio.ictusocial.tkb.FragmentMonth;
import com.alverio.ictusocial.tkb.MonthView;
import com.alverio.ictusocial.tkb.day.DayActivity;
import com.alverio.ictusocial.tkb.day.PagerDayFragment;

import java.util.Calendar;

import com1.util.ThemeUtil;
import com1.util.Var;

/**
 * The home-screen month: the month grid drawn as a picture, with buttons for the previous and
 * next month, today, the app and a new note; tapping the grid opens the day view.
 */
public class WidgetMonth extends AppWidgetProvider {
    /**
     * Key for the shown month as epoch milliseconds; a missing value means the current month.
     */
    public static final String KEY_WIDGET_MONTH = "KEY_WIDGET_MONTH";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read before the branch so every action sees the same stored month. Since shownMonth sets
        // day 1, adding a month never clamps the day: January 2024 moved back one gives December
        // 2023, day 1.
        Calendar month = shownMonth(context);
        if (Var.ACTION_PRE.equals(action) || Var.ACTION_NEXT.equals(action)) {
            month.add(Calendar.MONTH, Var.ACTION_NEXT.equals(action) ? 1 : -1);
            saveMonth(context, month);
            updateAll(context);
        } else if (Var.ACTION_TODAY.equals(action)) {
            // Saves the current moment; the next read moves it to day 1, so the widget returns to
            // this month.
            saveMonth(context, Calendar.getInstance());
            updateAll(context);
        } else if (Var.ACTION_HOME.equals(action)) {
            // Started from a receiver context, so the new-task flag is required.
            context.startActivity(new Intent(context, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (Var.ACTION_ADAY.equals(action)) {
            Intent day = new Intent(context, DayActivity.class);
            // The opened day is today when the widget shows the current month, else that month's
            // first day, formatted by DateAdapter into the extra the day screen reads.
            day.putExtra(PagerDayFragment.ACTION_DATE, DateAdapter.init().format(dayOfMonth(month).getTime()));
            day.putExtra(DayActivity.OPEN_FROM_MAIN_OR_WIDGET, DayActivity.VAL_OPEN_FROM_WIDGET);
            context.startActivity(day.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (Var.ACTION_ADD_NOTE.equals(action)) {
            // The new note gets the same day that the day view would open.
            ActivityNote.showNoteActivity(context, -1, DateAdapter.init().format(dayOfMonth(month).getTime()), true, false, false);
        } else if (Var.ACTION_UPDATE_WIDGET.equals(action)) {
            // Only this broadcast carries explicit widget ids; without them nothing is redrawn.
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (ids != null) {
                onUpdate(context, AppWidgetManager.getInstance(context), ids);
            }
        } else {
            // Other broadcasts, including the system's own update, go to AppWidgetProvider, which
            // dispatches them to onUpdate.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One read serves all ids, so each widget shows the same month; a fresh RemoteViews is
        // built for each id.
        Calendar month = shownMonth(context);
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, buildViews(context, month));
        }
    }

    private void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Redraws every placed instance of this provider, not only the one that was tapped.
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetMonth.class)));
    }

    private static RemoteViews buildViews(Context context, Calendar month) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        // RemoteViews can host only a fixed set of platform views, so the custom MonthView is
        // measured, laid out and drawn off screen into a bitmap. It gets a clone so the view does
        // not share the caller's calendar.
        MonthView monthView = new MonthView(context, (Calendar) month.clone());
        monthView.setHolidayColor(Var.getColor(context, R.color.holidayColor));
        monthView.setWorkColor(Var.getColor(context, R.color.colorWork));
        monthView.setExamColor(Var.getColor(context, R.color.colorExam));
        monthView.setNoteColor(Var.getColor(context, R.color.colorNote));
        // The month's work-day marks come from FragmentMonth for this month and year.
        monthView.setMapWork(FragmentMonth.countWork(month.get(Calendar.MONTH), month.get(Calendar.YEAR)));
        // The size is fixed at 320 by 260 dp, e.g. 640 by 520 pixels at density 2. Both measure
        // with EXACTLY and layout must run before draw, or the view has no size.
        int width = ThemeUtil.dpToPx(context, 320);
        int height = ThemeUtil.dpToPx(context, 260);
        monthView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        monthView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        monthView.draw(new Canvas(bitmap));
        views.setImageViewBitmap(R.id.iv_month, bitmap);
        views.setTextViewText(R.id.tv_month, monthView.getmMonthText());
        // Each control sends a broadcast back to onReceive.
        views.setOnClickPendingIntent(R.id.btn_pre, action(context, Var.ACTION_PRE));
        views.setOnClickPendingIntent(R.id.btn_next, action(context, Var.ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.btn_today, action(context, Var.ACTION_TODAY));
        views.setOnClickPendingIntent(R.id.btn_home, action(context, Var.ACTION_HOME));
        views.setOnClickPendingIntent(R.id.btn_add_note, action(context, Var.ACTION_ADD_NOTE));
        views.setOnClickPendingIntent(R.id.iv_month, action(context, Var.ACTION_ADAY));
        return views;
    }

    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(context, WidgetMonth.class).setAction(action);
        // All of these share request code 0 but differ by action, so the system keeps them as
        // separate PendingIntents; FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Today when the shown month is this month, else its first day. */
    private static Calendar dayOfMonth(Calendar month) {
        Calendar today = Calendar.getInstance();
        // Month and year must both match, else the same month of another year would pick today.
        if (today.get(Calendar.MONTH) == month.get(Calendar.MONTH) && today.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
            return today;
        }
        return month;
    }

    private static Calendar shownMonth(Context context) {
        Calendar month = Calendar.getInstance();
        // A missing key defaults to now. The day is then forced to 1, so a stored value from any
        // day of a month means that month.
        month.setTimeInMillis(Var.get(context).getLong(KEY_WIDGET_MONTH, month.getTimeInMillis()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        return month;
    }

    private static void saveMonth(Context context, Calendar month) {
        Var.save(context, KEY_WIDGET_MONTH, month.getTimeInMillis());
    }
}
