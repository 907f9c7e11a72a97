/*
 * Lists the device's calendars through the calendar content provider and picks the provider URI
 * that matches the platform level. getCalendarUri and getCalendarEventsUri choose between the
 * legacy and the newer provider authority. getCalendarNameById and getCalendarOptions both query
 * the calendars URI with the same projection, filter and sort order.
 */
package com.dordeto.CheckmarkLite.Settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.dordeto.CheckmarkLite.Utility.CalendarOptionData;

import java.lang.reflect.Field;
import java.util.List;

public class CalendarSettings
{
    private static final String ID_COLUMN_NAME = "_id";
    private static final String DISPLAY_COLUMN_NAME = "displayName";
    private static final String ACCES_LEVEL_COLUMN_NAME = "access_level";    

    /**
     * Only calendars whose access_level is at least 500 are returned by both queries.
     */
    private static final String CALENDARS_WHERE = "access_level>= 500"; 
    private static final String CALENDARS_SORT = "displayName ASC";
    private static final String[] CALENDARS_PROJECTION = new String[] {    	
    		ID_COLUMN_NAME,     		
            DISPLAY_COLUMN_NAME
		};

    public static Uri getCalendarEventsUri()
    {
    	Uri uri = null;
    	
		try
		{
			// SDK level 3 is matched through the string field, and the legacy calendar authority
			// is used for it.
			if (Build.VERSION.SDK.equalsIgnoreCase("3"))
			{
				uri = Uri.parse("content://calendar/events");
			}
			
			else
			{
				int versionInt = 0;
				
				Class<?> ownerClass = Build.VERSION.class;
			
				// SDK_INT is read by reflection, so the lookup is written as a runtime field
				// access rather than a direct reference. Any exception from it falls through to
				// the empty catch, and the method then returns null.
				Field field = ownerClass.getDeclaredField("SDK_INT");
				
				versionInt = field.getInt(null);
				
				// From Froyo on, the com.android.calendar authority is used. Older levels keep the
				// legacy one.
				if (versionInt >= android.os.Build.VERSION_CODES.FROYO)
				{
					uri = Uri.parse("content://com.android.calendar/events");
				}
				
				else
				{
					uri = Uri.parse("content://calendar/events");
				}
			}	
		}
		catch(Exception ex)
		{
						
		}


		return uri;
    }

    
    public static Uri getCalendarUri()
    {
		Uri uri = null;
    	
		try
		{
			// This follows the same level check as getCalendarEventsUri, but it returns the
			// calendars table instead of the events table.
			if (Build.VERSION.SDK.equalsIgnoreCase("3"))
			{
				uri = Uri.parse("content://calendar/calendars");
			}
			
			else
			{
				int versionInt = 0;
				
				Class<?> ownerClass = Build.VERSION.class;
			
				Field field = ownerClass.getDeclaredField("SDK_INT");
				
				versionInt = field.getInt(null);
				
				if (versionInt >= android.os.Build.VERSION_CODES.FROYO)
				{
					uri = Uri.parse("content://com.android.calendar/calendars");
				}
				
				else
				{
					uri = Uri.parse("content://calendar/calendars");
				}
			}	
		}
		catch(Exception ex)
		{
						
		}


		return uri;
    }    
	
    /**
     * Scans the filtered calendar rows one by one, comparing each _id string with strId, and
     * returns the first matching display name. It returns an empty string when the query gives no
     * cursor, no rows or no match.
     */
    public static String getCalendarNameById(Context context, String strId)
    {
    	ContentResolver cr = context.getContentResolver();    	
		Cursor c = cr.query(CalendarSettings.getCalendarUri(), CALENDARS_PROJECTION, CALENDARS_WHERE, null, CALENDARS_SORT);
	    
	    if (c == null || c.getCount() == 0)
	    {
	    	if (c != null)
	    		c.close();
	    	return "";
	    }
	        
	    int idColumn = c.getColumnIndex(ID_COLUMN_NAME);
	    int nameColumn = c.getColumnIndex(DISPLAY_COLUMN_NAME);
	    
	    while (c.moveToNext() == true)
	    {
	    	if (c.getString(idColumn).equals(strId))
	    	{
	    		String strName = c.getString(nameColumn);
	    		c.close();
	    		return strName;
	    	}
	    }
	    
		c.close();	    
		
		return "";
    }
    
    
	/**
	 * Appends one CalendarOptionData for each allowed calendar, sorted by display name, to the
	 * caller's list. The list is not cleared first, and on a null or empty cursor it is left
	 * unchanged.
	 */
	public static void getCalendarOptions(Context context, List<CalendarOptionData> optionList)
	{		
		ContentResolver cr = context.getContentResolver();
	    
		Cursor c = cr.query(CalendarSettings.getCalendarUri(), CALENDARS_PROJECTION, CALENDARS_WHERE, null, CALENDARS_SORT);
	    
	    if (c == null || c.getCount() == 0)
	    {
	    	if (c != null)
	    		c.close();
	    	return;
	    }
	    
        int idColumn = c.getColumnIndex(ID_COLUMN_NAME);
	    int nameColumn = c.getColumnIndex(DISPLAY_COLUMN_NAME);
	    
	    while (c.moveToNext() == true)
	    {
	    	CalendarOptionData option = new CalendarOptionData();
	    	
	    	option.mId = c.getString(idColumn);
	    	option.mName = c.getString(nameColumn);
	    	
	    	optionList.add(option);
	    }
		
		c.close();
		
		return;
	}
}
