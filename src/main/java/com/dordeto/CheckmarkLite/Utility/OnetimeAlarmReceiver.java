/*
 * Turns an alarm broadcast into a status-bar notification and then opens the snooze screen. The
 * intent's MIME type carries a numeric id as text, and the "Title" and "Text" extras carry the
 * notification content. onReceiveAlarm posts the notification under that id. onReceive then copies
 * the type and both extras into an intent for AlarmSnoozeActivity. Sound, vibration and lights
 * come from the shared settings singleton.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.AlarmSnoozeActivity;
import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.R;

public class OnetimeAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Extra keys that are read from the incoming alarm intent and written again into the snooze
	 * intent.
	 */
	static public final String                   NOTIFICATION_TITLE = "Title";	
	static public final String                   NOTIFICATION_TEXT = "Text";	

	@Override
    public void onReceive(Context context, Intent intent) {
		
		// The notification is posted first; if the type is not a number, parseInt throws and the
		// snooze activity is never started.
		onReceiveAlarm(context,intent);
		
		Intent snoozeIntent = new Intent(context, AlarmSnoozeActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		snoozeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle extras = intent.getExtras();
		
		// The id string travels on as the type, so the snooze screen gets the same id the alarm
		// carried.
		snoozeIntent.setType(intent.getType());
		// A missing extra is passed on as an explicit null value.
		snoozeIntent.putExtra(NOTIFICATION_TITLE, 
				(extras != null && extras.containsKey(NOTIFICATION_TITLE))?extras.getString(NOTIFICATION_TITLE):null);
		snoozeIntent.putExtra(NOTIFICATION_TEXT, 
				(extras != null && extras.containsKey(NOTIFICATION_TEXT))?extras.getString(NOTIFICATION_TEXT):null);
		context.startActivity(snoozeIntent);		
		
	}	
	
	private void onReceiveAlarm(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		String notification_title = (extras != null && extras.containsKey(NOTIFICATION_TITLE))?extras.getString(NOTIFICATION_TITLE):null;
		String notification_text = (extras != null && extras.containsKey(NOTIFICATION_TEXT))?extras.getString(NOTIFICATION_TEXT):null;
		// The id arrives as decimal text, for example type "42" gives notification id 42.
		String id = intent.getType();
		
		Integer nId = Integer.parseInt(id);
		
		String ns = Context.NOTIFICATION_SERVICE;
		
		NotificationManager manger = (NotificationManager) context.getSystemService(ns);
		Notification notification = new Notification(R.drawable.icon,notification_title,System.currentTimeMillis());
			
		Intent notifyIntent = new Intent(context, CheckmarkActivity.class);
		// The receiving activity gets the id as a long, so 42 is sent as 42L, with a flag marking
		// the launch as coming from a notification.
		notifyIntent.putExtra("ID", nId.longValue());
		notifyIntent.putExtra("FromNotification", true);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The id serves as both request code and notification id. An alarm for the same id
		// replaces the earlier notification and updates its pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				nId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context,notification_title,notification_text,contentIntent);

		// A null ringtone URI falls back to the system default sound; any other value is parsed
		// and played instead.
		String sound = SettingsDataManager.getInstance().mSettingsData.mAlarmRingtoneUri;
		if( sound == null ) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		else {
			notification.sound = Uri.parse(sound);
		}
		
		// Vibration and lights are OR-ed into defaults, so they combine with DEFAULT_SOUND when no
		// custom sound is set.
		if( SettingsDataManager.getInstance().mSettingsData.mAlarmVibration )		
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		if( SettingsDataManager.getInstance().mSettingsData.mAlarmLights )		
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		manger.notify(nId,notification);
		
	}
	
}
