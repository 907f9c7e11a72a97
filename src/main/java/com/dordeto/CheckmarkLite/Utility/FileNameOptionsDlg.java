/*
 * Lists files for the user to pick by passing the File array straight to OptionsDlg, with a title
 * supplied by the caller. Each row's label, icon and enabled state come from the text after the
 * last '.' in the file's path. ".cmk" and ".csv" each get their own icon, and anything else gets
 * the database icon. In the free version, ".csv" files are labelled Pro-only and their rows are
 * made unclickable and unfocusable.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

import java.io.File;

public class FileNameOptionsDlg extends OptionsDlg
{
	private String mTitle;
	
	public FileNameOptionsDlg(Context context, File[] files, String strTitle, OptionSelectedListener optionSelectedListener)
	{
		super(context, files, optionSelectedListener);
		mTitle = strTitle;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    protected String getTitle()
    {
    	return mTitle;
    }
    
    
    protected String getOptionName(Object data)
    {
    	File f = (File)data;
    	
    	// for free version, disable option if the file is csv
    	boolean bDisableFileOption = false;
		String strPath = f.getPath();
		// Every path must contain a '.', because lastIndexOf returns -1 otherwise and substring
		// then throws.
		String strExt = strPath.substring(strPath.lastIndexOf('.'), strPath.length());
		if (strExt.equals(".csv") && !AppInfo.instance().IsFullVersion())
			bDisableFileOption = true;
    	
    	// The suffix is appended with no space, giving for example "list.csv(Pro version only)".
    	return f.getName() + (bDisableFileOption ?  "(Pro version only)" : "");
    }
    
    @Override
	protected int getOptionNameImage(Object data)
	{
    	File f = (File)data;
    	
		String strPath = f.getPath();
		String strExt = strPath.substring(strPath.lastIndexOf('.'), strPath.length());		
		
    	return strExt.equals(".cmk") ? R.drawable.img_filetype_cmk : 
    		(strExt.equals(".csv") ? R.drawable.img_filetype_csv : R.drawable.img_filetype_database);
	}   
    
    @Override
    protected void buildOptionRowExtra(View v, Object data)
    {
    	File f = (File)data;
    	
    	// for free version, disable option if the file is csv
    	boolean bDisableFileOption = false;
		String strPath = f.getPath();
		String strExt = strPath.substring(strPath.lastIndexOf('.'), strPath.length());
		// Uses the same test as getOptionName, so the Pro-only label and the disabled row always
		// go together.
		if (strExt.equals(".csv") && !AppInfo.instance().IsFullVersion())
			bDisableFileOption = true;

    	if (bDisableFileOption)
    	{
    		v.setClickable(false);
    		v.setFocusable(false);    		
    	}    	
    }
    
}
