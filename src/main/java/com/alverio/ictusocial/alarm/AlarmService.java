/*
 * Handles a fired clock alarm: it switches the matching timetable entry's alarm flag off, posts a
 * notification that opens DayActivity, and plays the default alarm tone. The ringtone is chosen
 * once in onCreate and stopped in onDestroy, so the tone keeps playing until the service is
 * stopped.
 */
package com.alverio.ictusocial.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.tkb.TimeTable;
import com.alverio.ictusocial.tkb.day.DayActivity;

import com1.util.Var;

public class AlarmService extends Service {

	public static final String TAG = AlarmService.class.getName();
	private Ringtone ringtone;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return new AlarmBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Falls back to the notification tone when no default alarm tone is set.
		if (alarmUri == null) {
			alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		ringtone = RingtoneManager.getRingtone(this, alarmUri);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Id 0 means no stored timetable entry; a restart after the process is killed delivers the
		// same intent again.
		notifyAlarm(this, intent.getIntExtra(AlarmManagerSetup.ID_ALARM, 0), intent);
		ringtone.play();
		// the receiver's wake lock is released once the notice is up and the tone plays
		AlarmReceiver.completeWakefulIntent(intent);
		return START_REDELIVER_INTENT;
	}

	private void notifyAlarm(Context context, int idAlarm, Intent intent) {

		// Clears the entry's alarm flag so it shows as no longer set; an id with no stored entry
		// is skipped.
		if(idAlarm > 0) {
			TimeTable time = TimeTable.load(TimeTable.class, idAlarm);
			if (time !=null) {
				time.setAlarmOn(false)
						.save();
			}
			Log.d(TAG, "off alarm");
		}

		String titleNotify = "["+ Var.getString(context, R.string.alarms, R.string.click_to_off) +"]";
		// Missing extras are concatenated as the text null; for example, a title of Math with no
		// content gives "Math->null".
		String contentNotify = intent.getStringExtra(AlarmManagerSetup.TITLE_NOTIFY) +"->"+intent.getStringExtra(AlarmManagerSetup.CONTENT_NOTIFY);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is fixed, so a later alarm replaces the earlier notice instead of
		// stacking, and auto-cancel removes it when tapped.
		notificationManager.notify(1, createNotify(context, idAlarm, titleNotify, contentNotify).setAutoCancel(true).build());
	}

	public static NotificationCompat.Builder createNotify(Context context, int idAlarm, String titleNotify, String contentNotify) {
		Intent intentClick = new Intent(context, DayActivity.class);
		// DayActivity receives the alarm id, which is 0 or below when no timetable entry is tied
		// to the alarm.
		intentClick.putExtra(AlarmManagerSetup.ID_ALARM, idAlarm);
		intentClick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP  );
		// Request code 0 reuses one PendingIntent; FLAG_UPDATE_CURRENT gives it this alarm's id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(context)
				.setContentTitle(titleNotify)
				.setContentText(contentNotify)
				.setSmallIcon(R.drawable.ic_launcher_notify)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentNotify))
				.setContentIntent(pendingIntent)
				;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the service is what silences the tone started in onStartCommand.
		ringtone.stop();
	}

	/**
	 * Binder for bound clients; getService hands back this running instance.
	 */
	public class AlarmBinder extends Binder {
		AlarmService getService() {
			return AlarmService.this;
		}
	}
}
