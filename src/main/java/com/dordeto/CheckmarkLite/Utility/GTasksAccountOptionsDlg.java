/*
 * Shows the given account names in an OptionsDlg so the user can choose which account to sync.
 * Each row's label is the string itself, and every row shares a fixed calendar icon.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.R;

public class GTasksAccountOptionsDlg extends OptionsDlg
{
	public GTasksAccountOptionsDlg(Context context, String[] accountList, OptionsDlg.OptionSelectedListener optionSelectedListener)
	{
		super(context, accountList, optionSelectedListener);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    protected String getTitle()
    {
    	return "Select account to sync";
    }
    
    protected String getOptionName(Object data)
    {
    	String strAccountName = (String)data;
    	return strAccountName;
    }
    
    @Override
    protected int getOptionNameImage(Object data)
    {
    	return R.drawable.img_calendar;
    }
    
    /**
     * Left empty, so no account row is disabled.
     */
    @Override
    protected void buildOptionRowExtra(View v, Object data)
    {
    	
    }
}
