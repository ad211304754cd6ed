/*
 * Routes each alarm broadcast to the service for its type. It starts that service as a wakeful
 * service, so a wake lock keeps the device awake until the service calls completeWakefulIntent.
 */
package com.alverio.ictusocial.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AlarmReceiver extends WakefulBroadcastReceiver {
	
	public static final String TAG = AlarmReceiver.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {

		// A copy keeps the extras for the service while its component is retargeted; an unknown
		// type starts nothing.
		Intent intentClone = (Intent) intent.clone();
		int alarmType = intentClone.getIntExtra(AlarmManagerSetup.ALARM_TYPE, AlarmManagerSetup.TYPE_ALARM_CLOCK);

		Log.d(TAG, "Alarm onReceive "+ alarmType);

		switch (alarmType) {
			case AlarmManagerSetup.TYPE_ALARM_CLOCK:
				Intent intentSrv = intentClone.setComponent(new ComponentName(context.getPackageName(), AlarmService.class.getName()));
				startWakefulService(context, intentSrv);
				break;
			case AlarmManagerSetup.TYPE_ALARM_CHECK_WORK:
				Intent intentSrv2 = intentClone.setComponent(new ComponentName(context.getPackageName(), AlarmServiceWork.class.getName()));
				startWakefulService(context, intentSrv2);
				break;
			default:
				break;
		}
	}
}
