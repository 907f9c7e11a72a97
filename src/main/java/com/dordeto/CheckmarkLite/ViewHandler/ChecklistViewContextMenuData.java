/*
 * Value object pairing a context-menu kind (category, item or sort) with a category id and
 * checklist data.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import com.dordeto.CheckmarkLite.Data.ChecklistData;

public class ChecklistViewContextMenuData {
	
	/**
	 * Allowed values for mType.
	 */
	public static final short CATEGORY_TYPE = 0;
	public static final short ITEM_TYPE = 1;
	public static final short SORT_TYPE = 2;
	
	public ChecklistViewContextMenuData(short nType,int nCategoryId,ChecklistData checklistData) {
		mType = nType;
		mCategoryId = nCategoryId;
		mChecklistData = checklistData;
	}
	
	public short mType;
	public int mCategoryId;
	public ChecklistData mChecklistData;
}
