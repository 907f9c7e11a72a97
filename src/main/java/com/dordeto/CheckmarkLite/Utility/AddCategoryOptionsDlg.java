/*
 * Asks how to add a category: by hand or by importing from the Packlist master category. The
 * choices depend on the template type given at construction, and only type 1 produces any. The
 * node passed in is kept in a static field, so it is shared by all instances.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;

public class AddCategoryOptionsDlg extends OptionsDlg {
	public static final short ADDCATEGORY_MANUAL = 0;
	public static final short ADDCATEGORY_PERSONAL = 1;
	public static final short ADDCATEGORY_PACKLIST = 2;
	private Short mTemplateType;
	public static CheckListNode mNode = null;
	
    public AddCategoryOptionsDlg(Context ctx, CheckListNode node, Short nTemplateType, OptionSelectedListener listener) {
    	super(ctx, null, listener);
    	mTemplateType = nTemplateType;  
    	// Each new dialog overwrites this static node, so a later dialog's node replaces an
    	// earlier one's for every reader.
    	mNode = node;
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		
 	protected Object[] getOptionList() {
		// The list stays null for any template type other than 1. mTemplateType is unboxed in the
		// check, so a null type throws NullPointerException.
		AddCategoryOptionData[] optionList = null;
		int idx = 0;
		
		// options are only offered for the personal checklist template
		if (mTemplateType == 1) {
			optionList = new AddCategoryOptionData[2];
			optionList[idx++] = new AddCategoryOptionData(ADDCATEGORY_MANUAL, "Manual add");
			optionList[idx++] = new AddCategoryOptionData(ADDCATEGORY_PACKLIST, "Import from Packlist master category");
		}
		 
		return optionList;
	}
    
	protected String getTitle() {
		return "Add category";
	}  
	
	protected String getOptionName(Object option) {
		AddCategoryOptionData optionData = (AddCategoryOptionData)option;
		return optionData.mOptionName;
	}
	
	protected int getOptionNameImage(Object option) {
		AddCategoryOptionData optionData = (AddCategoryOptionData)option;
		return optionData.getImageSource();
	}
	
	public class AddCategoryOptionData  {
		public short mOption;
		public String mOptionName;
		
		public AddCategoryOptionData(short nOption, String strOptionName) {
			this.mOption = nOption;
			this.mOptionName =  strOptionName;
		}
		
		public int getImageSource() {
			int nImgRes = -1;  

			// Only the Packlist code gets the Packlist icon; manual and any other code show the
			// manual-edit image.
			if (mOption == ADDCATEGORY_PACKLIST) 
				nImgRes = R.drawable.img_app_packlist;
			else
				nImgRes = R.drawable.img_actionoption_manualedit;
 
			return nImgRes;
		}		
	}
}
