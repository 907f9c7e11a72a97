package com.dordeto.CheckmarkLite.TreeData;

import android.graphics.Color;
import android.view.View;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

/**
 * Holds the content and the per-view state of one node in the checklist tree.
 */
public class CheckListItem {
	public static final int NODETYPE_CATEGORY = 0;
	public static final int NODETYPE_ITEM = 1;
	public static final int NODETYPE_ROOT = 2;

	public int mType = NODETYPE_ITEM; // 0-Category, 1-Item
	public String mTitle = ""; // Title
	/**
	 * Integer.MAX_VALUE marks that no quantity is set. The HTML serializer omits the number in
	 * that case.
	 */
	public Integer mNumber = Integer.MAX_VALUE; // Number
	public String mUnit = ""; // Unit name
	public String mNote = ""; // Note/Description
	public Integer mColor = Color.WHITE; // Color
	public Boolean mShowTotal = false; // To show total or only the number at
										// display
	public String mDueDate = null; // Task due date
	public Long mItemId = null; // Database item-id
	public Object mTag = null; // The tag pointing to data structure holding the
								// content
	public String mGTaskId = null; // The GTasks ID
	/**
	 * Set to the current time when the object is constructed.
	 */
	public Long mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS(); // Last
																			// updated
																			// time
	public ChecklistDataActionInfo mActionInfo = new ChecklistDataActionInfo(); // The
																				// ActionInfo

	public String mItemCategory;

	public Boolean mChecked = false; // Checked flag
	public Boolean mFlagged = false; // The flag to show the item needed to be
										// marked/tagged
	public Boolean mExpanded = true; // Whether the tree item is expanded or not
	public Integer mShowMode = 0; // Show mode flag

	public View mView = null; // Current checklist item view
	public Boolean mIsActiveView = false; // Indicate this item is view active
	public Boolean mSearchFound = false; // Indicate this item is matched by the
											// search.

	public void setData(CheckListItem data) {
		// Copies only the content fields. Checked, flagged, expanded, view, search, tag, GTasks ID
		// and updated-time state are left unchanged.
		this.mType = data.mType;
		this.mTitle = data.mTitle; // Title
		this.mNumber = data.mNumber; // Number
		this.mUnit = data.mUnit; // Unit name
		this.mNote = data.mNote; // Note/Description
		this.mColor = data.mColor; // Color
		this.mShowTotal = data.mShowTotal; // To show total or only the number
											// at display
		this.mDueDate = data.mDueDate; // Task due date
		this.mItemId = data.mItemId; // Database item-id
		// The source's action info is copied into this item's own instance, so the two items do
		// not share one object.
		this.mActionInfo.copy(data.mActionInfo);
	}

	public String getTitle()
	{
		String title = "";

		// When a tag is present, the title comes from the tagged ChecklistData and mTitle is
		// ignored. The tag must be a ChecklistData, or the cast throws.
		if (this.mTag != null) {
			ChecklistData data = (ChecklistData) this.mTag;
			title = (this.mTag != null) ? data.mTitle : "";
		} else
			title = this.mTitle;
		return title;
	}
}
