package com.alverio.ictusocial.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com1.util.Var;

import java.util.Calendar;

/**
 * Alarms are lost on reboot, so the daily work check is set again here from the current time.
 */
public class StartMyServiceAtBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println("on boot");

        AlarmManagerSetup alarm = new AlarmManagerSetup(context);
        Calendar cal = Calendar.getInstance();
        // Passes the current day; alarmCheckWork resets the time to 00:02. The saved summary is
        // cleared, so the alarm is set again and today's notice shown even when it was shown before.
        Var.save(context, AlarmServiceWork.CONTENT_NOTIFY, "");
        alarm.alarmCheckWork(cal);
	}

}
