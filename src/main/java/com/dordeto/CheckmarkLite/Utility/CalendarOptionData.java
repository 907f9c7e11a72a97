/*
 * Holds a calendar's id and display name for the calendar picker. createNoneCalendar builds the
 * entry that stands for no calendar, with id "-1" and name "None".
 */
package com.dordeto.CheckmarkLite.Utility;

public class CalendarOptionData {
	public static String CALENDARNONE_ID = "-1";
	public static String CALENDARNONE_NAME = "None";
	public String mId;
	public String mName;
	
	public static CalendarOptionData createNoneCalendar() {
		CalendarOptionData data = new CalendarOptionData();
		data.mId = CALENDARNONE_ID;
		data.mName = CALENDARNONE_NAME;		
		return data;
	}
}
