/*
 * Builds today's work summary and shows it as a notification when it differs from the last one
 * saved. The summary is either a numbered list of scheduled subjects or, on a free day, a random
 * quote. The saved copy lives in Var storage under CONTENT_NOTIFY in the Arrays.toString form of
 * the two-element title/body array, the same form AlarmManagerSetup compares before rescheduling.
 * The notify setting chooses between a dismissible notification and a pinned foreground one. Both
 * use id ID_ALARM_CHECK_WORK, so each replaces the last.
 */
package com.alverio.ictusocial.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.setting.SettingActivity;
import com.alverio.ictusocial.tkb.SubjectTime;
import com.alverio.ictusocial.tkb.day.DayActivity;
import com.alverio.ictusocial.tkb.day.DayHelper;
import com.alverio.ictusocial.tkb.day.PagerDayFragment;

import com1.util.Var;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class AlarmServiceWork extends Service {

    public static final String TAG = AlarmServiceWork.class.getName();
    public static final String CONTENT_NOTIFY = "CONTENT_NOTIFY";

    /**
     * Last summary built by notifyWork: index 0 holds the title and index 1 the body.
     */
    private String[] content;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new AlarmBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifyWork(this, intent);
        // A sticky restart can deliver a null intent, which has no wake lock to release;
        // notifyWork does not read the intent.
        if (intent != null) {
            AlarmReceiver.completeWakefulIntent(intent);
        }
        return START_STICKY;
    }

    private void notifyWork(Context context, Intent intent) {
        content = getContetWork(this);

        String contentSave = Var.get(context).getString(CONTENT_NOTIFY, "");
        Log.d(TAG+"_contentSave", contentSave );
        Log.d(TAG+"_contentWork", Arrays.toString(content) );

        String strRelax = Var.getString(context, R.string.free_time);
        // Also skips when the new title and the saved summary are for the same free day. For
        // example, a freshly picked random quote under an unchanged free-time title does not
        // notify again.
        if(contentSave.equals(Arrays.toString(content))
                || (content[0].contains(strRelax) && contentSave.contains(content[0]))){
            // content unchanged since the last notification, nothing to show
        }else{
            // Drops any earlier foreground notification before showing the new summary.
            stopForeground(true);
            // Saved before posting, so the next check compares against this summary.
            Var.save(context, CONTENT_NOTIFY, Arrays.toString(content));

            // VAL_NOTIFY_CAN_CLEAR posts a removable notification; VAL_NOTIFY_WORK_PIN keeps the
            // service in the foreground; other values save the summary but show nothing.
            int key = Var.get(context).getInt(SettingActivity.SETTING_TYPE_NOTIFY_WORK, SettingActivity.VAL_NOTIFY_CAN_CLEAR);
            if (key==SettingActivity.VAL_NOTIFY_CAN_CLEAR){
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The click extra carries ID_ALARM_CHECK_WORK + 1 rather than a timetable id.
                notificationManager.notify(AlarmManagerSetup.ID_ALARM_CHECK_WORK, createNotify(context, AlarmManagerSetup.ID_ALARM_CHECK_WORK +1, content[0], content[1]).build());
            }else if(key==SettingActivity.VAL_NOTIFY_WORK_PIN){
                startForeground(AlarmManagerSetup.ID_ALARM_CHECK_WORK, createNotify(context, AlarmManagerSetup.ID_ALARM_CHECK_WORK +1, content[0], content[1]).build());
            }
        }
    }

    public static String[] getContetWork(Context context) {
        Calendar cal = Calendar.getInstance();
        String today = DateAdapter.init().format(cal.getTime());

        // This display setting is passed to DayHelper when each subject is formatted.
        int timeKey = Var.get(context).getInt(SettingActivity.SETTING_TIME_DISPLAY, SettingActivity.TIME_DISPLAY_LESSION);
        List<SubjectTime> list = DayHelper.getListWork(today, Var.get(context).getBoolean(Var.KEY_IS_USE_FIREBSE_FOR_NOTE, false));
        String titleNotify;
        String content = "";
        // The title counts the subjects, and the body numbers them from 1, each line optionally
        // followed by a --- detail line. For example, two subjects with a detail only on the
        // second give [1]A, newline, [2]B, newline, ---d.
        if(list.size() > 0){
            titleNotify = Var.completeString(Var.getString(context, R.string.you_have), list.size() +"");

            for (int i=0; i< list.size(); i++)
            {
                String[] array = DayHelper.getContentSubjectForNotify(context, list.get(i), timeKey);
                content = (content.length() > 0 ? content +"\n": content) +"["+ (i+ 1)+"]"
                        +array[0] ;
                if(array[1].length() > 0 ) {
                    content += "\n---" + array[1] ;
                }
            }

        }else{

            // On a free day the title holds the free-time text plus today's date, which notifyWork
            // relies on to detect a repeated free day.
            titleNotify= Var.getString(context, R.string.free_time)+"("+ DateAdapter.init().format(cal.getTime())+")";

            ArrayList<String> quotes = PagerDayFragment.readDanhNgon(context);

            String[] freeTime= context.getResources().getStringArray(R.array.array_free_time);
            for (int i =0; i< freeTime.length; i++)
            {
                quotes.add(freeTime[i]);
            }
            Random generator = new Random();
            // Picks uniformly from the quotes read by readDanhNgon plus every built-in free-time
            // string.
            int random = generator.nextInt(quotes.size());
            content = quotes.get(random);
        }
        return new String[]{titleNotify, content};
    }

    public static NotificationCompat.Builder createNotify(Context context, int idAlarm, String titleNotify, String contentNotify) {
        Intent intentClick = new Intent(context, DayActivity.class);
        intentClick.putExtra(AlarmManagerSetup.ID_ALARM, idAlarm);
        intentClick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP  );
        // Both PendingIntents use request code 0 but target different activities, so they stay
        // separate; the settings one backs the action button.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentClick, 0);

        Intent intentSetting = new Intent(context, SettingActivity.class);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, intentSetting, 0);

        return new NotificationCompat.Builder(context)
                .setContentTitle(titleNotify)
                .setContentText(contentNotify)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentNotify))
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_settings, Var.getString(context, R.string.settingNotify), settingPendingIntent)


                ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binder for bound clients; getService returns this instance.
     */
    public class AlarmBinder extends Binder {
        AlarmServiceWork getService() {
            return AlarmServiceWork.this;
        }
    }
}
