/*
 * Lets the user pick a category to import from an OptionsDlg. The items passed in must be
 * TemplateData, since each row's label is read from mTitle after a cast, and every row shares the
 * category icon.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.R;

public class ImportCategoryOptionsDlg extends OptionsDlg
{
	public ImportCategoryOptionsDlg(Context context, Object[] categoryList, OptionsDlg.OptionSelectedListener optionSelectedListener)
	{
		super(context, categoryList, optionSelectedListener);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
    }
    
    protected String getTitle()
    {
    	return "Select a category to import";
    }
    
    protected String getOptionName(Object data)
    {
    	// A list element of any other type throws ClassCastException here.
    	TemplateData templateData = (TemplateData)data;
    	return templateData.mTitle;
    }
    
    @Override
    protected int getOptionNameImage(Object data)
    {
    	return R.drawable.img_itemtype_category;
    }   
	
}
