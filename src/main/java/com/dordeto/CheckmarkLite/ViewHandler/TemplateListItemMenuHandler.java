/*
 * Menu handler for template item rows, whose menu callbacks add nothing and do nothing.
 * RegisterContextMenu registers a row for context menus and adds a click handler. For category
 * nodes, that handler fires the row's expand/collapse button data with
 * ChecklistItemMenuHandler.SHOW_ALL. The builder argument is not kept.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.Builder.TemplateListItemBuilder;
import com.dordeto.CheckmarkLite.ButtonData.CategoryExpandCollapseButtonData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;

public class TemplateListItemMenuHandler extends BaseViewMenuHandler {

	/**
	 * Static, so one value is shared by every instance.
	 */
	public static CheckListItem mEditData = null;
	public boolean mEditMode = true;

	public TemplateListItemMenuHandler(TemplateListItemBuilder builder,Activity parentActivity,CheckmarkDbAdapter dbHelper) {
		super(parentActivity,dbHelper);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown even though no items are added.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item) {
        // False reports the item as not handled.
        return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context item is reported as handled, though none triggers an action here.
		boolean bProcessed = true;
    
        return bProcessed; 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	
	public void RegisterContextMenu(View vwItem) {
		
		mParentActivity.registerForContextMenu(vwItem);
		vwItem.setOnClickListener(
        	new View.OnClickListener() {
        		// clicking a list row toggles its expand/collapse state
        		public void onClick(View view) {
        			
        			// The row's tag must already hold a CheckListNode, or this cast throws.
        			CheckListNode node = (CheckListNode) view.getTag();
        			CheckListItem itemData = node.getData();
        			
        			switch( itemData.mType ) {
        				case CheckListItem.NODETYPE_CATEGORY:
        				{
    						// For a category row, the expand image's tag holds the button data, so
    						// tapping anywhere on the row acts like tapping that image. Other node
    						// types are ignored.
    						View imgExpand = view.findViewById(R.id.checklist_detail_imageview_expand);
    						CategoryExpandCollapseButtonData expandData = (CategoryExpandCollapseButtonData)imgExpand.getTag();
    						expandData.OnButtonClicked(ChecklistItemMenuHandler.SHOW_ALL);    					
    						break;
    					}
        			}
        			
        		}
        	}
        );
		
	}


}
