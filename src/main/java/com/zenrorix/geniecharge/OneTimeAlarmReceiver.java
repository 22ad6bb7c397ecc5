package com.zenrorix.geniecharge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class OneTimeAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//Reset the popup count and answeredcount
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit=pref.edit();
		edit.remove("count");
		edit.remove("answered");
		edit.commit();
		setAlarm(context);
	}

	// arms the receiver for the coming midnight; the same PendingIntent replaces an earlier alarm
	static void setAlarm(Context context) {
		// next run: the coming midnight
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		Log.i("set",calendar.getTime()+"");
		// Create a new PendingIntent and add it to the AlarmManager
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i1 = new Intent(context, OneTimeAlarmReceiver.class);
		
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

}
