/*
 * Offers the categories passed in as targets for moving an item. Each row is labelled with its
 * node's data title and uses one category icon. The list is taken as given, so its order and
 * contents are set by the caller.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;

/**
 * Each element must be a CheckListNode whose data is a CheckListItem, or the cast in
 * getOptionName throws.
 */
public class ChecklistCategoryOptionsDlg extends OptionsDlg {
	
    public ChecklistCategoryOptionsDlg(Context ctx, Object[] categoryList, OptionSelectedListener listener) {
    	super(ctx, categoryList, listener);
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		
	protected String getTitle() {
		return "Move to selected category";
	}  
	
	protected String getOptionName(Object option) {
		CheckListNode optionNode = (CheckListNode)option;
		return optionNode.data.mTitle;
	}
	
	protected int getOptionNameImage(Object option) {
		return R.drawable.img_itemtype_category;
	}
}
