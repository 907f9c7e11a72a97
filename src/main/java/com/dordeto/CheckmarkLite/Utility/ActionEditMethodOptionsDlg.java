/*
 * Offers two ways to edit a checklist's action items in a dialog built on OptionsDlg: importing
 * from contacts or editing by hand. The options are created here, not passed in, and each one
 * carries its code, label and icon. The base dialog gets the title, labels and images through the
 * overridden getters. When AppInfo does not report the full version, the import row is relabelled
 * and made unclickable, so only manual edit can be picked.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

public class ActionEditMethodOptionsDlg extends OptionsDlg {
	/**
	 * Each row's data stores one of these codes, and both the image choice and the disabled-row
	 * check compare against the import code.
	 */
	public static final int ACTIONITEM_IMPORTCONTACT = 0;
	public static final int ACTIONITEM_MANUALEDIT = 1;
	
    public ActionEditMethodOptionsDlg(Context ctx, OptionSelectedListener listener) {
    	super(ctx, null, listener);
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		
 	protected Object[] getOptionList() {
		// The array is fixed at two entries and idx fills them in order, so the import option is
		// always first.
		ActionEditMethodOptionData[] optionList = new ActionEditMethodOptionData[2];
		int idx = 0;
		
		optionList[idx++] = 
				new ActionEditMethodOptionData(ACTIONITEM_IMPORTCONTACT, 
						AppInfo.instance().IsFullVersion()? "Import from contacts" : "Import from contacts (Pro version only)");
		optionList[idx++] = 
				new ActionEditMethodOptionData(ACTIONITEM_MANUALEDIT, "Manual edit");
		 
		return optionList;
	}
    
	protected String getTitle() {
		return "Edit action items";
	}  
	
	protected String getOptionName(Object option) {
		ActionEditMethodOptionData optionData = (ActionEditMethodOptionData)option;
		return optionData.mOptionName;
	}
	
	protected int getOptionNameImage(Object option) {
		ActionEditMethodOptionData optionData = (ActionEditMethodOptionData)option;
		return optionData.getImageSource();
	}
	
	public class ActionEditMethodOptionData  {
		public Integer mOption;
		public String mOptionName;
		
		public ActionEditMethodOptionData(Integer nOption, String strOptionName) {
			this.mOption = nOption;
			this.mOptionName = strOptionName;
		}
		
		public int getImageSource() {
			int nImgRes = -1;  

			// mOption is an Integer that is unboxed for this compare, so any code other than
			// import, not only manual edit, gets the manual-edit image.
			if (mOption == ACTIONITEM_IMPORTCONTACT) 
				nImgRes = R.drawable.img_actionoption_importcontact;
			else
				nImgRes = R.drawable.img_actionoption_manualedit;
 
			return nImgRes;
		}		
	}
	

	@Override
	protected void buildOptionRowExtra(View rowView, Object obj) {
		ActionEditMethodOptionData data = (ActionEditMethodOptionData)obj;
		// Only the import row in a non-full version is locked; every other row keeps its default
		// clickability and focus.
		if (data.mOption == ACTIONITEM_IMPORTCONTACT && !AppInfo.instance().IsFullVersion()) {
			rowView.setClickable(false);
			rowView.setFocusable(false);				
		}
	}	
	
}
