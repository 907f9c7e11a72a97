/*
 * Holds app-wide version constants plus helpers that check whether an intent can be handled,
 * launch a companion calendar app if one is installed, open a store search for it, and apply a
 * time-limited license check that shows a message when expired.
 */
package com.dordeto.CheckmarkLite.Help;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.Calendar;
import java.util.List;

public class AppInfo {
	/**
	 * Created on the first call to instance() and reused after that; the check-then-create step
	 * has no synchronization.
	 */
	private static AppInfo appInfo = null;
	public static final int VERSION_CODE = 66;					
	public static final String VERSION_NUMBER = "5.3";
	/**
	 * The platform API level as a string, read once when the class loads.
	 */
	public static final String ANDROID_VERSION = Build.VERSION.SDK;
	private static final String CHECKMARK_CALENDARID = "Checkmark";
	private static final String CALENDARID = "CalendarId";
	
	public static AppInfo instance() {
		if (appInfo == null) {
			appInfo = new AppInfo();
		}
		
		return appInfo;
	}
	
	/**
	 * This build always reports itself as the non-full version.
	 */
	public boolean IsFullVersion() {
		return false;
	}

	/**
	 * True when at least one activity can handle the intent under the default category; it does
	 * not start the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	/**
	 * Launch the Checkmark Calendar app with the Checkmark calendar id, if it is installed.
	 * 
	 * @param context
	 * @return : true if Checkmark Calendar app is found, false otherwise
	 */
	public static boolean isCalendarAvailable(Context context) {
	    Intent i = new Intent(Intent.ACTION_MAIN);
	    ComponentName n = new ComponentName("com.dordeto.CheckmarkCalendar", 
	    		"com.dordeto.CheckmarkCalendar.CheckmarkCalendarActivity");  // full version app
	    i.setComponent(n);
	    i.putExtra(CALENDARID, CHECKMARK_CALENDARID);
	    
	    boolean bResult = false;
	    
	    // Launching is a side effect of the check: on true, the calendar activity has already been
	    // started.
	    if (AppInfo.isIntentAvailable(context, i)) {
		    context.startActivity(i);		    			        	
		    bResult = true;
	    } 
	    
	    return bResult;
	}

	/**
	 * Works like isCalendarAvailable but targets the lite calendar package, and also starts the
	 * activity when it returns true.
	 */
	public static boolean isCalendarLiteAvailable(Context context) {	
	    Intent i = new Intent(Intent.ACTION_MAIN);
	    ComponentName n = new ComponentName("com.dordeto.CheckmarkCalendarLite", 
	    		"com.dordeto.CheckmarkCalendarLite.CheckmarkCalendarActivity"); // lite version app
	    i.setComponent(n);
	    i.putExtra(CALENDARID, CHECKMARK_CALENDARID);	    
	    
	    boolean bResult = false;
	    
	    if (AppInfo.isIntentAvailable(context, i)) {
		    context.startActivity(i);		    			        	
		    bResult = true;
	    } 	    
	    
	    return bResult;
	}
	
	public static void searchCalendarApp(Context context) {
    	String strMarketSearch = "market://search?q=checkmark calendar";
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMarketSearch));
    	context.startActivity(intent);	
	}
	
	/**
	 * Returns true before the expiry point and for the first 10 days after it, showing a warning
	 * with the days left; from day 10 on it shows a blocking message and returns false. For
	 * example, 3 whole days past expiry gives nDays 3, a message saying 7 days remain, and true.
	 */
	public boolean checkLicense(Context ctx) {
        Calendar calExpDate = Calendar.getInstance(); // specify expiration date
        calExpDate.clear();
        calExpDate.set(Calendar.YEAR, 2011);
        calExpDate.set(Calendar.MONTH, 12); // month 12 rolls over to January of the next year
        calExpDate.set(Calendar.DAY_OF_MONTH, 1);
        Calendar calToday = Calendar.getInstance();
        boolean bNotExpired = true; // assume app is not expired at the very beginning

        if (calToday.after(calExpDate)) {
        	long diff = calToday.getTimeInMillis() - calExpDate.getTimeInMillis();
        	// Whole days past expiry; the integer division drops any partial day.
        	int nDays = (int) (diff / (24 * 60 * 60 * 1000)); 
        	if (nDays < 10) {
                String strMsg = String.format("The app license is expired. You have %d day(s) to download the latest release from Android Market.", 10-nDays);
                MessageBox.showMessageBox(ctx, "License Expired", strMsg);
        		bNotExpired = true;
        	} else {
        		MessageBox.showMessageBox(ctx, "License Expired", 
        				"The app license is expired. Please go to Android Market to download the latest release.");
        		bNotExpired = false;
        	}
        }
		return bNotExpired;
	}
}
