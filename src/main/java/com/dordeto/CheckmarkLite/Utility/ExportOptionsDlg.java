/*
 * Offers export to Checkmark or CSV format in an OptionsDlg whose two OptionData entries come from
 * getOptionList rather than from the constructor. In the free version the CSV entry gets a
 * Pro-only label, and its row is made unclickable and unfocusable. The icon is chosen from the
 * option code.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

public class ExportOptionsDlg extends OptionsDlg
{
	public ExportOptionsDlg(Context context, OptionSelectedListener optionSelectedListener)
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
    	OptionData[] options = new OptionData[2];
    	options[0] = new OptionData((short) 0, "Export to Checkmark format");
    	if(AppInfo.instance().IsFullVersion())
    		options[1] = new OptionData((short) 1, "Export to CSV format");
    	else
    		options[1] = new OptionData((short) 1, "Export to CSV format (Pro version only)");    		
    	return options;    	
    }
    
    protected String getTitle()
    {
    	return "Select file format to export";
    }
    
    
    protected String getOptionName(Object data)
    {
    	OptionData optData = (OptionData)data;
    	return optData.mOptionName;
    }
    
    @Override
    protected int getOptionNameImage(Object data)
    {
    	OptionData optData = (OptionData)data;
    	// Code 0 gets the Checkmark icon, and any other code gets the CSV icon.
    	return optData.mOption == 0 ? R.drawable.img_filetype_cmk : R.drawable.img_filetype_csv;
    }
    
    @Override
    protected void buildOptionRowExtra(View v, Object data)
    {
    	OptionData optData = (OptionData)data;
    	
    	// for free version, disable option
    	boolean bDisableFileOption = false;
    	// The test checks the code, not the row position, so only the CSV entry is disabled.
    	if (optData.mOption == 1 && !AppInfo.instance().IsFullVersion())
    		bDisableFileOption = true;
    	
    	if (bDisableFileOption)
    	{
    		v.setClickable(false);
    		v.setFocusable(false);    		
    	}    	
    }
}
