package com.dordeto.CheckmarkLite.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.CategoryChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;

import java.util.Calendar;

/**
 * Broadcast receiver that will be called upon a successful boot complete which then 
 * re-schedule alarms in the data file. If we don't do this, then after a reboot of 
 * the phone, all the previous alarms set will be lost
 *
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	 static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	 private static final String LOG_TAG = "BootCompletedIntentReceiver";

	 @Override
	 public void onReceive(Context context, Intent intent) {
	  if (intent.getAction().equals(ACTION)) {
		  this.scheduleAllAlarms(context);
	  }
	 }
	 
	 private void scheduleAllAlarms(Context context) {
		 try {
			 // get all checklist data
		     ChecklistDataManager mgr = new ChecklistDataManager();
		     // Opens the shared static helper when no activity has done so. It is left open
		     // afterwards.
		     if (CheckmarkActivity.mDbHelper == null) {
		    	// when this is called via broadcast receiver, checkmark activity could be null
		    	 CheckmarkActivity.mDbHelper = new CheckmarkDbAdapter(context);
		    	 CheckmarkActivity.mDbHelper.open();
		     }
		     
		     // get data from database
		     mgr.getDataFromDatabase(CheckmarkActivity.mDbHelper, null, null);
	        
		     // go through all the lists and set their alarms    
		     for (Integer key : mgr.mCategoryToChecklistMap.keySet()) {
		     	// Only keys above 0 are scheduled.
		     	if (key > 0) {
		     		CategoryChecklistData catKey = mgr.mCategoryToChecklistMap.get(key);		

		     		for (ChecklistData data : catKey.mChecklistDataList) {
			        	 this.setAlarm(data, context);
		        	 }
		     	}
		     }
		 } catch (Exception e) {
			Log.e(LOG_TAG, "Error scheduling alarms", e);
	     }          			
	 }
	 
	 /**
	  * Schedules only lists that have an alarm type, no finish date and are not deleted. The
	  * checklist id becomes the intent type, so each list keeps its own alarm.
	  */
	 private void setAlarm(ChecklistData data, Context context) {
		 // if there's an alarm set, then set the event too				 				
		if (data.mAlarmInfo.mType != ChecklistDataAlarmInfo.NONETYPE
			&& data.mFinishDate.equals("")
			&& !data.mIsDeleted) {
			Calendar calendar = data.mAlarmInfo.getAlarmCalendar(data.mEndDate, data.mEndTime);  
			// No alarm is set when getAlarmCalendar returns null.
			if (calendar != null)
				AlarmServiceManager.setAlarm(context, ((Long)data.mChecklistId).toString(), data.mTitle, data.mNote, calendar, false);
		}
	 }
}
