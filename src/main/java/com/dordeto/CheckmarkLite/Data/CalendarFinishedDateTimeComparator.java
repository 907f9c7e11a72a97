/*
 * Orders ChecklistData by finish date and time, earliest first, and orders items finished at the
 * same moment by title, ignoring case.
 */
package com.dordeto.CheckmarkLite.Data;

import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.util.Calendar;
import java.util.Comparator;

public class CalendarFinishedDateTimeComparator implements Comparator<Object> {
	/**
	 * The finish date and time strings are turned into Calendars by
	 * DateTimeFormatter.parseDateTime before comparing; both arguments must be ChecklistData or
	 * the cast throws.
	 */
	public int compare(Object d1, Object d2) {
		// Finish date and time comparison
		Calendar cal1 = DateTimeFormatter.parseDateTime(((ChecklistData)d1).mFinishDate, ((ChecklistData)d1).mFinishTime);
		Calendar cal2 = DateTimeFormatter.parseDateTime(((ChecklistData)d2).mFinishDate, ((ChecklistData)d2).mFinishTime);
		int nCompare = cal1.compareTo(cal2);
		
		// Same finish date 
		if (nCompare == 0) {
			// Sort by title
			String strTitle1 = ((ChecklistData)d1).mTitle;
			String strTitle2 = ((ChecklistData)d2).mTitle;
			nCompare = strTitle1.compareToIgnoreCase(strTitle2);
		}
		
		return nCompare;
	}
}
