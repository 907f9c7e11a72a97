/*
 * Offers two email formats in an OptionsDlg. The dialog is built with no list, and its two
 * EmailOptionData entries come from getOptionList instead. In the free version the HTML entry
 * stays visible but is labelled Pro-only. buildOptionRowExtra then makes that row unclickable and
 * unfocusable so it cannot be picked.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

public class EmailOptionsDlg extends OptionsDlg
{
	public EmailOptionsDlg(Context context, OptionSelectedListener optionSelectedListener)
	{
		super(context, null, optionSelectedListener);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    protected Object[] getOptionList()
    {
    	// Index 1 is filled in both versions; only its label depends on the version.
    	EmailOptionData[] options = new EmailOptionData[2];
    	options[0] = new EmailOptionData((short) 0, "Email as Checkmark file");
    	if(AppInfo.instance().IsFullVersion())
    		options[1] = new EmailOptionData((short) 1, "Email as HTML file");
    	else
    		options[1] = new EmailOptionData((short) 1, "Email as HTML file(Pro version only)");    		
    	return options;    	
    }
    
    protected String getTitle()
    {
    	return "Select a file format";
    }
    
    protected String getOptionName(Object data)
    {
    	EmailOptionData emailOptionData = (EmailOptionData)data;
    	return emailOptionData.mOptionName;
    }
    
    @Override
    protected int getOptionNameImage(Object data)
    {
    	return R.drawable.img_share_gmail;
    }
    
    @Override
    protected void buildOptionRowExtra(View v, Object data)
    {
    	EmailOptionData emailOptionData = (EmailOptionData)data;
    	
    	// for free version, disable option
    	boolean bDisableFileOption = false;
    	// The test checks the option code, not the row position, so only the HTML entry is
    	// affected.
    	if (emailOptionData.mOption == 1 && !AppInfo.instance().IsFullVersion())
    		bDisableFileOption = true;
    	
    	if (bDisableFileOption)
    	{
    		v.setClickable(false);
    		v.setFocusable(false);    		
    	}    	
    }
   	
    /**
     * Holds an option code and its label; the free-version check reads the code, which is 0 or 1.
     */
    public class EmailOptionData
    {
    	public EmailOptionData(short nOption, String strOptionName)
    	{
    		mOption = nOption;
    		mOptionName = strOptionName;
    	}
    	
    	public short mOption;
    	public String mOptionName;
    };

}
