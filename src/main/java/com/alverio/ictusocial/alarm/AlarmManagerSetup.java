/*
 * Schedules and cancels the app's alarms through the system AlarmManager, each delivered as a
 * broadcast to AlarmReceiver. Clock alarms fire once and are keyed by a caller-chosen id that
 * becomes the PendingIntent request code, so setting or stopping the same id targets the same
 * alarm. The work check is a daily repeating alarm under the fixed id ID_ALARM_CHECK_WORK. Whether
 * it is set depends on the notify setting and on whether today's summary differs from the one
 * AlarmServiceWork saved.
 */
package com.alverio.ictusocial.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alverio.ictusocial.calendar.DateAdapter;
import com.alverio.ictusocial.setting.SettingActivity;

import com1.util.Var;

import java.util.Arrays;
import java.util.Calendar;

public class AlarmManagerSetup {

	public static final String TAG = AlarmManagerSetup.class.getName();

	/**
	 * Extra keys and type codes that AlarmReceiver reads back to route the broadcast; a missing
	 * type is treated as TYPE_ALARM_CLOCK.
	 */
	public static final String ALARM_TYPE = "ALARM_TYPE";
	public static final int TYPE_ALARM_CLOCK = 0;
	public static final int TYPE_ALARM_CHECK_WORK = 1;
	public static final int ID_ALARM_CHECK_WORK = 782612;
	
	public static final String ID_ALARM = "alarmId";

	public static final String TITLE_NOTIFY = "titleNotify";
	public static final String CONTENT_NOTIFY = "contentNotify";

	private Context context;
	private AlarmManager alarmManager;

	public AlarmManagerSetup(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	
	public void startAlarm(int id, Calendar calendar, String titleNotify, String contentNotify){
		// Cancels any alarm already set under this id, so rescheduling replaces it rather than
		// adding a second one.
		stopAlarm(id, false);
		
        System.out.println("id alarm clock:"+id);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(ALARM_TYPE, TYPE_ALARM_CLOCK);
		intent.putExtra(ID_ALARM, id);
		intent.putExtra(TITLE_NOTIFY, titleNotify);
		intent.putExtra(CONTENT_NOTIFY, contentNotify);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP wakes a sleeping device at the alarm time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		
		Var.toast(context, "Báo thức lúc "+DateAdapter.init().format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
	}

	public void stopAlarm(int id, boolean isNotify){
		Intent intent = new Intent(context, AlarmReceiver.class);
		// This bare intent still matches the one built in startAlarm, because PendingIntent
		// matching ignores extras and compares the target class and the request code, here the id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (pendingIntent != null ) {
			alarmManager.cancel(pendingIntent);
			if(isNotify) {
				Var.toast(context, "Đã tắt báo thức");
			}
		}
		else {
			if(isNotify) {
				Var.toast(context, "Không tắt được");
			}
		}
	}

	public void alarmCheckWork(Calendar calendar) {
		 Log.d(TAG, "alarmCheckWork -- " + context.toString());
		// VAL_NOTIFY_WORK_NONE turns work notifications off: the service and its alarm are both
		// stopped.
		if(Var.get(context).getInt(SettingActivity.SETTING_TYPE_NOTIFY_WORK, SettingActivity.VAL_NOTIFY_CAN_CLEAR) == SettingActivity.VAL_NOTIFY_WORK_NONE){
			context.stopService(new Intent(context, AlarmServiceWork.class));

			stopAlarm(ID_ALARM_CHECK_WORK, false);
			Log.d(TAG, "not show notify work"
			);
		}else {

			Intent intent = new Intent(context, AlarmReceiver.class);

			String contentSave = Var.get(context).getString(AlarmServiceWork.CONTENT_NOTIFY, "");
			String contentWork = Arrays.toString(AlarmServiceWork.getContetWork(context));
			Log.d(TAG+"_contentSave", contentSave );
			Log.d(TAG+"_contentWork", contentWork );

			// An unchanged summary leaves the existing alarm as it is; the boot receiver clears
			// the saved value so that this branch is not taken after a restart.
			if (contentSave.equals(contentWork)) {
				Log.d(TAG, "not change data");
			}else {
				intent.putExtra(ALARM_TYPE, TYPE_ALARM_CHECK_WORK);
				intent.putExtra(ID_ALARM, ID_ALARM_CHECK_WORK);
				// Moves the trigger to 00:02 of the given day. For example, a calendar at 15:40
				// becomes 00:02 that morning, a time already past, so the first broadcast comes at
				// once and then repeats daily.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 2);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);


				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_ALARM_CHECK_WORK, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				// The service is also started now, so the current summary is posted without
				// waiting for the alarm.
				context.startService(new Intent(context, AlarmServiceWork.class));
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

			}
		}
	}
}
