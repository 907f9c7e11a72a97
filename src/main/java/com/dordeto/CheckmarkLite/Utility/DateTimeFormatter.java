/*
 * Converts between the app's stored date and time strings, Calendar objects, display text and the
 * timestamps exchanged with Google Tasks. Stored times are "hour:minute" in 24-hour form without
 * padding. Stored dates are "year-MM-dd", where MM is the zero-based Calendar month. The save,
 * parse and format methods must agree on that offset: the parse methods feed the middle field
 * straight back into Calendar.MONTH, while the display formatters add 1. Every member is static
 * and builds a fresh Calendar or SimpleDateFormat on each call, so the only shared input is the
 * military-time flag read from SettingsDataManager.
 */
package com.dordeto.CheckmarkLite.Utility;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeFormatter
{
	/**
	 * Unit codes in size order, from MINS at 0 up to MONTHS at 4.
	 */
	public final static short HOURS = 1;
	public final static short MINS = 0;
	public final static short DAYS = 2;
	public final static short WEEKS = 3;
	public final static short MONTHS = 4;
	
	/**
	 * Day indexes run from 0 to 6 starting at Sunday, and each matches its position in WEEKDAY.
	 */
	public final static short SUNDAY = 0;
	public final static short MONDAY = 1;
	public final static short TUESDAY = 2;
	public final static short WEDNESDAY = 3;
	public final static short THURSDAY = 4;
	public final static short FRIDAY = 5;
	public final static short SATURDAY = 6;
	
	public final static String[] WEEKDAY = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
								  "Friday", "Saturday"};
	
	/**
	 * Indexed 0 to 11, the same zero-based numbering that Calendar.MONTH uses.
	 */
	public final static String[] MONTH = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
										  "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	/**
	 * Neither part is padded, so hour 9 and minute 5 give "9:5"; parseTime reads that form back
	 * because Integer.parseInt accepts it.
	 */
	public static String getTimeForSave(int hour, int min) 
	{
		// return in 24 hour format
		return hour + ":" + min;
	}
	
	public static String getTimeForSave(Calendar c)
	{
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}
	
	
	/**
	 * Fills time[0] with the hour and time[1] with the minute, so the caller must supply an array
	 * of at least two. Returns false without touching the array when the string does not split
	 * into exactly two parts. Integer.parseInt throws NumberFormatException on a non-numeric part.
	 */
	public static boolean parseTime(int[] time, String strTime)
	{
		// parse time string in format 00:00
		String[] strsTimeSplit = strTime.split(":");
		if (strsTimeSplit.length != 2)
			return false;
		
		time[0] = Integer.parseInt(strsTimeSplit[0]);
		time[1] = Integer.parseInt(strsTimeSplit[1]);		
		
		return true;
	}
	
	public static String getFormatTime(String strTime)
	{
		// parse time string in format 00:00
		String[] strsTimeSplit = strTime.split(":");
		if (strsTimeSplit.length != 2)
			return null;
		
		int hour = Integer.parseInt(strsTimeSplit[0]);
		int min = Integer.parseInt(strsTimeSplit[1]);		
		
		// mSettingsData must be non-null here, because the 24-hour choice is read from the
		// settings singleton.
		return getFormatTime(hour, min, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat);
	}
	
	/**
	 * Only the hour and minute of the current Calendar are changed before formatting. In 12-hour
	 * mode the suffix is chosen from the raw hour, so 13:05 gives "01:05pm" and 0:30 gives
	 * "12:30am".
	 */
	public static String getFormatTime(int hour, int min, boolean bMilitaryFormat)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		
		if (bMilitaryFormat)
		{
			// military format
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			return sdf.format(cal.getTimeInMillis());
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
			return sdf.format(cal.getTimeInMillis()) + (hour < 12 ? "am" : "pm");
		}			
	}
	
	
	/**
	 * The month is written as given, so callers pass the zero-based Calendar month; month 2 and
	 * day 5 become "-02-05" after the year.
	 */
	public static String getDateForSave(int year, int month, int day)
	{
		return year + "-" + pad(month) + "-" + pad(day);
	}
	
	public static String getDateForSave(Calendar c)
	{
		// Calendar.MONTH is zero-based and is stored unchanged, which is the form parseDate
		// expects.
		return c.get(Calendar.YEAR) + "-" + pad(c.get(Calendar.MONTH)) + "-" + pad(c.get(Calendar.DATE));
	}
	
	public static String getMMDDYYDateFormat()
	{
		// today's date as MMDDYYYY, month start from 0 in java
		Calendar c = Calendar.getInstance();
		// Unlike the stored form, this one is one-based and has no separators: month index 0 and
		// day 7 give "0107", followed by the four-digit year.
		return pad(c.get(Calendar.MONTH) + 1) + pad(c.get(Calendar.DAY_OF_MONTH)) + c.get(Calendar.YEAR);
	}
	
	/**
	 * Writes the year, the zero-based month and the day into date[0..2]. A false result means the
	 * string did not have exactly three dash-separated parts.
	 */
	public static boolean parseDate(int[] date, String strDate)
	{
		String[] strsDateSplit = strDate.split("-");
		if (strsDateSplit.length != 3)
			return false;
		
		date[0] = Integer.parseInt(strsDateSplit[0]);
		date[1] = Integer.parseInt(strsDateSplit[1]);
		date[2] = Integer.parseInt(strsDateSplit[2]);
		
		return true;
	}
	
	/**
	 * Returns null for an empty string or the wrong part count. All other fields, including the
	 * time of day, keep the values of the current moment.
	 */
	public static Calendar parseDate(String strDate)
	{
		if (strDate.equals(""))
			return null;
		
		String[] strsDateSplit = strDate.split("-");
		if (strsDateSplit.length != 3)
			return null;
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(strsDateSplit[0]));
		c.set(Calendar.MONTH, Integer.parseInt(strsDateSplit[1]));
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strsDateSplit[2]));
		
		return c;
	}
	
	/**
	 * A missing or malformed time is pushed to 23:59:59.999, and a given time gets 59 seconds and
	 * 999 milliseconds. The result therefore marks the end of that day or minute; for example,
	 * "17:30" yields 17:30:59.999.
	 */
	public static Calendar parseDateTime(String strDate, String strTime)
	{
		if (strDate.equals(""))
			return null;
		
		String[] strsDateSplit = strDate.split("-");
		if (strsDateSplit.length != 3)
			return null;
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(strsDateSplit[0]));
		c.set(Calendar.MONTH, Integer.parseInt(strsDateSplit[1]));
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strsDateSplit[2]));
		
		if (!strTime.equals(""))
		{
			// parse time string in format 00:00
			String[] strsTimeSplit = strTime.split(":");
			if (strsTimeSplit.length != 2)
			{
				// default to last milisec of the day
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				c.set(Calendar.MILLISECOND, 999);
			}
			else
			{
				int hour = Integer.parseInt(strsTimeSplit[0]);
				int min = Integer.parseInt(strsTimeSplit[1]);		
				
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, 59);
				c.set(Calendar.MILLISECOND, 999);
			}
		}
		else
		{
			// default to last milisec of the day		
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);			
		}		
		
		return c;
	}
	
	/**
	 * Format 2 gives the locale's medium date. Every other value gives "year-MM-dd" with the month
	 * converted to one-based for display.
	 */
	public static String getFormatDate(int year, int month, int day, int format)
	{
		if (format == 2)
		{
			// date format should use locale by default
			Date date = new Date(year-1900, month, day);		// month start from 0
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			return df.format(date);
		} 
		else
		{
			return year + "-" + pad(month+1) + "-" + pad(day);		// month start from 0 in java
		}
	}
	
	/**
	 * Splits a stored date and passes its zero-based month on; returns null if there are not three
	 * parts.
	 */
	public static String getFormatDateWithYear(String strDate, int format)
	{
		String[] strsDateSplit = strDate.split("-");
		if (strsDateSplit.length != 3)
			return null;
		
		int year = Integer.parseInt(strsDateSplit[0]);
		int month = Integer.parseInt(strsDateSplit[1]);
		int day = Integer.parseInt(strsDateSplit[2]);
		
		return getFormatDateWithYear(year, month, day);		
	}
	
	/**
	 * Dates in the current year drop the year: month index 2 and day 5 give "Mar 5" in an English
	 * locale. Other years fall back to the locale's medium format through getFormatDate.
	 */
	public static String getFormatDateWithYear(int year, int month, int day)
	{
		Calendar cToday = Calendar.getInstance();
		Date date = new Date(year-1900, month, day);			// month start from 0
		if (year == cToday.get(Calendar.YEAR))
		{
			// same year, no need to display year
			SimpleDateFormat fmt = new SimpleDateFormat( "MMM d");
			return fmt.format(date);
		}
		else
		{
			return getFormatDate(year, month, day, 2);
		}
	}
	
	public static String getFormatDate(String strDate, int format)
	{
		String[] strsDateSplit = strDate.split("-");
		if (strsDateSplit.length != 3)
			return null;
		
		int year = Integer.parseInt(strsDateSplit[0]);
		int month = Integer.parseInt(strsDateSplit[1]);
		int day = Integer.parseInt(strsDateSplit[2]);
		
		return getFormatDate(year, month, day, format);
	}	
	
	/**
	 * Returns null for a null input, but an empty string when parseDate rejects the text.
	 * strFormat is any SimpleDateFormat pattern.
	 */
	public static String getFormatDate(String strDate, String strFormat) 
	{
		if (strDate == null)
			return null;
		
		Calendar cal = parseDate(strDate);
	    SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
	    return cal!= null ? sdf.format(cal.getTime()) : "";
	}
		
	public static String getFormatDate(Calendar cal, String strFormat) 
	{
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return cal!= null ? sdf.format(cal.getTime()) : "";
	}

	/**
	 * Parsing with the caller's pattern and saving through getDateForSave produces the stored
	 * zero-based form. A ParseException yields an empty string rather than null.
	 */
	public static String getFormatDateForSave(String strDate, String strFormat) 
	{
		// convert date in given format to date in yyyy-mm-dd format
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat(strFormat);	
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputFormat.parse(strDate));
			return getDateForSave(cal);

		} catch (ParseException e) {
		}
		return "";
	}	

	// 0 if same date, 1 if date1 after date2, -1 date1 before date2
	public static int CompareDate(int year1, int month1, int day1, int year2, int month2, int day2)
	{
		// Compares field by field, so a later year wins regardless of month and day. Both sides
		// must number their months from the same base.
		if (year1 > year2)
			return 1;
		else if (year1 < year2)
			return -1;
		
		if(month1 > month2)
			return 1;
		else if (month1 < month2)
			return -1;
		
		if (day1 > day2)
			return 1;
		else if (day1 < day2)
			return -1;
		
		return 0;
	}
	
	/**
	 * Starts from the current moment and overwrites only what parses. An empty or malformed date
	 * keeps today, and an empty time means midnight. A malformed non-empty time leaves the current
	 * clock time. Milliseconds are never reset.
	 */
	public static Calendar getCalendarDateTime(String strDate, String strTime)
	{
		Calendar calendar = Calendar.getInstance();
		
		if (!strDate.equals(""))
		{
			int[] nDate = new int[3];
			if (DateTimeFormatter.parseDate(nDate, strDate))
			{
				// set all date, month and year
				calendar.set(Calendar.YEAR, nDate[0]);
				calendar.set(Calendar.MONTH, nDate[1]);
				calendar.set(Calendar.DAY_OF_MONTH, nDate[2]);
			}		
		}
		
		if (!strTime.equals(""))
		{
			int[] time = new int[2];
			if (DateTimeFormatter.parseTime(time, strTime))
			{
				// set hour, minute and second
				calendar.set(Calendar.HOUR_OF_DAY, time[0]);
				calendar.set(Calendar.MINUTE, time[1]);
				calendar.set(Calendar.SECOND, 0);
			}
		}
		else
		{
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}
				
		return calendar;
	}
	
	public static Long getCurrentDateTimeInMS()
	{
		// get current date and time for the GTasks GMT timezone
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));	
        return cal.getTimeInMillis();
	}
	
	
	/**
	 * Parses in GMT, then reads the fields back in the device's zone before saving, so the stored
	 * day is the local day of that instant. A parse failure prints the stack trace and returns
	 * null.
	 */
	public static String convertFromGTaskDate(String strDate)
	{
		if (strDate == null)
			return null;
		
		// GTasks date string, in GMT timezone
		String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date date = sdf.parse(strDate);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date.getTime());
			return DateTimeFormatter.getDateForSave(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
					
		return null;
	}
	
	/**
	 * Reads fixed character positions of the "yyyy-MM-ddTHH:mm:ss.SSSZ" layout, so the string must
	 * be at least 23 characters long. Each field is set in a GMT calendar, so the result is the
	 * instant the string names.
	 */
	public static Long convertMSFromGTaskDate(String strDate)
	{
		// extract date from gtask format and convert to gmt timezone
		if (strDate == null)
			return null;
		
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));	
        cal.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(strDate.substring(5, 7))-1);		// month started from 0 in java
        cal.set(Calendar.DATE, Integer.parseInt(strDate.substring(8, 10)));	
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strDate.substring(11, 13)));	
        cal.set(Calendar.MINUTE, Integer.parseInt(strDate.substring(14, 16)));	
        cal.set(Calendar.SECOND, Integer.parseInt(strDate.substring(17, 19)));	
        cal.set(Calendar.MILLISECOND, Integer.parseInt(strDate.substring(20, 23)));	        
        
        return cal.getTimeInMillis(); 
	}
	
	
	/**
	 * The stored date becomes local midnight and is then printed in GMT. In zones ahead of GMT,
	 * the output therefore shows the previous day at a non-zero hour.
	 */
	public static String convertToGTaskDate(String strDate)
	{
		if (strDate == null || strDate.equals(""))
			return null;
		
		// check date first to see that it's valid
		Calendar cal = parseDate(strDate);
		if (cal == null)
			return null;
		
		// remove time
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(cal.getTime());
		
	}
	
	/**
	 * Formats an epoch-millisecond value as a GMT timestamp in the same layout that
	 * convertMSFromGTaskDate reads.
	 */
	public static String convertToGTaskDate(Long lTimeInMS)
	{
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));	
        cal.setTimeInMillis(lTimeInMS);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(cal.getTime());		
	}
	
	/**
	 * Adds a leading zero below 10, so 5 becomes "05" and 12 stays "12".
	 */
	private static String pad(int c) 
	{
	    return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
}
