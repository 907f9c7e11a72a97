/*
 * Drives the menus and dialogs of the grouped checklist dashboard and routes each choice to the
 * builder, the database adapters or another activity. The Register methods tag each row, category
 * icon or sort bar with a ChecklistViewContextMenuData and register it for a context menu.
 * onCreateContextMenu stores the pressed view in mActiveView, and the later action methods read
 * their target from that view's tag, so a menu must be built before its item is handled. Work done
 * in other activities comes back through onActivityResult, keyed by the public request codes.
 * Created items return through the static CreateChecklistActivity.mTaskIdLst set, which
 * createChecklist empties before each launch.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.ChecklistViewActivity;
import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.CreateChecklistActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Dialog.EnterPasswordDlg;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.SettingsActivity;
import com.dordeto.CheckmarkLite.TemplateViewActivity;
import com.dordeto.CheckmarkLite.TreeData.CheckListFileSerializer;
import com.dordeto.CheckmarkLite.TreeData.CheckListHtmlSerializer;
import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;
import com.dordeto.CheckmarkLite.Utility.EmailOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.ExportOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.FileNameOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;
import com.dordeto.CheckmarkLite.Utility.SortOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * mParentActivity, mDbHelper and mActiveView are not declared here, so they come from
 * BaseViewMenuHandler. mActiveView is the shared "current target" that almost every action method
 * reads.
 */
public class ChecklistViewGroupMenuHandler extends BaseViewMenuHandler {

	private static final String LOG_TAG = "Group View Handler";
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. The
	 * values 0 to 7 must stay distinct, because the result switch tells the launches apart by this
	 * number alone.
	 */
	public static final int CHECKLIST_NEW = 0;
	public static final int TASK_NEW = 1;
	public static final int CHECKLIST_EDIT = 2;
	public static final int TASK_EDIT = 3;
	public static final int CHECKLIST_SHOW = 4;
	public static final int CHECKLIST_TEMPLATE = 5;
	public static final int SETTINGS_SHOW = 6;	
	public static final int INTENT_ACCOUNTAUTHENTICATE = 7;	
	
	/**
	 * Context menu item ids are grouped by range: 11-18 act on checklists, 21-23 on tasks, 31-37
	 * on categories and 41-45 on sorting. onContextItemSelected switches on all of them together,
	 * so every id must be unique across the groups.
	 */
	private static final int SHOWLIST_ID = 11;
	private static final int EDITLIST_ID = 12;
	private static final int SAVEASTEMPLATE_ID = 13;
	private static final int EXPORTLIST_ID = 14;
	private static final int DELETELIST_ID = 15;
	private static final int SHARELIST_ID = 16;
	private static final int SETASFINISHED_ID = 17;
	private static final int COPYLIST_ID = 18;
	
	private static final int EDITTASK_ID = 21;
	private static final int DELETETASK_ID = 22;
	private static final int COPYTASK_ID = 23;
	
	private static final int CATEGORY_DELETECHECKEDTASK_ID = 33;
	private static final int CATEGORY_EMPTYTRASHBIN_ID = 34;
	private static final int CATEGORY_DELETEALL_ID = 35;
	private static final int CATEGORY_DELETEOLDERTHANLASTWEEK_ID = 36;
	private static final int CATEGORY_DELETEOLDERTHANLASTMONTH_ID = 37;		
	private static final int CATEGORY_NEWLIST_ID = 31;
	private static final int CATEGORY_NEWTASK_ID = 32;
	
	/**
	 * Folder under the external storage root that importChecklist scans and exportFunc writes
	 * into.
	 */
	private static final String CHECKLIST_DIRECTORY = "checkmark";		
		
	private static final int SORT_BYDUEDATE_ID = 41;
	private static final int SORT_BYPRIORITY_ID = 42;
	private static final int SORT_BYLETTER_ID = 43;
	private static final int SORT_BYTITLENOHEADING_ID = 44;	
	private static final int SORT_BYCATEGORY_ID = 45;	
	
	/**
	 * Set once in the constructor. It owns the data maps and rebuilds the list after every change
	 * made here.
	 */
	private ChecklistViewGroupBuilder mBuilder = null;
	
	public ChecklistViewGroupMenuHandler(ChecklistViewGroupBuilder builder, 
			Activity parentActivity, CheckmarkDbAdapter dbHelper)
	{
		super(parentActivity, dbHelper);
		
		mBuilder = builder;
	}

	/**
	 * Tags a checklist or task row with an ITEM_TYPE tag that carries its data. A tap opens the
	 * item directly: mType 0 shows the checklist and any other value edits the task. A long press
	 * raises the context menu through the registration at the end.
	 */
	public void RegisterItemContextMenu(View vwItem, ChecklistData data)
	{
		View rowLayout = vwItem.findViewById(R.id.checklist_listrow);
		// type 1: checklist or task item
		ChecklistViewContextMenuData tag = new ChecklistViewContextMenuData(
				ChecklistViewContextMenuData.ITEM_TYPE, 0, data);
		rowLayout.setTag( tag);
		rowLayout.setOnClickListener(new     
			View.OnClickListener() {
		          public void onClick(View v) {      	  
		        	  ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)v.getTag();
		        	  // Category-tagged views do nothing on a plain tap. A view without a tag is
		        	  // ignored.
		        	  if ( tag != null && tag.mType != ChecklistViewContextMenuData.CATEGORY_TYPE)
		        	  {	  
		        		  // Set before the call, because showChecklist and editTask find their
		        		  // target only through mActiveView's tag.
		        		  mActiveView = v;
		        		  ChecklistData data = tag.mChecklistData;
		        		  if ( data.mType == 0)
		        		  {
		        			  showChecklist();
		        		  }
		        		  else
		        		  {
		        			  editTask();
		        		  }
		       			  
		        	  }
		          }
		     }); 	

		// After registration, a long press calls the activity's context-menu hook, which reaches
		// onCreateContextMenu with this row as v.
		mParentActivity.registerForContextMenu(rowLayout);		
	}
	
	/**
	 * The category id travels in the tag so that the category menu and its handlers know which
	 * category was pressed. There is no checklist data in this tag.
	 */
	public void RegisterCategoryContextMenu(View imgCategory, int nCategoryId)
	{
		// type 0: category
		ChecklistViewContextMenuData tag = new ChecklistViewContextMenuData(
				ChecklistViewContextMenuData.CATEGORY_TYPE, nCategoryId, null);		
		imgCategory.setTag( tag);

	    mParentActivity.registerForContextMenu(imgCategory);		
	}
	
	/**
	 * The sort bar carries only its type. The sort menu reads the current category from the
	 * builder instead.
	 */
	public void RegisterSortContextMenu(View layoutSort)
	{
		// type 2: sort
		ChecklistViewContextMenuData tag = new ChecklistViewContextMenuData(
				ChecklistViewContextMenuData.SORT_TYPE, 0, null);		
		layoutSort.setTag( tag);

	    mParentActivity.registerForContextMenu(layoutSort);		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = mParentActivity.getMenuInflater();
		inflater.inflate(R.menu.menu_dashboard, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Full view is offered only while not already in full view mode. The sync item is shown
		// only once a sync account is stored in settings.
		menu.findItem(R.id.menu_dashboard_fullview).setVisible( !mBuilder.isFullViewMode());		
		menu.findItem(R.id.menu_dashboard_syncwithgtasks).setVisible( 
				SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount != null);
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v)
	{
		// Stored here because onContextItemSelected is called later and does not receive the view.
		// The tag type then chooses which of the three menus to build.
		mActiveView = v;
		ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)v.getTag();
		switch ( tag.mType)
		{
		case ChecklistViewContextMenuData.CATEGORY_TYPE: 
			onCreateCategoryContextMenu(menu, tag.mCategoryId);
			break;
		case ChecklistViewContextMenuData.ITEM_TYPE:
			onCreateItemContextMenu(menu, tag.mChecklistData);
			break;
		case ChecklistViewContextMenuData.SORT_TYPE:
			onCreateSortContextMenu(menu);
			break;
		}					
	}
	
	public void onCreateCategoryContextMenu(ContextMenu menu, int nCategoryId) 
	{
		    // The recycle bin offers only "empty". The finished view offers three purge choices.
		    // Every other category offers new task and new list, and these pass the category id on
		    // to createChecklist.
		    menu.setHeaderTitle(R.string.contextmenu_title_category);
		    // -2: recycle bin, -3: finished items
		    if ( nCategoryId == ChecklistCategoryDataManager.CATEGORY_DELETED)
		    {
			    menu.add(0, CATEGORY_EMPTYTRASHBIN_ID, 0, R.string.trashbin_empty);	    	
		    }
		    else if ( nCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED)
			{
		    	menu.add(0, CATEGORY_DELETEALL_ID, 0, R.string.checklist_deletefinished_all);
		    	menu.add(0, CATEGORY_DELETEOLDERTHANLASTWEEK_ID, 0, R.string.checklist_deletefinished_olderthanlastweek);
		    	menu.add(0, CATEGORY_DELETEOLDERTHANLASTMONTH_ID, 0, R.string.checklist_deletefinished_olderthanlastmonth);
			}
		    else
		    {
		    	menu.add(0, CATEGORY_NEWTASK_ID, 0, R.string.task_new);
		    	menu.add(0, CATEGORY_NEWLIST_ID, 0, R.string.checklist_new);
		    } 		    		    
	} 
	
	public void onCreateItemContextMenu(ContextMenu menu, ChecklistData data) 
	{		
		// mType 0 means a checklist. Any other value is treated as a task.
		if ( data.mType == 0)
		{			
		    menu.setHeaderTitle(R.string.contextmenu_title_checklist);
		    // A deleted checklist gets "restore" under EDITLIST_ID. editChecklist sees mIsDeleted
		    // and restores the checklist instead of opening the editor.
		    if ( data != null && data.mIsDeleted)
		    {
		    	menu.add(0, EDITLIST_ID, 1, R.string.checklist_restore);
		    }
		    else
		    {
		    	menu.add(0, EDITLIST_ID, 1, R.string.checklist_edit);
			    menu.add(0, COPYLIST_ID, 1, R.string.checklist_copy);
			    menu.add(0, SAVEASTEMPLATE_ID, 1, R.string.checklist_saveastemplate);
			    menu.add(0, SHARELIST_ID, 1, R.string.checklist_share);			    
			    menu.add(0, EXPORTLIST_ID, 2, R.string.checklist_export);
			    // One id, SETASFINISHED_ID, serves both labels. markTaskFinished is handed the
			    // view and data either way, so the label only reflects whether the finished view
			    // is selected.
			    if ( mBuilder.mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED)
			    {
				    menu.add(0, SETASFINISHED_ID, 3, R.string.checklist_setasunfinished);	    	
			    }
			    else
			    {
			    	menu.add(0, SETASFINISHED_ID, 3, R.string.checklist_setasfinished);
			    }
		    }
		    // Delete is offered for both live and deleted checklists. deleteChecklist then picks
		    // moving to the recycle bin or erasing for good from mIsDeleted.
		    menu.add(0, DELETELIST_ID, 3, R.string.checklist_delete);
		}
		else
		{
		    menu.setHeaderTitle(R.string.contextmenu_title_task);
			
			menu.add(0, DELETETASK_ID, 0, R.string.task_delete);
			// In the finished view, a task gets only delete and "set as unfinished". Copy is left
			// out.
			if ( mBuilder.mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED)
			{
				menu.add(0, SETASFINISHED_ID, 1, R.string.checklist_setasunfinished);
			}
			else
			{
				menu.add(0, COPYTASK_ID, 1, R.string.task_copy);
				menu.add(0, SETASFINISHED_ID, 2, R.string.checklist_setasfinished);
			}
		}
	} 	

	/**
	 * A dialog version of the sort menu. Its two flags use the same tests as
	 * onCreateSortContextMenu: due date versus finish date, and whether sorting by category is
	 * allowed. The choice arrives in OnSortOptionSelectedListener.
	 */
	public void InvokeSortMenu()
	{
		  SortOptionsDlg dialog = new SortOptionsDlg(mParentActivity,
			        new OnSortOptionSelectedListener(),    
			        mBuilder.mSelectedCategoryId != ChecklistCategoryDataManager.CATEGORY_FINISHED,
			        mBuilder.mSelectedCategoryId <= 0);
		  dialog.show();		  
	}
	
	public void onCreateSortContextMenu(ContextMenu menu) 
	{
	    menu.setHeaderTitle(R.string.contextmenu_sort);
	    // The same item id sorts by the due-date type in both cases. Only the label changes to
	    // "finish date" in the finished view.
	    if ( mBuilder.mSelectedCategoryId != ChecklistCategoryDataManager.CATEGORY_FINISHED)
	    {
		    menu.add(0, SORT_BYDUEDATE_ID, 0, R.string.sort_byduedate);	    	
	    }
	    else
	    {
	    	menu.add(0, SORT_BYDUEDATE_ID, 0, R.string.sort_byfinishdate);
	    } 		    		    
	    menu.add(0, SORT_BYPRIORITY_ID, 1, R.string.sort_bypriority);
		menu.add(0, SORT_BYLETTER_ID, 2, R.string.sort_byletter);	    	
		menu.add(0, SORT_BYTITLENOHEADING_ID, 3, R.string.sort_bytitlenoheading);
	    // Category sorting is offered only when the selected category id is zero or less, because
	    // a single positive category holds only one category to sort by.
	    if ( mBuilder.mSelectedCategoryId <= 0)
	    {
			menu.add(0, SORT_BYCATEGORY_ID, 4, R.string.sort_bycateogry);
	    }
	} 	
	
	@Override
	public boolean onMenuItemSelected(MenuItem item)
	{
		// Returns false for ids not handled here, so the caller can pass the item on.
		boolean bResult = true;
		
		switch ( item.getItemId())
		{
		case R.id.menu_dashboard_fullview:
			mBuilder.switchToFullViewMode();
			break;
		case R.id.menu_dashboard_newtask:			
			// Positive category ids are used as they are. Zero or negative ids fall back to
			// category 1, so a new task started from the finished view (id below zero) is created
			// in category 1.
			createChecklist( false, mBuilder.mSelectedCategoryId > 0 ? mBuilder.mSelectedCategoryId : 1, "");
			break;	
		case R.id.menu_dashboard_newlist:			
			createChecklist( true, mBuilder.mSelectedCategoryId > 0 ? mBuilder.mSelectedCategoryId : 1, "");
			break;		
		case R.id.menu_dashboard_importlist:
			importChecklist();
			break;
		case R.id.menu_dashboard_calendar:
			openCalendarView();
			break;
		case R.id.menu_dashboard_search:
			mParentActivity.onSearchRequested();			
			break;
		case R.id.menu_dashboard_template:
			showTemplateView();			
			break;	
		case R.id.menu_dashboard_syncwithgtasks:
			// mTasksMgr may be null. In that case the menu item does nothing.
			if ( mBuilder.mTasksMgr != null)
			{
				mBuilder.mTasksMgr.syncWithGoogleTasks();
			}
			break;	
		case R.id.menu_dashboard_settings:
			showSettings();			
			break;							
		default:			
			bResult = false;
			break;
		}
				
		return bResult;
	}
	
	/**
	 * Acts only when neither calendar variant is installed. It then asks whether to search for the
	 * app, and OK hands the search to AppInfo.searchCalendarApp.
	 */
	private void openCalendarView()
	{
		if ( !AppInfo.isCalendarAvailable( mParentActivity)
			 && !AppInfo.isCalendarLiteAvailable( mParentActivity))
		{
			AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
			dlgConfirm.setTitle( "Confirm");
			dlgConfirm.setMessage( "Checkmark Calendar is not installed. Do you want to get the app from marketplace?");
			dlgConfirm.setButton( "OK",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	AppInfo.searchCalendarApp( mParentActivity);
                }
		    });	
			dlgConfirm.setButton2( "Cancel",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	
                }
		    });	
			dlgConfirm.show();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Checklist and task items all go through the password gate in
		// onChecklistContextItemSelected. Category items re-read mActiveView's tag and act only if
		// it is still a category tag.
		boolean bResult = true;
		
		switch ( item.getItemId())
		{
		case EDITLIST_ID:
		case DELETELIST_ID:
		case SHARELIST_ID:
		case EXPORTLIST_ID:
		case SAVEASTEMPLATE_ID:
		case SETASFINISHED_ID:
		case COPYLIST_ID:
		case SHOWLIST_ID:
		case EDITTASK_ID:
		case COPYTASK_ID:
		case DELETETASK_ID:
			onChecklistContextItemSelected(item);	
			break;
		case CATEGORY_NEWLIST_ID:
			if ( mActiveView != null)
			{
				ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
				if (tag.mType == ChecklistViewContextMenuData.CATEGORY_TYPE )
				{	
					createChecklist( true, tag.mCategoryId, "");
				}
			}
			break;
		case CATEGORY_NEWTASK_ID:
			if ( mActiveView != null)
			{
				ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
				if (tag.mType == ChecklistViewContextMenuData.CATEGORY_TYPE )
				{	
					createChecklist( false, tag.mCategoryId, "");
				}
			}
			break;
		case CATEGORY_DELETECHECKEDTASK_ID:
			if ( mActiveView != null)
			{
				ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
				if (tag.mType == ChecklistViewContextMenuData.CATEGORY_TYPE )
				{
					DeleteCheckedTasks( tag.mCategoryId);
				}
			}
			break;
		case CATEGORY_EMPTYTRASHBIN_ID:
			emptyRecycleBin();
			break;
		case CATEGORY_DELETEALL_ID:
			// The codes 0, 2 and 3 are passed unchanged to the builder's deleteFinsihedItems,
			// which decides what each one removes.
			DeleteFinishedItems( 0);
			break;	
		case CATEGORY_DELETEOLDERTHANLASTWEEK_ID:
			DeleteFinishedItems( 2);
			break;		
		case CATEGORY_DELETEOLDERTHANLASTMONTH_ID:
			DeleteFinishedItems( 3);
			break;		
			
		case SORT_BYDUEDATE_ID:
			mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_DUEDATE);
			break;	
		case SORT_BYPRIORITY_ID:
			mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_PRIORITY);
			break;		
		case SORT_BYLETTER_ID:
			mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_TITLE);
			break;	
		case SORT_BYTITLENOHEADING_ID:
			mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_TITLENOHEADING);
			break;					
		case SORT_BYCATEGORY_ID:
			mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_CATEGORY);
			break;				
		default:			
			bResult = false;
			break;
		}
		
		return bResult;
	}
	
	/**
	 * When a global password exists and the item is protected, the dialog is given the MenuItem
	 * and no checklist id. After a correct entry, OnEnterPasswordOKListener.onOK(MenuItem) resumes
	 * through execChecklistContextItem. Otherwise the item runs at once.
	 */
	private void onChecklistContextItemSelected(MenuItem item)
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data =  tag.mChecklistData;
			if ( SettingsDataManager.getInstance().mSettingsData.mPassword != null
	   				&& data.mPasswordProtected )
			{
				EnterPasswordDlg dlg = new EnterPasswordDlg( mParentActivity, 
						null, item, false,																			
						new OnEnterPasswordOKListener());
				dlg.show();				
			}
			else
			{
				execChecklistContextItem( item);				
			}				
		} 
	}	
	
	private void execChecklistContextItem(MenuItem item)
	{
		// Runs after the password check has passed. Ids not listed fall through with no effect.
		switch ( item.getItemId())
		{
		case SHOWLIST_ID:
			showChecklist();
			break;				
		case EDITLIST_ID:
			editChecklist();
			break;
		case SHARELIST_ID:	
			shareCheckList();
			break;	
		case DELETELIST_ID:
			deleteChecklist();
			break;
		case EXPORTLIST_ID:
			exportChecklist();
			break;
		case SAVEASTEMPLATE_ID:
			saveChecklistAsTemplate();
			break;				
		case SETASFINISHED_ID:
			setChecklistAsFinished();
			break;
		case COPYLIST_ID:
			copyChecklist();
			break;	
		// Lists and tasks share copyChecklist, which looks at mType itself to choose how deep the
		// copy goes.
		case COPYTASK_ID:
			copyChecklist();
			break;				
		case EDITTASK_ID:
			editTask();
			break;
		case DELETETASK_ID:
			deleteTask();
			break;
		}		
	}
	
	/**
	 * The Type extra is 0 for a checklist and 1 for a task. The static mTaskIdLst is created or
	 * emptied before launch, because onActivityResult loads every id in it on RESULT_OK. Ids left
	 * over from an earlier launch would otherwise be loaded again.
	 */
	public void createChecklist(boolean bChecklist, int nCategoryId, String strTitle)
	{
		Intent i = new Intent( mParentActivity, CreateChecklistActivity.class);

		i.putExtra( "Type", bChecklist ? (short) 0 : (short) 1);
		i.putExtra( "Category", nCategoryId);
		i.putExtra( "Title", strTitle);
		if ( CreateChecklistActivity.mTaskIdLst == null)
		{
			CreateChecklistActivity.mTaskIdLst = new HashSet<Long>();
		}
		else
		{
			CreateChecklistActivity.mTaskIdLst.clear();
		}	
		mParentActivity.startActivityForResult( i, bChecklist ? CHECKLIST_NEW : TASK_NEW);		
	}
	
	/**
	 * The same gate as onChecklistContextItemSelected, but the dialog receives the checklist id
	 * with bIsTask false. Its onOK(Long, boolean) then opens the list through viewChecklist.
	 */
	public void showChecklist()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data =  tag.mChecklistData;
			if ( SettingsDataManager.getInstance().mSettingsData.mPassword != null
	   				&& data.mPasswordProtected )
			{
				EnterPasswordDlg dlg = new EnterPasswordDlg( mParentActivity, 
						data.mChecklistId, null, false,  
						new OnEnterPasswordOKListener());
				dlg.show();				
			}
			else
			{				
				viewChecklist( data.mChecklistId);
			}	
		}        		
	}
	
	private void viewChecklist(long lChecklistId)
	{	
		Intent i = new Intent( mParentActivity, ChecklistViewActivity.class);
		// Reset before launch, so that the CHECKLIST_SHOW branch of onActivityResult sees the flag
		// only if the viewer set it during this visit.
		ChecklistViewActivity.mNeedRefresh = false;
		i.putExtra( "_id", lChecklistId);
		i.putExtra( "Type", ChecklistViewActivity.CHECKLIST_TYPE);
		i.putExtra( "TemplateType", (short)0);

		// start the Checklist View.
		mParentActivity.startActivityForResult( i, ChecklistViewGroupMenuHandler.CHECKLIST_SHOW);
	}
	
	/**
	 * For a deleted checklist this restores it in place: the flag is cleared, mActiveType is set
	 * to 1, the row is written back, and the cached row view is dropped before a refresh. A live
	 * checklist opens in the editor, and the CHECKLIST_EDIT result reloads the row.
	 */
	public void editChecklist()
	{		
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data =  tag.mChecklistData;
			if ( data.mIsDeleted)
			{
				// restore from the recycle bin
				data.mIsDeleted = false;
				data.mActiveType = 1;
				mDbHelper.mDbaChecklist.updateChecklistDetail( data);
				// The cached view for this id is removed so that the refresh builds the restored
				// row again instead of reusing its recycle-bin view.
				mBuilder.mChecklistDataMgr.mIdToViewMap.remove( Long.valueOf( data.mChecklistId));
				mBuilder.refreshChecklistView( false, true);				
			}
			else
			{
				Intent i = new Intent( mParentActivity, CreateChecklistActivity.class);
		
				i.putExtra( "_id", data.mChecklistId);
				i.putExtra( "Type", (short) 0);
		
				mParentActivity.startActivityForResult( i, ChecklistViewGroupMenuHandler.CHECKLIST_EDIT);
			}
		}
        		
	}
	
	/**
	 * Loads a fresh ChecklistData holding only the id plus its XML, so the cached object in the
	 * tag is left untouched, and stores that data as a new template. The success message is shown
	 * without checking the result of createTemplate.
	 */
	private void saveChecklistAsTemplate()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data = new ChecklistData();
			data.mChecklistId = tag.mChecklistData.mChecklistId;
			CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData( data);
			CheckmarkActivity.mDbHelper.mDbaTemplate.createTemplate( data);
			MessageBox.showMessageBox( mParentActivity, "Save as template", 
					"The checklist has been saved as template successfully.");
		}        		
	}	
	
	/**
	 * Opens a format choice only. OnEmailOptionSelectedListener calls sendChecklistViaEmail with
	 * true for option 0 (native) and false for any other option.
	 */
	private void shareCheckList()
	{
		if ( mActiveView != null)
		{	
			EmailOptionsDlg dialog = new EmailOptionsDlg(mParentActivity,
			        new OnEmailOptionSelectedListener());
			
			dialog.show();
		}
	}
	
	/**
	 * Writes the attachment to the root of external storage, not the checkmark folder. The native
	 * format is the Base64 of the XML in a .cmk file. The other format is HTML in a .htm file. The
	 * file name is a valid-file-name form of the title. If writing fails, the error is logged and
	 * nothing is sent.
	 */
	private void sendChecklistViaEmail(boolean bSendNativeFormat)
	{
		File root = Environment.getExternalStorageDirectory();  		
    	// Without writable external storage there is nowhere to put the attachment, so the user is
    	// told and the method returns.
    	if ( !root.canWrite())
    	{
    		AlertDialog dlgSDNotExist = new AlertDialog.Builder(mParentActivity).create();
            dlgSDNotExist.setTitle( "Share checklist via email");
            dlgSDNotExist.setMessage( "No SD card available.");
            dlgSDNotExist.setButton( "OK",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                
                }
		    });
            
            dlgSDNotExist.show();
            return;
    	}
		
		ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
		ChecklistData data = new ChecklistData();
		data.mChecklistId = tag.mChecklistData.mChecklistId;
		// A separate fetch with XML, because the cached tag data is used only for the HTML header
		// below.
		CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData( data);
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, mParentActivity.getString( R.string.serializer_html_filetitle) + " "
				+ data.mTitle);
		
		// setup Email Content
		String strEmailBody = mParentActivity.getString( bSendNativeFormat ? R.string.checklist_share_checkmark
				: R.string.checklist_share_html);
		sendIntent.putExtra(Intent.EXTRA_TEXT, strEmailBody);
		sendIntent.setType("text/html");
		
		// Setup Attachment file
		try
		{			
			// write file to external storage
			String strFilePath = StringUtils.getValidFileName(data.mTitle) + (bSendNativeFormat ? ".cmk" : ".htm");			
			File dirFile = Environment.getExternalStorageDirectory(); 
			File file = new File(dirFile, strFilePath);
			OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			if ( bSendNativeFormat)
			{				
				// getBytes() without arguments uses the platform default charset for the XML text
				// before it is Base64 encoded.
				fos.write( Base64.encodeBase64( data.writeToXmlString().getBytes()));
			}
			else
			{				
				CheckListHtmlSerializer serializer = new CheckListHtmlSerializer( mDbHelper,
						mParentActivity.getApplicationContext());					
				fos.write( serializer.writeToHtmlString( tag.mChecklistData, data.mXmlData).getBytes());
			}
			// Closing flushes the buffered stream, so the file is complete before its Uri is
			// attached. Skipping it could send a truncated attachment.
			fos.close();
			
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));				
		}
		catch ( IOException e)
		{
			Log.e( LOG_TAG, e.getMessage(), e);
			return;
		}
		
		// The chooser lets the user pick any app that handles ACTION_SEND with text/html.
		mParentActivity.startActivity(Intent.createChooser(sendIntent, "Choose Email Client"));				
	}
	
	/**
	 * Deletion happens in two stages. A live checklist goes through mBuilder.removeChecklist. One
	 * already marked deleted is erased through deleteChecklistItems, and its alarm is cancelled.
	 * Both paths ask first and clear mActiveView on OK.
	 */
	public void deleteChecklist()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			// Final so the OK listeners below can capture it.
			final ChecklistData data = tag.mChecklistData;
			
            AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
            dlgConfirm.setTitle( R.string.checklist_delete);
            if ( data.mIsDeleted)
            {
            	dlgConfirm.setMessage( mParentActivity.getString( R.string.checklist_deletemsg_final));
                dlgConfirm.setButton( mParentActivity.getString( R.string.app_ok),new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                	List<ChecklistData> lstData = new ArrayList<ChecklistData>();
	    				lstData.add( data);
	    				mBuilder.deleteChecklistItems( lstData);
	    					    				
	    				// Alarms are keyed by the checklist id as a decimal string, for example id
	    				// 42 becomes "42".
	    				AlarmServiceManager.cancelAlarm( 
	    						mParentActivity.getApplicationContext(), Long.valueOf( data.mChecklistId).toString());
	    				
	    				// The row no longer exists, so clearing the target stops later actions
	    				// from reading its stale tag.
	    				mActiveView = null;
	    				
	                }
	            });
            }
            else
            {
            	dlgConfirm.setMessage( mParentActivity.getString( R.string.checklist_deletemsg_recyclebin));
                dlgConfirm.setButton( mParentActivity.getString( R.string.app_ok),new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                	mBuilder.removeChecklist( data);
	    				mActiveView = null;
	                }
	            });
            }

            dlgConfirm.setButton2( mParentActivity.getString( R.string.app_cancel),
            		new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
	                
                }
		    });
            
            dlgConfirm.show();
		}            		
	}
	
	/**
	 * A protected task goes through the password dialog with bIsTask true, so onOK routes to
	 * editTask(long) rather than viewChecklist.
	 */
	public void editTask()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data =  tag.mChecklistData;
			 if ( SettingsDataManager.getInstance().mSettingsData.mPassword != null
		   				&& data.mPasswordProtected )
			{
				EnterPasswordDlg dlg = new EnterPasswordDlg( mParentActivity, 
						data.mChecklistId, null, true,  
						new OnEnterPasswordOKListener());
				dlg.show();				
			}
			else
			{				
				editTask( data.mChecklistId);
			}	        		
		}  
	}

	private void editTask( long lChecklistId)
	{		
		Intent i = new Intent( mParentActivity, CreateChecklistActivity.class);

		i.putExtra( "_id", lChecklistId);
		i.putExtra( "Type", (short) 1);

		mParentActivity.startActivityForResult( i, ChecklistViewGroupMenuHandler.TASK_EDIT);
	}
	
	/**
	 * Tasks have no recycle-bin stage here. OK deletes the task through deleteChecklistItems and
	 * cancels its alarm at once.
	 */
	public void deleteTask()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			final ChecklistData data = tag.mChecklistData;			
			
            AlertDialog dlgConfirmTask = new AlertDialog.Builder(mParentActivity).create();
            dlgConfirmTask.setTitle( R.string.task_delete);
        	dlgConfirmTask.setMessage( mParentActivity.getString( R.string.task_deletemsg));
            dlgConfirmTask.setButton( mParentActivity.getString( R.string.app_ok),new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	List<ChecklistData> lstData = new ArrayList<ChecklistData>();
    				lstData.add( data);
    				mBuilder.deleteChecklistItems( lstData);
    				    				
    				AlarmServiceManager.cancelAlarm( 
    						mParentActivity.getApplicationContext(), Long.valueOf( data.mChecklistId).toString());
    				
    				mActiveView = null;
	                }
            });

            dlgConfirmTask.setButton2( mParentActivity.getString( R.string.app_cancel),
            		new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
	                
                }
		    });
            
            dlgConfirmTask.show();				
		}        		
	}
	
	/**
	 * Confirms first, then lets the builder delete the checked tasks of the given category. The id
	 * is final so the listener can capture it.
	 */
	public void DeleteCheckedTasks(final int nCategoryId)
	{
        AlertDialog dlgDeleteByCategory = new AlertDialog.Builder(mParentActivity).create();
        dlgDeleteByCategory.setTitle( R.string.task_deletechecked);
        dlgDeleteByCategory.setMessage( mParentActivity.getString( R.string.task_deletechecked_msg));

        dlgDeleteByCategory.setButton( mParentActivity.getString( R.string.app_ok),
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	mBuilder.deleteCheckedTasks( nCategoryId);
            }
        });

        dlgDeleteByCategory.setButton2(mParentActivity.getString( R.string.app_cancel), 
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
          
            }
	    });	
        
        dlgDeleteByCategory.show();	
	}
	
	/**
	 * nType is captured by the OK listener and forwarded unchanged.
	 */
	public void DeleteFinishedItems( final int nType)
	{
        AlertDialog dlgDeleteByCategory = new AlertDialog.Builder(mParentActivity).create();
        dlgDeleteByCategory.setTitle( R.string.checklist_deletetitle_finsihed);
        dlgDeleteByCategory.setMessage( mParentActivity.getString( R.string.checklist_deletemsg_finsihed));

        dlgDeleteByCategory.setButton( mParentActivity.getString( R.string.app_ok),
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	mBuilder.deleteFinsihedItems( nType);
            }
        });

        dlgDeleteByCategory.setButton2( mParentActivity.getString( R.string.app_cancel), 
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
          
            }
	    });	
        
        dlgDeleteByCategory.show();	
	}	
	
	/**
	 * Confirms, then asks the builder to erase every deleted checklist.
	 */
	public void emptyRecycleBin()
	{
        AlertDialog dlgEmptyRecycleBin = new AlertDialog.Builder(mParentActivity).create();
        dlgEmptyRecycleBin.setTitle( R.string.trashbin_empty);
        dlgEmptyRecycleBin.setMessage( mParentActivity.getString( R.string.trashbin_empty_msg));

        dlgEmptyRecycleBin.setButton( mParentActivity.getString( R.string.app_ok), 
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	mBuilder.emptyDeletedChecklists();
            }
        });

        dlgEmptyRecycleBin.setButton2( mParentActivity.getString( R.string.app_cancel), 
        		new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
          
            }
	    });	
        
        dlgEmptyRecycleBin.show();	
	}
	
	/**
	 * Lists the .cmk and .csv files in the checkmark folder and lets the user pick one.
	 * OnFileOptionSelectedListener then reads the file and refreshes the view. A message is shown
	 * instead when storage cannot be read or no file matches.
	 */
	private void importChecklist()
	{
		File root = Environment.getExternalStorageDirectory();  		
    	if ( root.canRead()) 
    	{    		
    		File dirCheckmark = new File(root, CHECKLIST_DIRECTORY);
    		
    		FilenameFilter fnf = new FilenameFilter() {                
                public boolean accept(File dir, String name)
                {
                    // The suffix test is case-sensitive, so a file named "A.CMK" is not offered.
                    return name.endsWith(".cmk") || name.endsWith(".csv");
                }
            };
            // listFiles returns null when the folder is missing or is not a directory. The check
            // below covers that case as well as an empty result.
            File[] fchklsts = dirCheckmark.listFiles(fnf);            

    		if ( !dirCheckmark.exists() || fchklsts == null || fchklsts.length == 0)
    		{
    			AlertDialog dlgSDError = new AlertDialog.Builder(mParentActivity).create();
                dlgSDError.setTitle( "Import checklist");
                dlgSDError.setMessage( "There is no checklist to import in SD card under " + dirCheckmark.getPath());
                dlgSDError.setButton( "OK",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    
                    }
    		    });
                
                dlgSDError.show();			            
    		} 
    		else
    		{
    			FileNameOptionsDlg dialog = new FileNameOptionsDlg(mParentActivity,
    			    fchklsts, "Select a file to import",  new OnFileOptionSelectedListener());
    			
    			dialog.show();
    		}
    		
    		
    	}
    	else
    	{
    		AlertDialog dlgSDNotExist = new AlertDialog.Builder(mParentActivity).create();
            dlgSDNotExist.setTitle( "Import checklist");
            dlgSDNotExist.setMessage( "No SD card available.");
            dlgSDNotExist.setButton( "OK",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                
                }
		    });
            
            dlgSDNotExist.show();
    	}	
	}	
	
	/**
	 * Copies the row's fields and appends " - Copy" to the title, so "Groceries" becomes
	 * "Groceries - Copy". An id above zero means the insert worked. A checklist (type 0) also gets
	 * its items copied from the source XML. A task is put straight into the data map and only
	 * needs a light refresh.
	 */
	private void copyChecklist()
	{
		if ( mActiveView != null)
		{			
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data = tag.mChecklistData; 
			
			ChecklistData newData = new ChecklistData();
			newData.copy( data);
			newData.mTitle += " - Copy";
			
			long lId = mDbHelper.mDbaChecklist.createChecklist( newData);
			if ( lId > 0)
			{	
				newData.mChecklistId = lId;
				if ( data.mType == 0)
				{					
					// Loads the XML into the cached source object itself, because
					// copyChecklistTypeXmlData needs the source items.
					mDbHelper.mDbaChecklist.fetchChecklistWithXmlData( data);					
					newData.copyChecklistTypeXmlData( mDbHelper, mParentActivity, data.mXmlData);
					mDbHelper.mDbaChecklist.updateChecklistXmlData( newData);					
				}

				if ( data.mType == 1)
				{
					mBuilder.mChecklistDataMgr.mChecklistDataMap.put( lId, newData);
					mBuilder.refreshChecklistView( false, true);	
				}
				else
				{
					// Checklists get a refresh with its first flag set to true, while copied tasks
					// (type 1) only get false, since they were already added to the map above.
					mBuilder.refreshChecklistView( true, true);	
				}
			}					
		}        		
	}
	
	/**
	 * Opens the format choice. OnExportOptionSelectedListener passes the chosen option to
	 * exportFunc.
	 */
	private void exportChecklist()
	{
		if ( mActiveView != null)
		{	
			ExportOptionsDlg dialog = new ExportOptionsDlg(
					mParentActivity, new OnExportOptionSelectedListener());
			dialog.show();
		}
	}
	
	/**
	 * Writes the active checklist into the checkmark folder and creates the folder if needed.
	 * Option 0 adds .cmk and option 1 adds .csv. Any other option value gets no extension. An
	 * existing file is overwritten only after the user says Yes. Both paths load the XML into the
	 * cached data before the serializer writes it.
	 */
	private void exportFunc(OptionsDlg.OptionData option)
	{		
		File root = Environment.getExternalStorageDirectory();  		
    	if ( root.canWrite()) 
    	{
    		File dirCheckmark = new File(root, CHECKLIST_DIRECTORY);
    		if ( !dirCheckmark.exists())
    		{
    			if ( !dirCheckmark.mkdir())
    			{
	    			AlertDialog dlgSDError = new AlertDialog.Builder(mParentActivity).create();
	                dlgSDError.setTitle( "Export checklist");
	                dlgSDError.setMessage( "Failed to create Checkmark directory in SD card.");
	                dlgSDError.setButton( "OK",new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int which) {
	                    
	                    }
	    		    });
	                
	                dlgSDError.show();
	                return;
    			}
    		}
    		
    		ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
    		final ChecklistData data = tag.mChecklistData;
    		
    		String strFileName = StringUtils.getValidFileName( data.mTitle);
    		if ( option.mOption == 0)
    		{
    			strFileName += ".cmk";
    		}
    		else if ( option.mOption == 1)
    		{
    			strFileName += ".csv";
    		}    		
    		
    		// The same folder as dirCheckmark, built from the root path plus the folder name.
    		File fChecklist = new File( root + "/" + CHECKLIST_DIRECTORY, strFileName);
    		
    		if ( fChecklist.exists())
    		{
    			AlertDialog dlgSDFileExists = new AlertDialog.Builder(mParentActivity).create();

	            dlgSDFileExists.setTitle( "Export checklist");
	            dlgSDFileExists.setMessage( "The checklist already exists. Do you want to overwrite?");
	            // A final copy of the file, so the Yes listener can capture it.
	            final File fSDChecklist = fChecklist;
	            dlgSDFileExists.setButton( "Yes",new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                	CheckListFileSerializer serializer = new CheckListFileSerializer(
	            				fSDChecklist, mDbHelper, mParentActivity);
	            		
	            		CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData( data);
	            		serializer.writeChecklistFile( data);	                	
	                }
			    });
	            dlgSDFileExists.setButton2( "No",new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int which) {
	                
	                }
			    });
	            dlgSDFileExists.show();              
    		}
    		else
    		{
    			CheckListFileSerializer serializer = new CheckListFileSerializer(
    				fChecklist, mDbHelper, mParentActivity);
    		
    			CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData( data);
    			serializer.writeChecklistFile( data);
    		}
    		
    	}
    	else
    	{
    		AlertDialog dlgSDNotExist = new AlertDialog.Builder(mParentActivity).create();
            dlgSDNotExist.setTitle( "Export checklist");
            dlgSDNotExist.setMessage( "No SD card available.");
            dlgSDNotExist.setButton( "OK",new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                
                }
		    });
            
            dlgSDNotExist.show();
    	}	
	}	
	
	/**
	 * The builder decides from the view and data whether the item becomes finished or unfinished.
	 * The menu only changes the label.
	 */
	private void setChecklistAsFinished()
	{
		if ( mActiveView != null)
		{	
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			mBuilder.markTaskFinished( mActiveView, tag.mChecklistData);						
		}
	}	

	@Override
	public void performSearch(String strQuery)
	{
		mBuilder.performSearch(strQuery);
	}
	
	public void showSettings()
	{
		Intent i = new Intent( mParentActivity, SettingsActivity.class);

		mParentActivity.startActivityForResult( i, ChecklistViewGroupMenuHandler.SETTINGS_SHOW);
	}
	
	public void showTemplateView()
	{
		Intent i = new Intent( mParentActivity, TemplateViewActivity.class);

		mParentActivity.startActivityForResult( i, ChecklistViewGroupMenuHandler.CHECKLIST_TEMPLATE);
	}
	
	/**
	 * TASK_NEW, CHECKLIST_NEW and any request code not listed share the first branch. On RESULT_OK
	 * it clears the quick-add bar, loads each id gathered in mTaskIdLst into the data map and
	 * refreshes. Edits reload the active row. Template and settings always get a full refresh,
	 * whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch ( requestCode)
		{
		case TASK_NEW:
		case CHECKLIST_NEW:			
		default:
			if ( resultCode == Activity.RESULT_OK)
			{
				mBuilder.clearQuickAddBarContents();
				// Each id is fetched fresh from the database, so the map holds the rows as saved
				// by the create activity.
				for( Long lId : CreateChecklistActivity.mTaskIdLst)
				{
					ChecklistData data = new ChecklistData();
					data.mChecklistId = lId;
					mDbHelper.mDbaChecklist.fetchChecklist( data);
					mBuilder.mChecklistDataMgr.mChecklistDataMap.put( data.mChecklistId, data);
				}							
				mBuilder.refreshChecklistView( false, true);				
			}
			break;
			
		case CHECKLIST_EDIT:
		case TASK_EDIT:
			if ( resultCode == Activity.RESULT_OK)
			{
				onUpdateChecklistData();				
			}
			break;
			
		case CHECKLIST_SHOW:	
			// A full refresh runs when the viewer flagged a change. Otherwise only the opened row
			// is reloaded.
			if ( ChecklistViewActivity.mNeedRefresh)
			{
				mBuilder.refreshChecklistView( true, true);
			}
			else
			{
				onUpdateChecklistData();
			}
			break;
			
		case CHECKLIST_TEMPLATE:
		case SETTINGS_SHOW:	
			mBuilder.refreshChecklistView( true, true);
			break;
			
		case INTENT_ACCOUNTAUTHENTICATE:
			if ( mBuilder.mTasksMgr != null)
			{
				// The result is forwarded with its original code to the sync manager's account
				// handler, when a sync manager exists.
				mBuilder.mTasksMgr.mAcctMgr.onActivityResult(requestCode, resultCode, intent);
			}
			break;
			
		}
	}
	
	/**
	 * Reloads the tagged object in place. The tag and the builder share that object, so
	 * updateChecklistData then redraws the row from the new values.
	 */
	private void onUpdateChecklistData()
	{
		if ( mActiveView != null)
		{
			ChecklistViewContextMenuData tag = (ChecklistViewContextMenuData)mActiveView.getTag(); 
			ChecklistData data = tag.mChecklistData;
			mDbHelper.mDbaChecklist.fetchChecklist( data);
			mBuilder.updateChecklistData( data);
		}
	}
	
	private class OnFileOptionSelectedListener implements OptionsDlg.OptionSelectedListener 
	{
		/**
		 * obj is the File picked in importChecklist. The view is refreshed only when
		 * readChecklistFile reports success.
		 */
		public void onOptionSelected(Object obj)
		{					
			CheckListFileSerializer serializer = new CheckListFileSerializer( (File)obj,
				mDbHelper, mParentActivity);
			
			if ( serializer.readChecklistFile())
			{
				mBuilder.refreshChecklistView( true, true);
			}
		}
	}	
	
	private class OnEmailOptionSelectedListener implements OptionsDlg.OptionSelectedListener 
	{
		/**
		 * Option 0 sends the native format. Any other value sends HTML.
		 */
		public void onOptionSelected( Object obj)
		{
			EmailOptionsDlg.EmailOptionData option = (EmailOptionsDlg.EmailOptionData)obj;
			sendChecklistViaEmail( option.mOption == 0);		
		}
	}	
	
	
	private class OnExportOptionSelectedListener implements OptionsDlg.OptionSelectedListener 
	{
		public void onOptionSelected( Object obj)
		{
			OptionsDlg.OptionData option = (OptionsDlg.OptionData)obj;			
			exportFunc( option);
		}
	}
	
	private class OnSortOptionSelectedListener implements OptionsDlg.OptionSelectedListener 
	{
		/**
		 * Maps the dialog's primary option index to a sort type. Indexes 0 and 4 both sort by the
		 * due-date type and 5 sorts by category. Any other index leaves the order unchanged.
		 */
		public void onOptionSelected( Object obj)
		{
			SortOptionsDlg.SortOptionData option = (SortOptionsDlg.SortOptionData)obj;			
			switch ( option.mPrimarySortOption)
			{
			case 0:
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_DUEDATE);
				break;
			case 1:	
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_PRIORITY);
				break;
			case 2:	
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_TITLE);
				break;
			case 3:	
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_TITLENOHEADING);
				break;
			case 4:	
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_DUEDATE);
				break;				
			case 5:	
				mBuilder.sortChecklistView( ChecklistDataManager.SORTTYPE_CATEGORY);
				break;				
			}
		}
	}
	
	
	/**
	 * Two resume paths after a correct password. The id form comes from showChecklist and
	 * editTask, where bIsTask picks edit or view. The MenuItem form comes from
	 * onChecklistContextItemSelected and replays the chosen menu action.
	 */
	private class OnEnterPasswordOKListener implements EnterPasswordDlg.OnOKListener 
	{
		public void onOK( Long lChecklistId, boolean bIsTask)
		{
			if ( bIsTask)
			{				
				editTask( lChecklistId.longValue());
			}
			else
			{				
				viewChecklist( lChecklistId);
			}
		}
		
		public void onOK( MenuItem item)
		{
			execChecklistContextItem( item);
		}
	}	
	
}
