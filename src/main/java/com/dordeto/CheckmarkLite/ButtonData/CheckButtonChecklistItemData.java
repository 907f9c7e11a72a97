package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

import com.dordeto.CheckmarkLite.Builder.ChecklistItemBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

/**
 * Check button for one item in a checklist detail view; keeps totals, parents and filtered rows in
 * step.
 */
public class CheckButtonChecklistItemData 
{
	private ChecklistItemBuilder mBuilder;
	private CheckListNode mNodeItem;

	public CheckButtonChecklistItemData(Button btnThis, ChecklistItemBuilder builder, CheckListNode nodeItem)
	{
		this.mBuilder = builder;
		this.mNodeItem = nodeItem;
	}

	/**
	 * Children are updated before the total is recalculated, so the recount includes their new
	 * state.
	 */
	public void OnButtonClicked() 
	{
		// Change value
		this.mNodeItem.getData().mChecked = !this.mNodeItem.getData().mChecked;
		
		// Set all sub items
		this.mNodeItem.checkChildrenNode(this.mNodeItem.getData().mChecked, 
										 this.mBuilder.mMenuHandler.mEditMode);
		
		// Update node for item
        if(this.mNodeItem.getData().mType == CheckListItem.NODETYPE_ITEM)	    			
        {
        	ChecklistData checklistData = mBuilder.getChecklistData();
        	// Type 1 items change the count by one instead of recounting, e.g. 4 checked becomes 5
        	// on check or 3 on uncheck.
        	checklistData.mTotalCheckedItem = checklistData.mTotalCheckedItem + ((mNodeItem.getData().mChecked)?1:-1);
        }
        else
        {
    		// Recalculate total for this checklist
        	this.mBuilder.getChecklistData().mTotalCheckedItem = this.mBuilder.mRootNode.getTotalCheckedItem(false);
        }			        

    	// Update total for this view
    	this.mBuilder.mTotalButtonData.setButtonState();
        
    	// Update node for parent of the item
    	this.mNodeItem.checkParentNode(this.mBuilder.mMenuHandler.mEditMode);
    	
    	// This button is under a view with limitation
        if(this.mBuilder.mRootNode.getData().mShowMode == ChecklistItemMenuHandler.SHOW_CHECKEDONLY ||
           this.mBuilder.mRootNode.getData().mShowMode == ChecklistItemMenuHandler.SHOW_UNCHECKEDONLY)
        {
        	// Show or hide this item when the checked state changes: New or mark/unmark item
    		mBuilder.mRootNode.showCheckedChildrenNodes(this.mBuilder.mRootNode.getData().mShowMode, 
    													true);
        }        

        // In show mode 5 the flagged filter is applied again after the change.
        if(this.mBuilder.mRootNode.getData().mShowMode == ChecklistItemMenuHandler.SHOW_FLAGUNCHECKEDONLY)
        {
        	mBuilder.mRootNode.showFlaggedChildrenNodes(true, 
							 							true);
        }
	}		
}
