/*
 * Handles the template list rows. A tap opens the template in ChecklistViewActivity. A long press
 * shows a context menu offering to create a checklist and, for non-default templates, to delete.
 * The row's TemplateData tag and mActiveView tie these together: each action reads the template
 * from mActiveView's tag. Creating runs a detail lookup on the template, copies its fields into a
 * new ChecklistData and inserts it through CheckmarkActivity's static database helper. Deleting
 * asks for confirmation, then deletes the template and asks the builder to refresh.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.Builder.TemplateViewBuilder;
import com.dordeto.CheckmarkLite.ChecklistViewActivity;
import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.CreateChecklistActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.Data.TemplateDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

public class TemplateViewMenuHandler extends BaseViewMenuHandler {

	/**
	 * Context menu item ids; EDITLIST_ID is also the request code when the edit activity is
	 * started.
	 */
	private static final int NEWLIST_ID = 1;
	private static final int EDITLIST_ID = 2;
	private static final int DELETELIST_ID = 3;
	
	private TemplateViewBuilder mBuilder = null;
	
	public TemplateViewMenuHandler(TemplateViewBuilder builder,Activity parentActivity,CheckmarkDbAdapter dbHelper) {
		super(parentActivity,dbHelper);
		
		mBuilder = builder;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// False means no options menu is shown for this view.
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		int nItemId = item.getItemId();
        // No case matches, so every options item is reported as unhandled.
        switch(nItemId) {        	
        	default:
        		break;
        } 
            
        return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v) {
		// Remembered so the chosen action can read the template from this view's tag.
		mActiveView = v;
		
		TemplateData menuData = (TemplateData)v.getTag();
		
		menu.setHeaderTitle(R.string.contextmenu_title_template);
		menu.add(0, NEWLIST_ID, 1, R.string.template_createchecklist);
		
		// Default templates get no delete entry.
		if( !menuData.mDefault )
			menu.add(0, DELETELIST_ID, 1, R.string.template_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bProcessed = true;
        
        switch(item.getItemId())
        {
		    case NEWLIST_ID:
		    	createChecklistFromTemplate();
		    	break;
		        
		    case EDITLIST_ID:
		    	editChecklist();
		    	break;
		    	
		    case DELETELIST_ID:
		    	deleteTemplate();
		    	break;
		    	
		    	
		    default:
		    	// Unknown ids return false so the activity can handle them elsewhere.
		    	bProcessed = false;
        }
    
        return bProcessed; 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void RegisterItemContextMenu(View vwItem,TemplateData data) {
		// The tag and click listener go on the inner row view, and that is the view passed to
		// onCreateContextMenu.
		View rowLayout = vwItem.findViewById(R.id.checklist_listrow);
		rowLayout.setTag(data);
		
		rowLayout.setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View view) {
        			TemplateData menuData = (TemplateData)view.getTag();
        			if( menuData != null ) {
        				// on item press, open the template's checklist view
        				mActiveView = view;
        				showChecklist();
        			}
        		}
        	}
        );
		
		mParentActivity.registerForContextMenu(rowLayout);
	}
	
	private void showChecklist() {
		if( mActiveView != null ) {
			TemplateData menuData = (TemplateData)mActiveView.getTag();
			
			//show the items...
			Intent i = new Intent(mParentActivity, ChecklistViewActivity.class);
			// The template id, the template-list type and the template's own type tell
			// ChecklistViewActivity what to load.
			i.putExtra("_id", menuData.mTemplateId);
			i.putExtra("Type",ChecklistViewActivity.TEMPLATELIST_TYPE);
			i.putExtra("TemplateType", menuData.mType);
			mParentActivity.startActivity(i);
		}
	}
	
	private void createChecklistFromTemplate() {
		if( mActiveView != null ) {
			TemplateData dtTemplate = (TemplateData)mActiveView.getTag();
			
			// The detail lookup runs on dtTemplate before its fields are copied into the new
			// checklist.
			TemplateDataManager.getTemplateDetailData(dtTemplate,mDbHelper,mParentActivity);
			
			ChecklistData data = new ChecklistData();
			data.mTitle = dtTemplate.mTitle;
			data.mCategoryId = dtTemplate.mCategoryId;
			data.mNote = dtTemplate.mNote;
			data.mTotalItem = dtTemplate.mTotalItem;
			data.mXmlData = dtTemplate.mXmlData;
			
			data.mTemplateType = dtTemplate.mType;
			
			// Inserts through CheckmarkActivity's static helper rather than mDbHelper.
			CheckmarkActivity.mDbHelper.mDbaChecklist.createChecklist(data);
			
			// The success message is shown once createChecklist returns, without checking any
			// result.
			MessageBox.showMessageBox(mParentActivity,"Create checklist", "The checklist has been created successfully.");
		}
	}
	
	private void editChecklist() {
		
		if( mActiveView != null ) {
			TemplateData menuData = (TemplateData)mActiveView.getTag();				
		
			Intent i = new Intent(mParentActivity, CreateChecklistActivity.class);
			i.putExtra("_id", menuData.mTemplateId);
			// onActivityResult is empty, so the result for EDITLIST_ID is ignored.
			i.putExtra("Type",(short) 0);
			mParentActivity.startActivityForResult(i, EDITLIST_ID);
		}
	}
	
	private void deleteTemplate() {
		if( mActiveView != null ) {
			
			// Captured by the OK listener below, so the template id is fixed when the dialog is
			// built.
			TemplateData menuData = (TemplateData)mActiveView.getTag();
			
			AlertDialog dlgDeleteTemplate = new AlertDialog.Builder(mParentActivity).create();
			dlgDeleteTemplate.setTitle(R.string.template_delete);
			dlgDeleteTemplate.setMessage(mParentActivity.getString(R.string.template_delete_msg));
			dlgDeleteTemplate.setButton(mParentActivity.getString(R.string.app_ok), new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					// Deletion happens only on OK, and refreshViews(true) then rebuilds the list
					// without the removed row.
					mDbHelper.mDbaTemplate.deleteTemplate(menuData.mTemplateId);
					mBuilder.refreshViews(true);
				}
			});
			
			// Cancel only closes the dialog.
			dlgDeleteTemplate.setButton2(mParentActivity.getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dlgDeleteTemplate.show();
		}
	}

}
