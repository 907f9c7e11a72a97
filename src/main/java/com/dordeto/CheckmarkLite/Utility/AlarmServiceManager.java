package com.dordeto.CheckmarkLite.Utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Alarms are told apart by the Intent type. PendingIntent matching compares the type but not the
 * extras, so each distinct strType is its own alarm.
 */
public class AlarmServiceManager {

	public static void setAlarm(Context context, String strType, String strTitle, String strText, Calendar cal, boolean bNotify) {
		Intent intent = new Intent(context, OnetimeAlarmReceiver.class);
		intent.setType(strType);
		intent.putExtra("Title", strTitle);
		intent.putExtra("Text", strText);
		// Request code 0 is shared by all alarms. The type string alone keeps one checklist's
		// alarm from replacing another's; the same checklist's pending alarm takes the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at the given wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		
		// The toast needs both the caller's request and the verbose setting. The boot receiver
		// passes false.
		if (bNotify) {
			if (SettingsDataManager.getInstance().mSettingsData.mVerbose) 
				Toast.makeText(context, "Alarm set", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void setAppRepeatingAlarm(Context context) {
		Intent intent = new Intent(context, OnetimeAlarmReceiver.class);
		// This intent has no type, so it matches neither one-shot alarm. FLAG_CANCEL_CURRENT
		// replaces any earlier daily alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Set the alarm to start at midnight and repeat every 24 hours
		Calendar cToday = Calendar.getInstance();
		// Example: called at 15:30 on the 4th, it first fires at 00:00 on the 5th.
		cToday.add(GregorianCalendar.DAY_OF_MONTH, 1); // start the day after today or else the alarm might be triggered immediately
		cToday.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cToday.set(GregorianCalendar.MINUTE, 0);
		cToday.set(GregorianCalendar.SECOND, 0);
		cToday.set(GregorianCalendar.MILLISECOND, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
		// RTC does not wake the device. The alarm is delivered when the device is next awake.
		alarmManager.setRepeating(AlarmManager.RTC, cToday.getTimeInMillis(),  AlarmManager.INTERVAL_DAY, pendingIntent);		
	}
	
	
	/**
	 * strType must equal the type used in setAlarm, or no alarm is matched.
	 */
	public static void cancelAlarm(Context context, String strType) {
		Intent intent = new Intent(context, OnetimeAlarmReceiver.class);
		intent.setType(strType);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}	

}
