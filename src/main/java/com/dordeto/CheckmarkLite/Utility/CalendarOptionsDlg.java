/*
 * Lets the user choose which calendar to sync with, from the CalendarOptionData entries passed in.
 * Each row shows the entry's mName with one shared calendar icon, and rows get no extra setup.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.R;

public class CalendarOptionsDlg extends OptionsDlg {
	
    public CalendarOptionsDlg(Context ctx, CalendarOptionData[] calendarList, OptionSelectedListener listener) {
    	super(ctx, calendarList, listener);
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		 
	protected String getTitle() {
		return "Select calendar to sync";
	}  
	
	protected String getOptionName(Object option) {
		// Each option is cast here, so the array given to the constructor must hold only
		// CalendarOptionData.
		CalendarOptionData optionData = (CalendarOptionData)option;
		return optionData.mName;
	}
	
	protected int getOptionNameImage(Object option) {
		return R.drawable.img_calendar;
	}
	

	@Override
	protected void buildOptionRowExtra(View rowView, Object obj) {
		// do nothing
	}	
	
}
