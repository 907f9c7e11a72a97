/*
 * Lists a checklist's action items so the user can pick one to perform. The items go straight to
 * the base dialog. Each row's label is the item's mData text, and its icon comes from
 * getImageSource(false).
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;

public class ActionOptionsDlg extends OptionsDlg {
	
    public ActionOptionsDlg(Context ctx, ChecklistDataActionItem[] ActionItemList, OptionSelectedListener listener) {
    	super(ctx, ActionItemList, listener);
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		
 	protected String getTitle() {
		return "Select an action to perform";
	}  
	
	protected String getOptionName(Object option) {
		ChecklistDataActionItem optionData = (ChecklistDataActionItem)option;
		return optionData.mData;
	}
	
	protected int getOptionNameImage(Object option) {
		ChecklistDataActionItem optionData = (ChecklistDataActionItem)option;
		return optionData.getImageSource(false);
	}
	

	/**
	 * Rows get no extra setup, so every action item stays selectable.
	 */
	@Override
	protected void buildOptionRowExtra(View rowView, Object obj) {
		// do nothing
	}	
	
}
