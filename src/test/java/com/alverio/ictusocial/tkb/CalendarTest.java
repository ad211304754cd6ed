/*
 * Robolectric tests for the month tab, the day view, per-row alarms, the daily work notification
 * and the month widget, all run against timetable rows that setUp writes for today. setUp fixes a
 * stored version code, grants ActivityLogin's permissions and saves three rows dated today: a
 * class of subject S1 in periods "1-3", an exam of S2 at 07:30 with an alarm time, and a note.
 * Small helpers read an activity's title, find the month grid, read private int fields by
 * reflection and send a down/up touch pair. ToneManager and Tone replace RingtoneManager and
 * Ringtone only in the alarm test, so a ring shows up as a static flag instead of sound.
 */
package com.alverio.ictusocial.tkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.Ui;
import com.alverio.ictusocial.alarm.AlarmManagerSetup;
import com.alverio.ictusocial.alarm.AlarmReceiver;
import com.alverio.ictusocial.alarm.AlarmService;
import com.alverio.ictusocial.alarm.AlarmServiceWork;
import com.alverio.ictusocial.alarm.StartMyServiceAtBootReceiver;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.main.ActivityLogin;
import com.alverio.ictusocial.main.ActivityMain;
import com.alverio.ictusocial.note.Note;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.day.DayActivity;
import com.alverio.ictusocial.widget.WidgetMonth;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com1.util.Var;

/** Month tab, day view, alarms, the daily work notification and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {
    /**
     * Application shared by the tests; setUp assigns it again before each one.
     */
    private Application app;
    /**
     * Today's date in DateAdapter's default format, the same string used for the rows' dates and
     * for the DATE extra the day view expects.
     */
    private String today;
    /**
     * The class row is kept so the alarm test can reload it by id and read its saved alarm.
     */
    private TimeTable subjectRow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fixing KEY_OLD_VERSION_CODE at 40 before any activity starts gives each test the same
        // stored value.
        Var.save(app, "KEY_OLD_VERSION_CODE", 40);
        Shadows.shadowOf(app).grantPermissions(ActivityLogin.permissions);
        today = DateAdapter.init().format(Calendar.getInstance().getTime());
        Subject subject = new Subject().setSubjectId("S1").setSubjectName("Mạng máy tính").setSubjectTC(2).setSubjectTeacher("Bùi Văn Khoa");
        subject.save();
        // The row points to the subject by the subject's database id, written as a string. The
        // subject must therefore be saved first; before save() the id is null and the row would
        // store "null".
        subjectRow = new TimeTable().setType(TimeTable.SUBJECT_SCHOOL).setSubjectId(String.valueOf(subject.getId()))
                .setSubjectDate(today).setSubjectTime("1-3").setSubjectPlace("P201");
        subjectRow.save();
        Subject exam = new Subject().setSubjectId("S2").setSubjectName("Giải tích 1").setSubjectTC(3).setSubjectType("Viết").setSbd("105");
        exam.save();
        // Only the exam row gets an alarm time, set to the current moment.
        new TimeTable().setType(TimeTable.SUBJECT_SCHOOL_EXAM).setSubjectId(String.valueOf(exam.getId()))
                .setSubjectDate(today).setSubjectTime("07:30").setSubjectPlace("P305").setTimeAlarm(Calendar.getInstance()).save();
        Note note = new Note().setTitle("Mang laptop").setContent("Thực hành phòng máy");
        note.save();
        // The note row links to the note by the note's id and has no time or place.
        new TimeTable().setType(TimeTable.NOTE).setSubjectId(String.valueOf(note.getId())).setSubjectDate(today).save();
    }

    /**
     * Month screens put their label in the activity title, so this returns that title as a plain
     * string.
     */
    private static String title(android.app.Activity activity) {
        return activity.getTitle().toString();
    }

    /**
     * The month grid is the first child of layout_month; the next/previous buttons replace what is
     * shown there, so it is looked up again each time.
     */
    private static View grid(ActivityMain main) {
        return ((ViewGroup) main.findViewById(R.id.layout_month)).getChildAt(0);
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the field
     * must be declared there or NoSuchFieldException is thrown.
     */
    private static int field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(target);
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP 50 ms later at the same point, which the view handles
     * as a click at (x, y).
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void monthTabMovesMonthsAndOpensTappedDay() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Idling for one second runs the layout and loading work the activity posted before the
        // title is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added. For example, MONTH 2 gives the label "Tháng
        // 3".
        String thisMonth = "Tháng " + (now.get(Calendar.MONTH) + 1) + " - " + now.get(Calendar.YEAR);
        assertEquals(thisMonth, title(main));
        System.out.println("Screenshot: " + Ui.screenshot(main, "month"));
        main.findViewById(R.id.btn_next).performClick();
        Calendar next = (Calendar) now.clone();
        // Moving to day 1 before adding a month keeps the expected month exact whatever today's
        // day is.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals("Tháng " + (next.get(Calendar.MONTH) + 1) + " - " + next.get(Calendar.YEAR), title(main));
        System.out.println("Screenshot: " + Ui.screenshot(main, "month-next"));
        // mToday is -1 when the shown month does not contain today.
        assertEquals("next month has no today", -1, field(grid(main), "mToday"));
        main.findViewById(R.id.btn_pre).performClick();
        assertEquals(thisMonth, title(main));
        // Back on the current month, mToday holds today's day of the month.
        assertEquals("back on this month, today is marked", now.get(Calendar.DAY_OF_MONTH), field(grid(main), "mToday"));

        ViewGroup month = (ViewGroup) main.findViewById(R.id.layout_month);
        View grid = month.getChildAt(0);
        // Clearing earlier started activities makes the next started activity the one the tap
        // opens.
        Shadows.shadowOf(main).clearNextStartedActivities();
        // the first row of days is the second of seven rows; the 1st sits in its column
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The column of the 1st is its distance from the locale's first day of the week; adding 7
        // before % 7 keeps it non-negative. For example, a Sunday 1st (1) in a week starting
        // Monday (2) gives (1 - 2 + 7) % 7 = 6, the last column.
        int column = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        float cellWidth = grid.getWidth() / 7f;
        // Row height is the grid height without top and bottom padding, divided by seven rows.
        float cellHeight = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 7f;
        // The tap hits the centre of that column, and its y of top padding plus 1.5 rows lands in
        // the middle of the second row.
        tap(grid, (column + 0.5f) * cellWidth, grid.getPaddingTop() + 1.5f * cellHeight);
        Intent day = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(day);
        assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
        // The opened day view receives the 1st of the month in the default date format.
        assertEquals(DateAdapter.init().format(first.getTime()), day.getStringExtra("DATE"));
    }

    @Test
    public void dayViewShowsDateLunarAndTheDaysRowsAndSwipesDays() throws Exception {
        // The day view is opened on today, so all three rows from setUp should be listed.
        Intent intent = new Intent(app, DayActivity.class).putExtra("DATE", today);
        DayActivity activity = Robolectric.buildActivity(DayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String texts = Ui.texts(activity);
        System.out.println("Day texts:" + texts);
        System.out.println("Screenshot: " + Ui.screenshot(activity, "day"));
        assertTrue(texts.contains("Mạng máy tính"));
        assertTrue(texts.contains("Giải tích 1"));
        assertTrue(texts.contains("Mang laptop"));
        assertTrue(texts.contains(Var.getString(app, R.string.lunar)));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        int page = pager.getCurrentItem();
        Calendar afterNext = Calendar.getInstance();
        afterNext.add(Calendar.DATE, 2);
        // Two days ahead, built as "[dd] [MM / yyyy]"; for example, with today the 10th it starts
        // "[12]". With ViewPager's default of one page kept on each side, that page does not exist
        // at first. After moving one page forward it is built, and its label appears.
        String dayAfterNext = "[" + DateAdapter.init().format(afterNext.getTime(), "dd") + "] [" + DateAdapter.init().format(afterNext.getTime(), "MM / yyyy") + "]";
        assertFalse(texts.contains(dayAfterNext));
        pager.setCurrentItem(page + 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("swiping moves a day", Ui.texts(activity).contains(dayAfterNext));
    }

    /** The device's alarm sound: Robolectric has none, so the tone only records that it rings. */
    @Implements(RingtoneManager.class)
    public static class ToneManager {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            // A shadow-created Ringtone is returned, so its play and stop calls go to Tone.
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    /**
     * Shadow for Ringtone that records play and stop instead of playing sound.
     */
    @Implements(Ringtone.class)
    public static class Tone {
        /**
         * Static, so the test can read it without holding the Ringtone the service created; play
         * sets it and stop clears it.
         */
        static boolean ringing;

        @Implementation
        protected void play() {
            ringing = true;
        }

        @Implementation
        protected void stop() {
            ringing = false;
        }
    }

    @Test
    @Config(shadows = {ToneManager.class, Tone.class})
    public void alarmOnARowIsScheduledRingsAndTurnsOff() throws Exception {
        Intent intent = new Intent(app, DayActivity.class).putExtra("DATE", today);
        DayActivity activity = Robolectric.buildActivity(DayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Finds the list shown in the window and looks through its child views for the row named
        // after the class subject, to take that row's alarm view.
        RecyclerView rv = Ui.shownList(activity.getWindow().getDecorView());
        View subjectAlarm = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = (TextView) rv.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && name.getText().toString().equals("Mạng máy tính")) {
                subjectAlarm = rv.getChildAt(i).findViewById(R.id.tvAlarm);
            }
        }
        assertNotNull(subjectAlarm);
        subjectAlarm.performClick();
        ShadowLooper.idleMainLooper();
        // The picker is a fragment found by the exact tag "TimePickerdialog".
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerdialog");
        assertNotNull("the time picker shows", picker);
        // The picker keeps its listener in the private mCallback field. Calling it with hour 23,
        // minute 0, second 0 stands for the user choosing 23:00, without any picker view.
        Field callback = TimePickerDialog.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((TimePickerDialog.OnTimeSetListener) callback.get(picker)).onTimeSet(null, 23, 0, 0);
        picker.dismiss();
        ShadowLooper.idleMainLooper();
        subjectAlarm.performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog again = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerdialog");
        // Reopening the picker and reading its private mInitialTime shows that it starts from the
        // saved alarm hour, 23.
        Field initial = TimePickerDialog.class.getDeclaredField("mInitialTime");
        initial.setAccessible(true);
        assertEquals("the picker starts at the alarm's time", 23,
                ((com.wdullaer.materialdatetimepicker.time.Timepoint) initial.get(again)).getHour());

        // The row is loaded again from the database, so the check sees what was saved, not the
        // object held in memory.
        TimeTable saved = TimeTable.load(TimeTable.class, subjectRow.getId());
        assertTrue(saved.isAlarmOn());
        assertEquals(23, saved.getTimeAlarm().get(Calendar.HOUR_OF_DAY));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must use RTC_WAKEUP so that it wakes the device.
        assertEquals("the alarm wakes the device", AlarmManager.RTC_WAKEUP, alarm.getType());

        // The intent saved in the alarm's PendingIntent is handed to the receiver by hand, as if
        // the alarm had fired.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        // The receiver must start AlarmService, which is then created and given one start command
        // with start id 1.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<AlarmService> ring = Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        assertTrue(Tone.ringing);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first active notification must name the class subject.
        assertTrue(Shadows.shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString().contains("Mạng máy tính"));
        assertFalse("a rung alarm is off", TimeTable.load(TimeTable.class, subjectRow.getId()).isAlarmOn());
        // A new DayActivity is built without a DATE extra; only the service stop it causes is
        // checked.
        Robolectric.buildActivity(DayActivity.class, new Intent(app, DayActivity.class)).setup();
        assertEquals("opening the day view stops the ring", AlarmService.class.getName(),
                Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must stop the tone.
        ring.destroy();
        assertFalse(Tone.ringing);

        // the next alarm's notice opens its own row
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class).putExtra(AlarmManagerSetup.ID_ALARM, 7)
                .putExtra(AlarmManagerSetup.TITLE_NOTIFY, "Giải tích 1")).create().startCommand(0, 1).destroy();
        // The notification's contentIntent must carry ID_ALARM 7, the id the service was started
        // with.
        android.app.Notification next = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(7, Shadows.shadowOf(next.contentIntent).getSavedIntent().getIntExtra(AlarmManagerSetup.ID_ALARM, 0));
    }

    @Test
    public void dailyWorkNotificationFollowsTheSettingAndBoot() {
        // A boot broadcast must both start AlarmServiceWork and schedule an alarm.
        new StartMyServiceAtBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AlarmServiceWork.class.getName(), service.getComponent().getClassName());
        assertNotNull(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        Robolectric.buildService(AlarmServiceWork.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = notifications.getActiveNotifications()[0].getNotification();
        // The title is R.string.you_have filled in with "3", one for each of the three rows setUp
        // saves for today.
        assertEquals(Var.completeString(Var.getString(app, R.string.you_have), "3"), Shadows.shadowOf(posted).getContentTitle());
        assertTrue(Shadows.shadowOf(posted).getContentText().toString().contains("Mạng máy tính"));

        // a reboot after today's notice sets the daily alarm again and shows the notice
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the scheduled alarm and clearing notifications recreates the state before a
        // reboot, so the second boot has to schedule and post everything again.
        alarms.cancel(Shadows.shadowOf(alarms).peekNextScheduledAlarm().operation);
        notifications.cancelAll();
        new StartMyServiceAtBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(Shadows.shadowOf(alarms).peekNextScheduledAlarm());
        Robolectric.buildService(AlarmServiceWork.class, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Exactly one notification must be active after the second run.
        assertEquals(1, notifications.getActiveNotifications().length);
        // choosing "pin" in the settings pins it at once
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layoutNotify).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, SettingActivity.VAL_NOTIFY_WORK_PIN, 0);
        org.robolectric.android.controller.ServiceController<AlarmServiceWork> pin = Robolectric.buildService(AlarmServiceWork.class, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Choosing pin starts AlarmServiceWork again, and that service must post a foreground
        // notification.
        assertNotNull(Shadows.shadowOf(pin.get()).getLastForegroundNotification());
        // A second start command, with start id 2, checks that repeating the same content leaves
        // the service in the foreground.
        pin.startCommand(0, 2);
        assertFalse("started again with the same summary, it stays pinned", Shadows.shadowOf(pin.get()).isForegroundStopped());

        notifications.cancelAll();
        // With the notify type stored as 2 and the saved content removed, a work check for now
        // must post no notification.
        Var.save(app, "KEY_TYPE_NOTIFY_WORK_NEW", 2);
        Var.remove(app, AlarmServiceWork.CONTENT_NOTIFY);
        new AlarmManagerSetup(app).alarmCheckWork(Calendar.getInstance());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void widgetDrawsTheMonthAndItsButtonsMoveAndOpen() throws Exception {
        // Creates a widget instance of WidgetMonth with its layout; getViewFor returns the views
        // built from its RemoteViews.
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetMonth.class, R.layout.widget_month);
        View view = widgets.getViewFor(id);
        Calendar now = Calendar.getInstance();
        assertEquals("Tháng " + (now.get(Calendar.MONTH) + 1) + " - " + now.get(Calendar.YEAR),
                ((TextView) view.findViewById(R.id.tv_month)).getText().toString());
        FrameLayout frame = new FrameLayout(app);
        // The widget view is laid out in a fixed 720x900 frame with EXACTLY specs so that it has a
        // size to draw at.
        frame.addView(view, new FrameLayout.LayoutParams(720, 900));
        frame.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 720, 900);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 900, android.graphics.Bitmap.Config.ARGB_8888);
        frame.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if target/screens does not exist;
        // try-with-resources closes the stream after the PNG is written.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/widget.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        // Each broadcast goes to a new WidgetMonth, as the system would deliver it. ACTION_NEXT
        // must move the label to the next month.
        new WidgetMonth().onReceive(app, new Intent(Var.ACTION_NEXT));
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals("Tháng " + (next.get(Calendar.MONTH) + 1) + " - " + next.get(Calendar.YEAR),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_month)).getText().toString());
        new WidgetMonth().onReceive(app, new Intent(Var.ACTION_TODAY));
        // ACTION_TODAY followed by ACTION_ADAY must open DayActivity marked as opened from the
        // widget, on today's date.
        new WidgetMonth().onReceive(app, new Intent(Var.ACTION_ADAY));
        Intent day = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(DayActivity.VAL_OPEN_FROM_WIDGET, day.getIntExtra(DayActivity.OPEN_FROM_MAIN_OR_WIDGET, 0));
        assertEquals(today, day.getStringExtra("DATE"));
        // After the update broadcast and an idle main looper, the widget shows the current month
        // again.
        Var.sendActionUpdate(app, Var.ACTION_UPDATE_WIDGET);
        ShadowLooper.idleMainLooper();
        assertEquals("Tháng " + (now.get(Calendar.MONTH) + 1) + " - " + now.get(Calendar.YEAR),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_month)).getText().toString());
    }
}
