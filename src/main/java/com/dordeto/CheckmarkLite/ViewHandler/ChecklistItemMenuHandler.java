/*
 * Turns menu, context-menu, edit-bar and click events on a checklist detail screen into changes to
 * a tree of CheckListNode objects held by the ChecklistItemBuilder, and asks that builder to
 * redraw the affected rows. One active view, whose tag is a node, decides which node the next
 * command acts on: clicks and context-menu creation set it, and the context-menu, edit-bar and
 * activity-result callbacks read it. Adding and editing start other activities with
 * startActivityForResult and keep the pending data in static fields (mEditData, mEditDataLst,
 * CreateChecklistActivity.mTaskIdLst); onActivityResult reads them later to insert or refresh
 * nodes. The show mode is stored on the root node's data and the edit mode in mEditMode, and
 * entering one of search or edit mode leaves the other. Copy and paste share one static XML
 * string.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.Builder.ChecklistItemBuilder;
import com.dordeto.CheckmarkLite.ButtonData.AddBarChecklistViewTypeData;
import com.dordeto.CheckmarkLite.ButtonData.CategoryExpandCollapseButtonData;
import com.dordeto.CheckmarkLite.ButtonData.CheckButtonChecklistItemData;
import com.dordeto.CheckmarkLite.ChecklistViewActivity;
import com.dordeto.CheckmarkLite.CreateChecklistActivity;
import com.dordeto.CheckmarkLite.CreateChecklistItemActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.Data.TemplateDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.Utility.AddCategoryOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.ChecklistCategoryOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.ImportCategoryOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds on BaseViewMenuHandler, which supplies the owner activity, the database helper and the
 * mActiveView field used throughout.
 */
public class ChecklistItemMenuHandler extends BaseViewMenuHandler
{
		
    /**
     * Show modes are stored in the root node's mShowMode and passed to showCheckedChildrenNodes or
     * expandNode to decide which rows are visible.
     */
    public static final int SHOW_ALL = 0;
    public static final int SHOW_CHECKEDONLY = 1;
    public static final int SHOW_UNCHECKEDONLY = 2;
    public static final int SHOW_FLAGGEDONLY = 3;    
    public static final int SHOW_SEARCH = 4;
    public static final int SHOW_FLAGUNCHECKEDONLY = 5;
    
    
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to pick the
     * callback.
     */
    public static final int CHECKLIST_ITEM_NEW = 0;
    public static final int CHECKLIST_ITEM_EDIT = 1;
    public static final int CHECKLIST_CATEGORY_NEW = 2;
    public static final int CHECKLIST_CATEGORY_EDIT = 3;
    public static final int CHECKLIST_EDIT = 4;
    public static final int CHECKLIST_TASK_NEW = 5;
    public static final int CHECKLIST_TASK_EDIT = 6;

    public static final int OPTIONS_EDITMODE = 1;
    public static final int OPTIONS_ADDITEM = 2;
    public static final int OPTIONS_ADDCATEGORY = 3;
    public static final int OPTIONS_SEARCH = 4;
    public static final int OPTIONS_ADDTASK = 5;

    //Edit bar related
    public static final int EDITBAR_EDIT_ID = 0;
    public static final int EDITBAR_DELETE_ID = 1;    
    public static final int EDITBAR_MOVEFIRST_ID = 2;
    public static final int EDITBAR_MOVEUP_ID = 3;
    public static final int EDITBAR_MOVEDOWN_ID = 4;    
    public static final int EDITBAR_MOVELAST_ID = 5;
    public static final int EDITBAR_MOVETOCATEGORY_ID = 6;

    //title context menu related
    public static final int TITLE_SELECTALL_ID = 11;
    public static final int TITLE_DESELECTALL_ID = 12;
    public static final int TITLE_SHOWUNSELECTED_ID = 13;
    public static final int TITLE_EXPANDALL_ID = 14;
    public static final int TITLE_COLLAPSEALL_ID = 15;
    public static final int TITLE_ADDCATEGORYFIRST_ID = 16;
    public static final int TITLE_ADDCATEGORYLAST_ID = 17;
    public static final int TITLE_ADDITEMFIRST_ID = 18;
    public static final int TITLE_ADDITEMLAST_ID = 19;
    public static final int TITLE_DELETECHECKEDITEM_ID = 20;

    public static final int TITLE_SHOWSELECTED_ID = 21;
    public static final int TITLE_SHOWALL_ID = 22;
    public static final int TITLE_SHOWFLAGGED_ID = 23;
    public static final int TITLE_FLAGALL_ID = 24;
    public static final int TITLE_UNFLAGALL_ID = 25;
    public static final int TITLE_PASTE_ID = 26;
    public static final int TITLE_SORT_ID = 27;
    public static final int TITLE_ADDTASK_ID = 28;
    public static final int TITLE_SHOWFLAGUNCHECKED_ID = 29;

    
    //Category context menu related
    public static final int CATEGORY_EDIT_ID = 31;
    public static final int CATEGORY_ADDCATEGORYBEFORE_ID = 32;
    public static final int CATEGORY_ADDCATEGORYAFTER_ID = 33;
    public static final int CATEGORY_ADDSUBCATEGORYFIRST_ID = 34;
    public static final int CATEGORY_ADDSUBCATEGORYLAST_ID = 35;
    public static final int CATEGORY_ADDITEMFIRST_ID = 36;
    public static final int CATEGORY_ADDITEMLAST_ID = 37;
    public static final int CATEGORY_DELETE_ID = 38;
    public static final int CATEGORY_MOVEFIRST_ID = 39;
    public static final int CATEGORY_MOVEUP_ID = 40;
    public static final int CATEGORY_MOVEDOWN_ID = 41;
    public static final int CATEGORY_MOVELAST_ID = 42;
    public static final int CATEGORY_DEMOTETOITEM_ID = 43;
    public static final int CATEGORY_MOVETOCATEGORY_ID = 44;
    public static final int CATEGORY_COPY_ID = 45;
    public static final int CATEGORY_PASTE_ID = 46;
    public static final int CATEGORY_SORT_ID = 47;
    public static final int CATEGORY_ADDTASK_ID = 48;
    
    //Item context menu related
    public static final int ITEM_EDIT_ID = 51;
    public static final int ITEM_ADDITEMBEFORE_ID = 52;
    public static final int ITEM_ADDITEMAFTER_ID = 53;
    public static final int ITEM_DELETE_ID = 54;
    public static final int ITEM_MOVEFIRST_ID = 55;
    public static final int ITEM_MOVEUP_ID = 56;
    public static final int ITEM_MOVEDOWN_ID = 57;
    public static final int ITEM_MOVELAST_ID = 58;
    public static final int ITEM_PROMOTETOCATEGORY_ID = 59;
    public static final int ITEM_MOVETOCATEGORY_ID = 60;
    public static final int ITEM_COPY_ID = 61;
    
    /**
     * True while the screen is in edit mode. It decides whether a tap toggles an item's check,
     * whether the active marker is drawn, and which context-menu entries are built.
     */
    public boolean mEditMode;    
    /**
     * Static working copy of the item being created or edited. It is filled before the editor
     * activity starts and read back in onEditDetailItemCallback when the result arrives.
     */
    public static CheckListItem mEditData = null;
    /**
     * This class only ever creates this list empty. When a create result arrives,
     * onAddItemCallback inserts one new node for each entry it holds, so an empty list adds
     * nothing.
     */
    public static List<CheckListItem> mEditDataLst = null;
    public static List<Long> mTaskIdLst = null;
    /**
     * Holds the XML from the last copyItem. The empty string means nothing has been copied yet,
     * and while it is empty the Paste entries are not added to any context menu. Being static, it
     * is shared by every handler instance.
     */
    private static String mClipBoardData = "";
    /**
     * Owns the root node, the row views and the checklist totals that this handler updates.
     */
    private ChecklistItemBuilder mBuilder = null;
        
    public ChecklistItemMenuHandler(ChecklistItemBuilder builder, Activity owner, CheckmarkDbAdapter dbHelper)
    {
    	super(owner, dbHelper);
    	mBuilder = builder;   
    	// Each handler starts in view mode with no active view.
    	mEditMode = false;
    }
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {   
    	// A result can arrive after the active view was cleared, for example by a delete or by
    	// leaving edit mode. The root's view is used as a fallback so the callbacks below always
    	// find a node.
    	if (mActiveView == null)
    	{
    		setActiveView(mBuilder.mRootNode.data);
    	}
    	switch (requestCode)
    	{
    	// Create results for items and categories are not checked against RESULT_OK. The callback
    	// inserts whatever mEditDataLst holds at that point.
    	case ChecklistItemMenuHandler.CHECKLIST_ITEM_NEW:
    	{   
    		//item type
    		onAddItemCallback(CheckListItem.NODETYPE_ITEM);
    	}
    	break;
		case ChecklistItemMenuHandler.CHECKLIST_ITEM_EDIT:
        {
            // Edits are applied only on RESULT_OK, so a cancelled editor leaves the node
            // unchanged.
            if (resultCode == Activity.RESULT_OK)
            {
            	onEditDetailItemCallback();
            }
        }
        break;    	
    	case ChecklistItemMenuHandler.CHECKLIST_CATEGORY_NEW:
    	{
    		//category type
            onAddItemCallback(CheckListItem.NODETYPE_CATEGORY);            	
    	}
    	break;
		case ChecklistItemMenuHandler.CHECKLIST_CATEGORY_EDIT:
        {
            if (resultCode == Activity.RESULT_OK)
            {
            	onEditDetailItemCallback();
            }
        }
        break;    	
		case ChecklistItemMenuHandler.CHECKLIST_EDIT:
        {
            if (resultCode == Activity.RESULT_OK)
            {
                onEditTitleCallback();
            }
        }
        break;
		// Also unchecked against the result code. The callback walks the task ids collected in
		// CreateChecklistActivity.mTaskIdLst, which addTask cleared just before the launch.
		case ChecklistItemMenuHandler.CHECKLIST_TASK_NEW:
        {
            onAddTaskCallback();
        }
        break;
		case ChecklistItemMenuHandler.CHECKLIST_TASK_EDIT:
        {
            if (resultCode == Activity.RESULT_OK)
            {
                onEditDetailItemCallback();
            }
        }
        break;        
		default:
			break;      	
    	}

    }
    /**
     * Gives a row view both a long-press context menu and a tap handler. The view's tag must
     * already be its CheckListNode, because onClick and onCreateContextMenu read the node from it.
     */
    public void RegisterContextMenu(View vwItem)
    {
    	mParentActivity.registerForContextMenu(vwItem);
    	vwItem.setOnClickListener(new View.OnClickListener()
    	{

			public void onClick(View view)
			{
				// A view without a node tag would make node.getData() throw here, so only tagged
				// rows may be registered.
				CheckListNode node = (CheckListNode)view.getTag();
				switch (node.getData().mType)
				{
				//title
				case CheckListItem.NODETYPE_ROOT:
				{
	        		setActiveView(node.getData().mView);
				}
				break;
				//category
				case CheckListItem.NODETYPE_CATEGORY:
				{
			   		// A tap on a category row toggles its expansion through the data object tagged
			   		// on its expand image. The root's current show mode is passed so the children
			   		// that appear are filtered the same way as the rest of the list.
			   		View imgExpand = view.findViewById(R.id.checklist_detail_imageview_expand);
		    		CategoryExpandCollapseButtonData expandButtonData = (CategoryExpandCollapseButtonData)imgExpand.getTag();
		        	expandButtonData.OnButtonClicked(mBuilder.mRootNode.getData().mShowMode);
	        		setActiveView(node.getData().mView); 
				}
				break;
				//item
				case CheckListItem.NODETYPE_ITEM:
				{
					// In view mode a tap on an item also toggles its check button. In edit mode
					// the tap only selects the row as the active view.
					if (mEditMode == false)
					{
				   		View btnCheck = view.findViewById(R.id.checklist_detail_button_check);
				   		CheckButtonChecklistItemData checkButtonData = (CheckButtonChecklistItemData)btnCheck.getTag();
				   		checkButtonData.OnButtonClicked();
				   	}
	        		setActiveView(node.getData().mView);   	
				}
				break;
				default:
					break;
				}
				
			}
    		
    	});
    }
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = mParentActivity.getMenuInflater();
        // Fills the options menu from the checklist-detail menu resource. onPrepareOptionsMenu
        // then hides the entries that do not apply.
        inflater.inflate(R.menu.menu_checklistdetail, menu);
        return true;
	}
	/**
	 * Runs each time the options menu opens. The exit-search entry shows only in search mode.
	 * Enter-edit and exit-edit exclude each other and are both hidden during a search. In edit
	 * mode exactly one of show-edit-bar and hide-edit-bar is visible, chosen from the current
	 * setting.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		
		boolean bShowMenu = true;
		
		menu.findItem(R.id.menu_checklist_exitsearchmode).setVisible(mBuilder.mRootNode.getData().mShowMode == SHOW_SEARCH);
		menu.findItem(R.id.menu_checklist_entereditmode).setVisible(mEditMode == false && mBuilder.mRootNode.getData().mShowMode != SHOW_SEARCH);
		menu.findItem(R.id.menu_checklist_exiteditmode).setVisible(mEditMode == true && mBuilder.mRootNode.getData().mShowMode != SHOW_SEARCH);
		
		menu.findItem(R.id.menu_checklist_showeditbar).setVisible(mEditMode == true && SettingsDataManager.getInstance().mSettingsData.mShowEditBar == false);
		menu.findItem(R.id.menu_checklist_hideeditbar).setVisible(mEditMode == true && SettingsDataManager.getInstance().mSettingsData.mShowEditBar == true);

		return bShowMenu;
	}
	public boolean onMenuItemSelected(MenuItem item)
	{
        boolean bHandled = true;
        switch (item.getItemId())
        {

		// All three entries call setEditMode, which leaves search mode when searching and
		// otherwise toggles edit mode.
		case R.id.menu_checklist_exitsearchmode:
		case R.id.menu_checklist_entereditmode:
		case R.id.menu_checklist_exiteditmode:
		{
			setEditMode();
		}
		break;
    	case R.id.menu_checklist_additem:
    	{
    		// Adding an item first switches to edit mode. Entering edit mode makes the root
    		// active, so the new item lands at the top level; if edit mode was already on, it goes
    		// under whatever node is active when the result returns.
    		if (mEditMode == false)
    		{
    			setEditMode();
    		}
	        addItem(mBuilder.mRootNode, "");
    	}
    	break;
    	case R.id.menu_checklist_addtask:
    	{
    		// Tasks and categories need the full version; otherwise a warning box is shown and
    		// nothing is added.
    		if (AppInfo.instance().IsFullVersion() == true)
    		{
        		if (mEditMode == false)
        		{
        			setEditMode();
        		}
    	        addTask(mBuilder.mRootNode, "");
    		}
    		else
    		{
    			MessageBox.showMessageBox(mParentActivity, R.string.app_warning, R.string.app_pro_only);
    		}
    	}
    	break;
    	case R.id.menu_checklist_addcategory:
    	{
    		if (AppInfo.instance().IsFullVersion() == true)
    		{
        		if (mEditMode == false)
        		{
        			setEditMode();
        		}
    	        addCategory(mBuilder.mRootNode);    		
    		}
    		else
    		{
    			MessageBox.showMessageBox(mParentActivity, R.string.app_warning, R.string.app_pro_only);
    		}
    	}
    	break;
    	//Show/hide bar
    	case R.id.menu_checklist_hideeditbar:
    	case R.id.menu_checklist_showeditbar:
    	{
    		// Flips the shared edit-bar setting in place. The builder then redraws the bar for the
    		// current mode, and the next onPrepareOptionsMenu swaps which of the two entries is
    		// visible.
    		SettingsDataManager.getInstance().mSettingsData.mShowEditBar = !SettingsDataManager.getInstance().mSettingsData.mShowEditBar;  
    		mBuilder.showEditBar(mEditMode); 
    	}
    	break;
    	case R.id.menu_checklist_search:
    	{
    		// Opens the activity's search UI. A query is applied by performSearch.
    		mParentActivity.onSearchRequested();
    	}
    	break;
    	default:
    		// Unknown ids return false so the activity can handle them itself.
    		bHandled = false;
        }
        return bHandled;
	}
	/**
	 * Unlike setActiveView, this neither clears the previous view's marker nor sets any node's
	 * mIsActiveView flag. It only records the view and draws its marker.
	 */
	public void setActiveViewFromBuild(View newView)
	{
		mActiveView = newView;
		mBuilder.showActiveSymbol(mActiveView, true);
	}
	/**
	 * The previous marker is cleared only in edit mode, since markers are only drawn then. The
	 * previous node's active flag is always cleared and the new node is always flagged active.
	 */
	private void setActiveView(View newView)
	{
		if (mActiveView != null)
		{
			CheckListNode node = (CheckListNode)mActiveView.getTag();
			node.data.mIsActiveView = false;
			if (mEditMode == true)
			{
				mBuilder.showActiveSymbol(mActiveView, false);
			}
		}
		mActiveView = newView;
		CheckListNode node = (CheckListNode)mActiveView.getTag();
		node.data.mIsActiveView = true;
		if (mEditMode == true)
		{
			mBuilder.showActiveSymbol(mActiveView, true);
		}
	}
    /**
     * Switches between view and edit mode, or leaves search mode. It keeps the show mode, the
     * active view and the builder's row state consistent with each other.
     */
    public void setEditMode()
    {
       	//If in search mode, we cannot switch to edit mode
		if (mBuilder.mRootNode.getData().mShowMode == SHOW_SEARCH)
		{
			// Leaving search mode does not enter edit mode. The list goes back to showing every
			// item instead.
			mEditMode = false;
			//switch back to showing all items
			showAll(mBuilder.mRootNode);
		}
		else
		{
			mEditMode = !mEditMode;
			if (mEditMode)
			{
				//Always start by showing all items
				mBuilder.mRootNode.getData().mShowMode = SHOW_ALL;
				showAll(mBuilder.mRootNode);
				setActiveView(mBuilder.mRootNode.getData().mView);
			}
			else
			{
				//In view mode, no need to show Active symbol
				if (mActiveView != null)
				{
					//reset active mode, when exiting edit mode
					mBuilder.showActiveSymbol(mActiveView, false);
					((CheckListNode)mActiveView.getTag()).data.mIsActiveView = false;
					// With no active view, later result callbacks fall back to the root node.
					mActiveView = null;
				}
			}
			// The builder gets the root and the new mode so it can switch every row's controls
			// between view and edit layouts.
			mBuilder.setEditMode(mBuilder.mRootNode, mEditMode);
		}
    }
	/**
	 * Builds the long-press menu for the row's node, depending on the node type and on edit mode.
	 * It also makes that node active, so that onContextItemSelected acts on the row that was
	 * pressed. The third argument of menu.add is the sort order, so entries with a lower value
	 * appear higher in the menu.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v)
	{
    	// Add menu items      
    	menu.setHeaderTitle(mEditMode ? "Edit options" : "View Options");
    	
    	// Set the active view
	  	CheckListNode node = (CheckListNode)v.getTag();
	  	if (node != null)
	  	{
	      	setActiveView(node.getData().mView);    		
	  		switch (node.getData().mType)
	  		{
	  		//item
	  		case CheckListItem.NODETYPE_ITEM:
	  		{
	  	        if (mEditMode)
	  	        {
	  	          	menu.add(Menu.NONE, ITEM_EDIT_ID, 0, R.string.checklistitem_item_edit);
					// Copy and promote are offered only for plain items. Items with an mItemId are
					// tasks backed by their own checklist, and editDetailItem and
					// deleteNodeFromChecklist also treat them separately.
					if (node.getData().mItemId == null)
					{
						menu.add(Menu.NONE, ITEM_COPY_ID, 0, R.string.checklist_detail_copy);
					}
	  	           	// Move-first and move-up are left out for a first sibling, and move-down and
	  	           	// move-last for a last sibling. An only child therefore gets none of the four.
	  	           	if (!node.isFirstChildren())
	  	            {
	  	           		menu.add(Menu.NONE, ITEM_MOVEFIRST_ID, 1, R.string.checklistitem_movefirst);
	  	           		menu.add(Menu.NONE, ITEM_MOVEUP_ID, 1, R.string.checklistitem_moveup);
	  	            }
	  	           	if (!node.isLastChildren())
	  	            {
	  	          		menu.add(Menu.NONE, ITEM_MOVEDOWN_ID, 1, R.string.checklistitem_movedown);
	  	           		menu.add(Menu.NONE, ITEM_MOVELAST_ID, 1, R.string.checklistitem_movelast);
	  	            }
	  	          	if (AppInfo.instance().IsFullVersion() == true)
	  	          	{
	  	           		menu.add(Menu.NONE, ITEM_MOVETOCATEGORY_ID, 1, R.string.checklistitem_movetocategory);
	  	          	}
	  	            
	  	          	//Item Menu Second Part
	  	          	if (AppInfo.instance().IsFullVersion() == true && node.getData().mItemId == null)
	  	          	{
	  	           		// Group 1 with order 2 and then 3 keeps promote and delete below the
	  	           		// editing and moving entries.
	  	           		menu.add(1, ITEM_PROMOTETOCATEGORY_ID, 2, R.string.checklistitem_promotetocategory);
	  	          	}          	
	  	          	//Item Menu last part
	  	          	menu.add(1, ITEM_DELETE_ID, 3, R.string.checklistitem_item_delete);
	  	        }
	  	        else
	  	        {
	  	          	// In view mode an item offers only edit and delete.
	  	          	menu.add(Menu.NONE, ITEM_EDIT_ID, 0, R.string.checklistitem_item_edit);
	  	          	menu.add(1, ITEM_DELETE_ID, 1, R.string.checklistitem_item_delete);
	  	        }
	  		}
	  		break;

	  		//category
	  		case CheckListItem.NODETYPE_CATEGORY:
	  		{
	  	        if (mEditMode)
	  	        {
	  	         	menu.add(Menu.NONE, CATEGORY_EDIT_ID, 0, R.string.checklistitem_category_edit);
	  	          	//Category Menu First Part
	  	          	menu.add(Menu.NONE, CATEGORY_ADDITEMLAST_ID, 1, R.string.checklistitem_additemlast  );
	  	          	if (AppInfo.instance().IsFullVersion() == true)
	  	          	{
	  	          		menu.add(Menu.NONE, CATEGORY_ADDTASK_ID, 1, R.string.checklistitem_addtask  );
	  	          		menu.add(Menu.NONE, CATEGORY_ADDSUBCATEGORYLAST_ID, 1, R.string.checklistitem_addcategorylast  );
	  	          		//Copy and Paste related
	  	           		menu.add(Menu.NONE, CATEGORY_COPY_ID, 2, R.string.checklist_detail_copy);
	  	           		// Paste is offered only after something has been copied, because an empty
	  	           		// clipboard string means nothing to parse.
	  	           		if (mClipBoardData.equals("") == false)
	  	           		{
	  	           			menu.add(Menu.NONE, CATEGORY_PASTE_ID, 2, R.string.checklist_detail_paste);
	  	           		}
	  	          	}  	          	
	  	          	menu.add(Menu.NONE, CATEGORY_SORT_ID, 2, R.string.checklist_detail_sort);
	  	          	if (!node.isFirstChildren())
	  	            {
	  	            	menu.add(Menu.NONE, CATEGORY_MOVEFIRST_ID, 3, R.string.checklistitem_movefirst  );
	  	            	menu.add(Menu.NONE, CATEGORY_MOVEUP_ID, 3, R.string.checklistitem_moveup  );
	  	            }
	  	            if (!node.isLastChildren())
	  	            {
	  	            	menu.add(Menu.NONE, CATEGORY_MOVEDOWN_ID, 3, R.string.checklistitem_movedown  );
	  	            	menu.add(Menu.NONE, CATEGORY_MOVELAST_ID, 3, R.string.checklistitem_movelast  );
	  	            }
	  	          	menu.add(Menu.NONE, CATEGORY_MOVETOCATEGORY_ID, 4, R.string.checklistitem_movetocategory  );
	  	          	// Demote is offered only for a category with no children, so turning it into
	  	          	// an item drops no subtree.
	  	          	if (node.children.size() == 0 && AppInfo.instance().IsFullVersion() == true)
	  	          	{
	  	          		menu.add(Menu.NONE, CATEGORY_DEMOTETOITEM_ID, 5,  R.string.checklistitem_demotetoitem  );
	  	          	}
	  	          	//Category Menu Second Part
	  	          	menu.add(Menu.NONE, CATEGORY_DELETE_ID, 6,  R.string.checklistitem_category_delete   );  	          	
	  	        }
	  	        else
	  	        {
	  	         	menu.add(Menu.NONE, CATEGORY_EDIT_ID, 0, R.string.checklistitem_category_edit);
	  	          	menu.add(Menu.NONE, CATEGORY_DELETE_ID, 1, R.string.checklistitem_category_delete);

	  	        }
	  		}
	  		break;

	  		//title
	  		case CheckListItem.NODETYPE_ROOT:
	  		{
	  	        // In view mode the title menu has select and deselect entries plus one show entry
	  	        // for each mode except the current one. For example, in SHOW_CHECKEDONLY the
	  	        // show-selected entry is left out and the other four show entries appear.
	  	        if (!mEditMode)
	  	        {
	  	        	//Select all related
	                menu.add(Menu.NONE, TITLE_SELECTALL_ID, 0, R.string.checklistitem_title_selectall);
	           		menu.add(Menu.NONE, TITLE_DESELECTALL_ID, 1, R.string.checklistitem_title_deselectall );
	           		//Show related
	           		if (node.getData().mShowMode != SHOW_ALL)
	             	{
	           			menu.add(1, TITLE_SHOWALL_ID, 2, R.string.checklistitem_title_showall);
	            	}
	                if (node.getData().mShowMode != SHOW_UNCHECKEDONLY)
	                {
	                	menu.add(1, TITLE_SHOWUNSELECTED_ID, 3, R.string.checklistitem_title_showunselected);
	                }
	                if (node.getData().mShowMode != SHOW_CHECKEDONLY)
	                {
	                    menu.add(1, TITLE_SHOWSELECTED_ID, 4, R.string.checklistitem_title_showselected);
	                }
	                if (node.getData().mShowMode != SHOW_FLAGGEDONLY)
	                {
	                    menu.add(1, TITLE_SHOWFLAGGED_ID, 5, R.string.checklistitem_title_showflagged);
	                }
	                if (node.getData().mShowMode != SHOW_FLAGUNCHECKEDONLY)
	                {
	                    menu.add(1, TITLE_SHOWFLAGUNCHECKED_ID, 6, R.string.checklistitem_title_showflagunchecked);
	                }
	                //Expand/collapse only when the node can be expanded
	                if (node.IsNodeExpandable())
	                {
	                    menu.add(2, TITLE_EXPANDALL_ID, 7, R.string.checklistitem_title_expandall);
	                    menu.add(2, TITLE_COLLAPSEALL_ID, 8, R.string.checklistitem_title_collapseall               );
	                }
	  	        }
	  	        else
	  	        {
	  	        	//Edit mode
	  	          	menu.add(Menu.NONE, TITLE_ADDITEMLAST_ID, 0, R.string.checklistitem_additemlast               );
		          	// In edit mode the title menu adds at the top level, with tasks and categories
		          	// again limited to the full version.
		          	if (AppInfo.instance().IsFullVersion() == true)
		          	{
		          		menu.add(Menu.NONE, TITLE_ADDTASK_ID, 0, R.string.checklistitem_addtask  );
		          		menu.add(Menu.NONE, TITLE_ADDCATEGORYLAST_ID, 1, R.string.checklistitem_addcategorylast);
		          	}
	           		// Paste at the top level follows the same rule as for categories: it appears
	           		// only once the clipboard is non-empty.
	           		if (mClipBoardData.equals("") == false)
	           		{
	           			menu.add(Menu.NONE, TITLE_PASTE_ID, 2, R.string.checklist_detail_paste);
	           		}                
	                menu.add(Menu.NONE, TITLE_SORT_ID, 2, R.string.checklist_detail_sort);
	                menu.add(Menu.NONE, TITLE_DELETECHECKEDITEM_ID, 2, R.string.checklistitem_deletecheckeditem);
	                menu.add(Menu.NONE, TITLE_FLAGALL_ID, 3, R.string.checklistitem_title_flagall);
	                menu.add(Menu.NONE, TITLE_UNFLAGALL_ID, 3, R.string.checklistitem_title_unflagall);               
	  	        }
	  		}
	  		break;
	  		default:
	  			break;
	  		}
	  	}
	}
    /**
     * Routes the chosen entry by the type of the active node, which onCreateContextMenu set when
     * it built the menu. It returns false only when there is no active view; otherwise it reports
     * the entry as handled whatever its id.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean bHandled = true;
    	if (mActiveView == null)
    	{
    		return false;
    	}
    	
    	CheckListNode node = (CheckListNode)mActiveView.getTag();
    	
    	//title
    	if (node.getData().mType == CheckListItem.NODETYPE_ROOT)
      	{
    		onTitleContextItemSelected(item, node);
      	}
    	//category
    	else if (node.getData().mType == CheckListItem.NODETYPE_CATEGORY)
    	{
    		onCategoryContextItemSelected(item, node);
    	}
    	//item
    	else if (node.getData().mType == CheckListItem.NODETYPE_ITEM)
    	{
    		onItemContextItemSelected(item, node);
    	}    	

        return bHandled;
    }
	/**
	 * Carries out title-menu commands on the root node passed in from onContextItemSelected.
	 */
	private void onTitleContextItemSelected(MenuItem item, CheckListNode node)
    {
    	switch (item.getItemId())
    	{
    	    case TITLE_SELECTALL_ID:
    	        checkAllItems(node, true);
    	        break;
    	    case TITLE_DESELECTALL_ID:
    	        checkAllItems(node, false);            
    	        break;
    	    case TITLE_SHOWUNSELECTED_ID:
    	        showUnselected(node);
    	        break;
    	    case TITLE_EXPANDALL_ID:
    	        // Expansion uses the root's current show mode so that rows hidden by the filter
    	        // stay hidden after expanding.
    	        node.expandNode(true, node.getData().mShowMode, true);
    	        break;
    	    case TITLE_COLLAPSEALL_ID:
    	        node.expandNode(false, node.getData().mShowMode, true);
    	        break;
    	        
    	    case TITLE_ADDCATEGORYFIRST_ID:
    	    	addCategory(node);
    	        break;
    	    case TITLE_ADDCATEGORYLAST_ID:
    	    	addCategory(node);
    	        break;
    	    case TITLE_ADDITEMFIRST_ID:
    	    	addItem(node, "");
    	        break;
    	    case TITLE_ADDITEMLAST_ID:
    	    	addItem(node, "");
    	        break;            
    	    case TITLE_DELETECHECKEDITEM_ID:
    	        deleteCheckedNode();
    	        break;

    	    	
    	    case TITLE_SHOWSELECTED_ID:
    	        showSelected(node);
    	        break;
    	    case TITLE_SHOWALL_ID:
    	        showAll(node);
    	        break;
    	    case TITLE_SHOWFLAGGED_ID:
    	        showFlagged(node);
    	        break;
    	    case TITLE_SHOWFLAGUNCHECKED_ID:
    	    	showFlaggedAndUnchecked(node);
    	    	break;
    	    	
			case TITLE_FLAGALL_ID:
			{
				flagAllItems(node, true);
			}
			break;
			case TITLE_UNFLAGALL_ID:
			{
				flagAllItems(node, false);
			}
			break;
			case TITLE_PASTE_ID:
			{
				pasteItem(node);
			}
			break;
			case TITLE_SORT_ID:
			{
				sortItem(node);
			}
			break;
			case TITLE_ADDTASK_ID:
			{
				addTask(node, "");
			}
			break;
			default:
				break;
        }
    
    }
    /**
     * Asks for confirmation, then checks or unchecks every item under the node. It re-applies the
     * current filter and resets the checklist totals. For example, with 12 checkable items, Check
     * all gives 12 of 12 and Uncheck all gives 0 of 12.
     */
    private void checkAllItems(final CheckListNode node, final boolean bChecked)
    {
    	if (node != null)
    	{
            AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
    	    dlgConfirm.setTitle(bChecked ? "Check all" : "Uncheck all");
    	    if (bChecked)
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to check all items for the checklist?");
    	    }
    	    else
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to uncheck all items for the checklist?");
    	    }

    	    dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
    	    {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  // The checks change first and the filter is re-applied afterwards. In the
    	    	  // checked-only or unchecked-only modes, this shows or hides the rows whose state
    	    	  // just changed.
    	    	  node.checkChildrenNode(bChecked, mEditMode);
    	    	  node.showCheckedChildrenNodes(node.getData().mShowMode, true);
    	    	  // Only the checkable-item total is counted. The checked count is taken from it
    	    	  // directly, because every item now shares the same state.
    	    	  mBuilder.getChecklistData().mTotalItem = node.getTotalCheckableItem(false);
    	    	  mBuilder.getChecklistData().mTotalCheckedItem = bChecked ? mBuilder.getChecklistData().mTotalItem : 0;
    	       	  mBuilder.mTotalButtonData.setButtonState(); 	
    	      } 
    	    });
    	    
    	    // Cancel does nothing beyond the dialog's own dismissal.
    	    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
    	    {
    	    	public void onClick(DialogInterface dialog, int which) 
    	    	{
    	    	}
    	    });
    	    dlgConfirm.show();   	
    	}	
    }

	/**
	 * Asks for confirmation, then sets or clears the flag on every item under the node. Unlike
	 * checkAllItems, it leaves the filter and the totals untouched.
	 */
	private void flagAllItems(final CheckListNode node, final boolean bChecked)
    {
    	if (node != null)
    	{
            AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
    	    dlgConfirm.setTitle(bChecked ? "Flag all" : "Unflag all");
    	    if (bChecked)
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to flag all items for the checklist?");
    	    }
    	    else
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to unflag all items for the checklist?");
    	    }

    	    dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
    	    {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  node.flagChildrenNode(bChecked);
    	      } 
    	    });
    	    
    	    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
    	    {
    	    	public void onClick(DialogInterface dialog, int which) 
    	    	{
    	    	}
    	    });
    	    dlgConfirm.show();
    	}	
    }
	/**
	 * Each show method follows the same order: store the mode on the root, update the mode icon on
	 * the title view, re-filter from the given node using the stored mode, and refresh the totals
	 * button.
	 */
	private void showUnselected(final CheckListNode node)
	{
   		mBuilder.mRootNode.getData().mShowMode = SHOW_UNCHECKEDONLY;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
  		mBuilder.setShowMode(SHOW_UNCHECKEDONLY, imgMode);
 		node.showCheckedChildrenNodes(mBuilder.mRootNode.getData().mShowMode, true);
       	mBuilder.mTotalButtonData.setButtonState(); 		
	}
    private void showSelected(final CheckListNode node)
    {
		mBuilder.mRootNode.getData().mShowMode = SHOW_CHECKEDONLY;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
		mBuilder.setShowMode(SHOW_CHECKEDONLY, imgMode);	
 		node.showCheckedChildrenNodes(mBuilder.mRootNode.getData().mShowMode, true);
       	mBuilder.mTotalButtonData.setButtonState();
    }

    private void showAll(final CheckListNode node)
    {
		mBuilder.mRootNode.getData().mShowMode = SHOW_ALL;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
		mBuilder.setShowMode(SHOW_ALL, imgMode);	
   		// Here the constant is passed directly rather than read back from the root, which has the
   		// same value at this point.
   		node.showCheckedChildrenNodes(SHOW_ALL, true);
       	mBuilder.mTotalButtonData.setButtonState();

    }
    
	private void showFlagged(final CheckListNode node)
	{
   		mBuilder.mRootNode.getData().mShowMode = SHOW_FLAGGEDONLY;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
  		mBuilder.setShowMode(SHOW_FLAGGEDONLY, imgMode);
 		// The two flag-based modes share showFlaggedChildrenNodes. The second argument is false
 		// for flagged only and true for flagged and unchecked, as the next method passes.
 		node.showFlaggedChildrenNodes(true, false);
       	mBuilder.mTotalButtonData.setButtonState(); 			
	}   
	private void showFlaggedAndUnchecked(final CheckListNode node)
	{
   		mBuilder.mRootNode.getData().mShowMode = SHOW_FLAGUNCHECKEDONLY;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
  		mBuilder.setShowMode(SHOW_FLAGUNCHECKEDONLY, imgMode);
 		node.showFlaggedChildrenNodes(true, true);
       	mBuilder.mTotalButtonData.setButtonState(); 			
	}   	
    /**
     * Applies an edit-bar command to the active node. The command is ignored when nothing is
     * active or when the active node is the root.
     */
    public void onEditBarItemSelected(int nItemId)
    {
    	if (mActiveView != null)
    	{
    		CheckListNode node = (CheckListNode)mActiveView.getTag();
    		//The edit bar does not apply to the title view
    		if (node.getData().mType != CheckListItem.NODETYPE_ROOT)
    		{
    			switch (nItemId)
    			{
    			case EDITBAR_EDIT_ID:
    			{
		   			editDetailItem(node);  					
    			}
    			break;
    			case EDITBAR_DELETE_ID:
    			{
		   			deleteNode(node);
    			}
    			break;

    			case EDITBAR_MOVEFIRST_ID:
    			{
		       		// moveNode takes (up, to the end): first is (true, true), up is (true, false),
		       		// down is (false, false) and last is (false, true).
		       		moveNode(node, true, true);  					
    			}
    			break;
    			case EDITBAR_MOVEUP_ID:
    			{
		   			moveNode(node, true, false);  					
    			}
    			break;
    			case EDITBAR_MOVEDOWN_ID:
    			{
		   			moveNode(node, false, false);  					
    			}
    			break;
    			case EDITBAR_MOVELAST_ID:
    			{
		   			moveNode(node, false, true);  					
    			}
    			break;
    			case EDITBAR_MOVETOCATEGORY_ID:
    			{
    				moveToCategory(node);
    			}
    			break;
    			default:
    				break;
    			}
    		}
    	}
    }
	/**
	 * Carries out category-menu commands on the active category node.
	 */
	private void onCategoryContextItemSelected(MenuItem item, CheckListNode node)
    {
    
    	switch (item.getItemId())
    	{
    	    case CATEGORY_EDIT_ID:
   			{
    	    	editDetailItem(node);   				
    	    }
    	    break;
    	    case CATEGORY_ADDCATEGORYBEFORE_ID:
    	    {
    	    	addCategorySameLevel(node, true);
    	    }
    	    break;
    	    case CATEGORY_ADDCATEGORYAFTER_ID:
    	    {
    	    	addCategorySameLevel(node, false);
    	    }
    	    break;
    	    
    	    case CATEGORY_ADDSUBCATEGORYFIRST_ID:
    	    {
    	    	addCategory(node);
    	    }
    	    break;

    	    case CATEGORY_ADDSUBCATEGORYLAST_ID:
    	    {
    	    	addCategory(node);
    	    }
    	    break;

    	    case CATEGORY_ADDITEMFIRST_ID:
    	    	addItem(node, "");
    	    	break;

    	    case CATEGORY_ADDITEMLAST_ID:
    	    	addItem(node, "");
    	    	break;
    	    	
    	    case CATEGORY_ADDTASK_ID:
    	    	addTask(node, "");
    	    	break;
    	    	
    	    case CATEGORY_DELETE_ID:
   			{
		   		deleteNode(node);
   			}     
   			break;
    	    case CATEGORY_MOVEFIRST_ID:
   			{
    	    	moveNode(node, true, true);      				
    	    }
   			break;
   			
    	    case CATEGORY_MOVEUP_ID:
   			{
    	       	moveNode(node, true, false);     				
    	    }
   			break;
    	    case CATEGORY_MOVEDOWN_ID:
   			{
    	    	moveNode(node, false, false);   				
    	    }
   			break;
    	    case CATEGORY_MOVELAST_ID:
   			{
    	    	moveNode(node, false, true);   				
    	    }
   			break;
   	    	
   	    	
    	    case CATEGORY_DEMOTETOITEM_ID:
   			{
    	    	demoteCategoryToItem(node);  				
    	    }
   			break;
    	    case CATEGORY_MOVETOCATEGORY_ID:
   			{
    	       	moveToCategory(node);  				
    	    }
   			break;
   	    	
    	    case CATEGORY_COPY_ID:
   			{
    	       	copyItem(node);  				
    	    }
   			break;
    	    case CATEGORY_PASTE_ID:
   			{
    	       	pasteItem(node);  				
    	    }
   			break;
    	    case CATEGORY_SORT_ID:
   			{
    	       	sortItem(node);  				
    	    }
   			break;
    	    	
    	    default:
    	    	break;
        }
    }
    
    /**
     * Carries out item-menu commands on the active item node, using the same moveNode argument
     * pairs as the edit bar.
     */
    private void onItemContextItemSelected(MenuItem item, CheckListNode node)
    {
    
        switch (item.getItemId())
        {
        case ITEM_EDIT_ID:
        {
        	editDetailItem(node);       				
        }
        break;
        case ITEM_ADDITEMBEFORE_ID:
        {
        	addItemSameLevel(node, true);	
        }
        break;
        case ITEM_ADDITEMAFTER_ID:
        {
        	addItemSameLevel(node, false);	
        }
        break;
        case ITEM_DELETE_ID:
        {
        	deleteNode(node);       				
        }
        break;
        case ITEM_MOVEFIRST_ID:
        {
        	moveNode(node, true, true);          				
        }
        break;
        case ITEM_MOVEUP_ID:
        {
        	moveNode(node, true, false);     				
        }
        break;            
        case ITEM_MOVEDOWN_ID:
        {
        	moveNode(node, false, false);        				
        }
        break;
        case ITEM_MOVELAST_ID:
        {
        	moveNode(node, false, true);        				
        }
        break;
        case ITEM_PROMOTETOCATEGORY_ID:
        {
        	promoteItemToCategory(node);     				
        }
        break;
        case ITEM_MOVETOCATEGORY_ID:
        {
        	moveToCategory(node);     				
        }
        break;
        case ITEM_COPY_ID:
        {
        	copyItem(node);     				
        }
        break;
        default:
                break;            
        }
    
    }
    /**
     * Packing-list checklists open a dialog to choose between a manual category and one imported
     * from a template. Every other template type goes straight to the manual editor.
     */
    private void addCategory(CheckListNode node)
    {
		Short nTemplateType = this.mBuilder.getChecklistData().mTemplateType;
		//Packing list templates offer importing categories
    	if (this.mBuilder.getChecklistData().mTemplateType.shortValue() == TemplateData.TYPE_PACKLIST)
    	{
	    	// The dialog reports its choice through OnAddCategoryOptionSelectedListener, which
	    	// reads the target node back from AddCategoryOptionsDlg.mNode.
	    	AddCategoryOptionsDlg dialog = new AddCategoryOptionsDlg(this.mParentActivity, node, nTemplateType, new OnAddCategoryOptionSelectedListener());
	    	dialog.show();           		    		
    	}
    	else
    	{
    		addCategoryManually(node, "");
    	}
    }
	/**
	 * Does nothing unless a view is active. Otherwise it prepares a blank category in mEditData
	 * and an empty mEditDataLst, then opens the item editor in create mode. The result is inserted
	 * by onAddItemCallback under the node that is active when it returns.
	 */
	public void addCategoryManually(CheckListNode node, String strTitle)
    {
    	if (mActiveView != null)
    	{
	        mEditDataLst = new ArrayList<CheckListItem>();
	        mEditData = new CheckListItem();
	        //category type
	        mEditData.mType = CheckListItem.NODETYPE_CATEGORY;
	        mEditData.mTitle = strTitle;
	        
	        Intent intent = new Intent(mParentActivity, CreateChecklistItemActivity.class);
	        intent.putExtra("EditMode", false);
	        mParentActivity.startActivityForResult(intent, CHECKLIST_CATEGORY_NEW);
    	}		
    }
    /**
     * Loads the packing-list master categories and offers them in a dialog. The chosen template is
     * handled by OnImportCategoryOptionSelectedListener.
     */
    private void importPacklistCategory(CheckListNode node)
    {
    	if (mActiveView != null)
    	{
    		//If need to import category, need to query the data from the template.
    		List<TemplateData> lstData = TemplateDataManager.getPacklistMasterCategories(mDbHelper, mParentActivity);
    		
	    	ImportCategoryOptionsDlg dialog = new ImportCategoryOptionsDlg(this.mParentActivity, lstData.toArray(), new OnImportCategoryOptionSelectedListener());
	    	dialog.show();    
    	}
    }
    /**
     * After confirmation, sorts the node's children alphabetically in the tree. Every row view is
     * then rebuilt, because sibling order changes throughout the subtree.
     */
    private void sortItem(final CheckListNode node)
    {
    	if (node != null)
    	{
            AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
    	    dlgConfirm.setTitle("Sort in Alphabetical Order");
   	        dlgConfirm.setMessage("Are you sure you want to sort all the child items in alphabetical order?");
    	    dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
    	    {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {

    	    	  node.sortNode();
    	    	  mBuilder.rebuildViews(false);         
    	      } 
    	    });
    	    
    	    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
    	    {
    	    	public void onClick(DialogInterface dialog, int which) 
    	    	{
    	    	}
    	    });
    	    dlgConfirm.show(); 
    	}
    }
    
    /**
     * Works like addCategoryManually but prepares an item and uses CHECKLIST_ITEM_NEW, so the
     * result is inserted as item nodes.
     */
    public void addItem(CheckListNode node, String strTitle)
    {
    	if (mActiveView != null)
    	{
	        mEditDataLst = new ArrayList<CheckListItem>();
	        mEditData = new CheckListItem();
	        //item type
	        mEditData.mType = CheckListItem.NODETYPE_ITEM;
	        mEditData.mTitle = strTitle;
	        
	        Intent intent = new Intent(mParentActivity, CreateChecklistItemActivity.class);
	        intent.putExtra("EditMode", false);
	        mParentActivity.startActivityForResult(intent, CHECKLIST_ITEM_NEW);

    	}
    }
    public void addTask(CheckListNode node, String strTitle)
    {
    	if (mActiveView != null)
    	{
	        // The shared task-id set is emptied before each launch. When CHECKLIST_TASK_NEW
	        // returns it then holds only ids from this session, and being a HashSet, each id
	        // appears at most once.
	        if (CreateChecklistActivity.mTaskIdLst == null)
	        {
	        	CreateChecklistActivity.mTaskIdLst = new HashSet<Long>();
	        }
	        else
	        {
	        	CreateChecklistActivity.mTaskIdLst.clear();
	        }
	        
	        Intent intent = new Intent(mParentActivity, CreateChecklistActivity.class);
	        //task type
	        intent.putExtra("Type", (short) 1);
	        intent.putExtra("Title", strTitle);
	       
	      //copy the category id from the parent
	        CheckListItem dtItem = mBuilder.mRootNode.getData();
			// The root's tag holds the ChecklistData of the checklist on screen. When it is
			// present, the new task gets that checklist's category and its id as the parent id.
			ChecklistData dtParent = (ChecklistData)dtItem.mTag;
			if (dtParent != null)
			{
				intent.putExtra("Category", dtParent.mCategoryId);
		        intent.putExtra("ParentId", dtParent.mChecklistId);
			}
	        mParentActivity.startActivityForResult(intent, CHECKLIST_TASK_NEW);

    	}
    }    
    /**
     * Resolves the parent for new nodes and inserts one node of the given type for each entry in
     * mEditDataLst. The parent is the active node, or that node's parent when the active node is
     * an item.
     */
    private void onAddItemCallback(int nType)
    {
    	if (mActiveView == null)
    	{
    		setActiveView(mBuilder.mRootNode.data);
    	}    
        CheckListNode node = (CheckListNode)mActiveView.getTag();
        //Items cannot hold children, so add to their parent
		if (node.getData().mType == CheckListItem.NODETYPE_ITEM)
		{
			node = (CheckListNode)node.parent;
		}
		for (CheckListItem data : mEditDataLst)
		{
			CheckListNode newNode = new CheckListNode(nType);
			newNode.data.setData(data);
			
			// addChildrenNode returns the node whose row the new row must follow. When that node
			// is the root, a null anchor is passed instead of the title view.
			CheckListNode nodeInsertAfter = node.addChildrenNode(newNode, false);
			if (nType == CheckListItem.NODETYPE_ITEM)
			{
				mBuilder.addItemAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());    	    	
			}
			else
			{
				mBuilder.addCategoryAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());
			}

		}
		
   	
    }
    /**
     * Creates one item node per task id returned by the checklist editor. A node is inserted only
     * when its checklist can be fetched from the database. The refresh flag on
     * ChecklistViewActivity is set for every id, whether or not the fetch succeeded.
     */
    private void onAddTaskCallback()
    {
    	if (mActiveView == null)
    	{
    		setActiveView(mBuilder.mRootNode.data);
    	}    
        CheckListNode node = (CheckListNode)mActiveView.getTag();
        //Items cannot hold children, so add to their parent
		if (node.getData().mType == CheckListItem.NODETYPE_ITEM)
		{
			node = (CheckListNode)node.parent;
		}
		for (Long taskId : CreateChecklistActivity.mTaskIdLst)
		{
			CheckListNode newNode = new CheckListNode(CheckListItem.NODETYPE_ITEM);
			newNode.getData().mItemId = taskId;
   			//We need to update the data
   			ChecklistData data = new ChecklistData();
   			data.mChecklistId = taskId;
   			if (this.mDbHelper.mDbaChecklist.fetchChecklist(data) == true)
   			{
   				newNode.getData().mTitle = data.mTitle;
   				// Storing the fetched ChecklistData as the tag lets a later delete remove that
   				// checklist from the database.
   				newNode.getData().mTag = data;
   				
   				CheckListNode nodeInsertAfter = node.addChildrenNode(newNode, false);
   				mBuilder.addItemAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());
   			}
   			ChecklistViewActivity.mNeedRefresh = true;
		}
		
   	
    }    
    /**
     * Adds a node straight from the quick-add bar without opening an editor, under the active node
     * or under its parent when that node is an item. A task is also written to the database at
     * once through addTaskItem.
     */
    public void onAddQuickItem(String strTitle, short nType)
    {
    	if (mActiveView == null)
    	{
    		setActiveView(mBuilder.mRootNode.data);
    	}                
        CheckListNode node = (CheckListNode)mActiveView.getTag();
        if (node.getData().mType == CheckListItem.NODETYPE_ITEM)
		{
			node = (CheckListNode)node.parent;
		}
        //Type 2 becomes a category, everything else an item
        int nItemType = (nType == AddBarChecklistViewTypeData.TYPE_CATEGORY) ? CheckListItem.NODETYPE_CATEGORY : CheckListItem.NODETYPE_ITEM;
        // Task entries become item nodes; only the category type yields a category node.
        CheckListNode newNode = new CheckListNode(nItemType);
        //Type 1 is a task
        if (nType == AddBarChecklistViewTypeData.TYPE_TASK)
        {
        	addTaskItem(newNode, strTitle);
        	ChecklistViewActivity.mNeedRefresh = true;
        }
        else
        {
        	//Normal check item
        	newNode.getData().mTitle = strTitle;
        }
        // The node must be in the tree before its view is built, because the builder needs its
        // nesting level and the row to insert after.
        CheckListNode nodeInsertAfter = node.addChildrenNode(newNode, false);
    	//For new view, (Be careful at this point because MyView will be set after add). 
        if (nType != AddBarChecklistViewTypeData.TYPE_CATEGORY)
        {
        	mBuilder.addItemAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());
        }
        else
        {
        	mBuilder.addCategoryAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());
        }            
    }
    /**
     * Creates a new task checklist in the database with the given title and stores the generated
     * id in the node's mItemId. A non-null mItemId is what editDetailItem and
     * onEditDetailItemCallback use to treat the node as a task.
     */
    private void addTaskItem(CheckListNode node, String strTitle)
    {
    	ChecklistData data = new ChecklistData();
		data.mTitle = strTitle;
		data.mType = 1;
		//copy the category id from the parent
        CheckListItem dtItem = mBuilder.mRootNode.getData();
		ChecklistData dtParent = (ChecklistData)dtItem.mTag;
		
		// Without root data, the task is created with no category or parent link.
		if (dtParent != null)
		{
			data.mCategoryId = dtParent.mCategoryId;
			data.mParentChecklistId = dtParent.mChecklistId;
		}
		data.mChecklistId = this.mDbHelper.mDbaChecklist.createChecklist(data);
		
		node.getData().mItemId = data.mChecklistId;
		node.getData().mTitle = data.mTitle;
		node.getData().mTag = data;
		
    }
    /**
     * Serializes the node and its subtree to XML in the static clipboard. The copy outlives this
     * handler and replaces any earlier copy.
     */
    private void copyItem(CheckListNode node)
    {
    	if (node != null)
    	{
    		CheckListSerializer serializer = new CheckListSerializer(this.mDbHelper, mParentActivity);
    		mClipBoardData = serializer.writeToClipboardXmlString(node);
    	}
    }
    /**
     * Parses the clipboard into a new subtree and appends it as the node's last child, then
     * rebuilds every view. It is reached only from Paste entries, which exist only while the
     * clipboard is non-empty.
     */
    private void pasteItem(CheckListNode node)
    {
		CheckListSerializer serializer = new CheckListSerializer(this.mDbHelper, mParentActivity);
		CheckListNode nodeCopy = serializer.readFromClipboardXmlString(mClipBoardData);
		node.addChild(nodeCopy);
		mBuilder.rebuildViews(true);		
    }
    private void editTitleItem(CheckListNode node)
    {
		// Opens the checklist editor for the checklist on screen, keyed by its id, with
		// CHECKLIST_EDIT as the request code.
		Intent intent = new Intent(mParentActivity, CreateChecklistActivity.class);
		intent.putExtra("_id", mBuilder.getChecklistData().mChecklistId);
   		mParentActivity.startActivityForResult(intent, CHECKLIST_EDIT);
    }
    private void onEditTitleCallback()
    {
    }
    /**
     * Opens the matching editor for the node. Plain items and categories go to the item editor in
     * edit mode with a copy of their data. Task items go to the checklist editor with their
     * checklist id. Nothing starts when no view is active, or for a task whose tag is missing.
     */
    private void editDetailItem(CheckListNode node)
    {
    	if (mActiveView != null)
    	{
    		if (node.getData().mItemId == null)
    		{
        		if (mEditData == null)
        		{
        			mEditData = new CheckListItem();
        		}
    	    	// The editor works on mEditData, not on the node itself. The node only changes
    	    	// when onEditDetailItemCallback copies the edited data back on RESULT_OK.
    	    	mEditData.setData(node.data);
    	    	mEditDataLst = new ArrayList<CheckListItem>();
    	    	
    			Intent intent = new Intent(mParentActivity, CreateChecklistItemActivity.class);
    			intent.putExtra("EditMode", true);
    	   		mParentActivity.startActivityForResult(intent, CHECKLIST_ITEM_EDIT);
    		}
    		else
    		{
    			//Task items are edited as checklists
    			ChecklistData chklstData = (ChecklistData)node.getData().mTag;
    			if (chklstData != null)
    			{
					Intent intent = new Intent(mParentActivity, CreateChecklistActivity.class);
					intent.putExtra("_id", chklstData.mChecklistId);
					intent.putExtra("Type", (short) 1);
			   		mParentActivity.startActivityForResult(intent, CHECKLIST_TASK_EDIT);      					
    			}
    		}
    	}
    }
    /**
     * Applies an edit result to the active node. Plain nodes take the edited mEditData, while
     * tasks reload their title and data from the database. The row is then redrawn as a category,
     * a plain item or a task. The root is skipped, and nothing happens when no view is active.
     */
    private void onEditDetailItemCallback()
    {
    	if (mActiveView == null)
    	{
    		return;
    	}
    	CheckListNode node = (CheckListNode)mActiveView.getTag();
    	if (node.data.mType != CheckListItem.NODETYPE_ROOT)
    	{
    		if (node.data.mItemId == null)
    		{
	    		node.data.setData(mEditData);
    		}
    		else
    		{
    			ChecklistData chklistData = new ChecklistData();
    			chklistData.mChecklistId = node.data.mItemId;
    			this.mDbHelper.mDbaChecklist.fetchChecklist(chklistData);
    			//update the data
    			node.data.mTitle = chklistData.mTitle;
    			node.data.mTag = chklistData;
    			// A task edit can change data shown on the checklist overview, so the refresh flag
    			// is raised.
    			ChecklistViewActivity.mNeedRefresh = true;
    		}
    		if (node.data.mType == CheckListItem.NODETYPE_CATEGORY)
    		{
                mBuilder.updateCategoryView(node);    			
    		}
    		else
    		{
    			//Task items have an item id
    			if (node.data.mItemId == null)
    			{
        			mBuilder.updateItemView(node);
    			}
    			else
    			{
    				mBuilder.setTaskDetail(node);
    			}
    		}

    	}
    }
    
    /**
     * Inserts a category with a fixed title as a sibling before or after the node without opening
     * an editor, and adds its row after the row that addNode returns.
     */
    private void addCategorySameLevel(CheckListNode node, boolean bIsBefore)
    {
        CheckListNode newNode = new CheckListNode(CheckListItem.NODETYPE_CATEGORY);
        newNode.getData().mTitle = "This is a category";
        CheckListNode nodeInsertAfter = node.addNode(newNode, bIsBefore);
    	mBuilder.addCategoryAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());

    }
    /**
     * Same as addCategorySameLevel, but for an item with a fixed title.
     */
    private void addItemSameLevel(CheckListNode node, boolean bIsBefore)
    {
        CheckListNode newNode = new CheckListNode(CheckListItem.NODETYPE_ITEM);
        newNode.getData().mTitle = "This is a item before/after";
        CheckListNode nodeInsertAfter = node.addNode(newNode, bIsBefore);
    	mBuilder.addItemAfterView((nodeInsertAfter.data.mType == CheckListItem.NODETYPE_ROOT ? null : nodeInsertAfter.data.mView), newNode, newNode.getNestedLevel());
    }
    /**
     * Asks for confirmation, warning that a category takes its whole subtree with it, then deletes
     * on OK.
     */
    private void deleteNode(final CheckListNode node)
	{
    	if (node != null)
    	{
    		//ask for confirmation before deletion
            AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
    	    dlgConfirm.setTitle(node.getData().mType == CheckListItem.NODETYPE_CATEGORY ? "Delete category" : "Delete item");
    	    if (node.getData().mType == CheckListItem.NODETYPE_CATEGORY)
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to delete the category? All categories and items under it will also be deleted.");
    	    }
    	    else
    	    {
    	        dlgConfirm.setMessage("Are you sure you want to delete the item?");
    	    }

    	    dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
    	    {
    	      public void onClick(DialogInterface dialog, int which) 
    	      {
    	    	  // The active view is cleared after the delete because its node is gone; later
    	    	  // callbacks fall back to the root.
    	    	  deleteNodeFromChecklist(node);
    	    	  //Reset the active view
    	    	  mActiveView = null;
    	      } 
    	    });
    	    
    	    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
    	    {
    	    	public void onClick(DialogInterface dialog, int which) 
    	    	{
    	    	}
    	    });
    	    dlgConfirm.show(); 
    	}
	}
    /**
     * Moves the node among its siblings in the tree, then rebuilds all rows so their order on
     * screen matches.
     */
    private void moveNode(CheckListNode node, boolean bIsUp, boolean bIsEnd)
    {
    	if (node != null) 
    	{
    		node.moveNode(bIsUp, bIsEnd);
    		mBuilder.rebuildViews(false);	        	
    	}        		
    }
    /**
     * The row views are removed while the node is still attached, and only then is the node
     * detached from its parent. Any node with a tag is treated as a task, so its checklist is also
     * deleted from the database.
     */
    private void deleteNodeFromChecklist(CheckListNode node)
    {
    	mBuilder.RemoveView(node);
    	//Task items also have their checklist removed from the database
    	if (node.data.mTag != null)
    	{
        	ChecklistData chklstData = (ChecklistData)node.data.mTag;
    		if (chklstData != null)
    		{
    			this.mDbHelper.mDbaChecklist.deleteChecklist(chklstData);
    		}
    		ChecklistViewActivity.mNeedRefresh = true;
    	}

		// The parent is captured before detaching, because its totals still need updating
		// afterwards.
		CheckListNode nodeParent = (CheckListNode)node.parent;
        //now we can remove it
        if (node.parent != null) 
        {
        	node.parent.children.remove(node);
        }
        
    	//update total item and total checked item
        nodeParent.updateParentTotalAfterDelete();
     	mBuilder.getChecklistData().mTotalCheckedItem = mBuilder.mRootNode.getTotalCheckedItem(false);
    	mBuilder.getChecklistData().mTotalItem = mBuilder.mRootNode.getTotalCheckableItem(false);
    	mBuilder.mTotalButtonData.setButtonState();     	
    }
    /**
     * Asks for confirmation before removing every checked item in the checklist.
     */
    private void deleteCheckedNode()
    {
    	//ask for confirmation before deletion
        AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
	    dlgConfirm.setTitle("Delete checked item(s)");
	    dlgConfirm.setMessage("This will permanently delete all the checked items from the checklist. Are you sure you want to continue?");

	    dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
	    {
	      public void onClick(DialogInterface dialog, int which) 
	      {
	    	  deleteCheckedNodeFromChecklist();   	        
	      } 
	    });
	    
	    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int which) 
	    	{
	    	}
	    });
	    dlgConfirm.show();
    }
    private void deleteCheckedNodeFromChecklist()
    {
    	// Checked nodes are removed from the whole tree starting at the root, and then every view
    	// is rebuilt.
    	mBuilder.mRootNode.deleteCheckedNode();
    	mBuilder.rebuildViews(true);    	
    }
    private void demoteCategoryToItem(CheckListNode node)
    {
    	// The node's type changes in the tree and all views are rebuilt, so the row is redrawn
    	// with the layout for its new type.
    	node.demoteNodeToItem();
    	mBuilder.rebuildViews(true);	
    }
    private void promoteItemToCategory(CheckListNode node)
    {
    	node.promoteNodeToCategory();
    	mBuilder.rebuildViews(true);	
    }
    /**
     * Collects the possible target parents and shows them in a dialog; the choice goes to
     * moveToNode. The root is offered only when the node is not already at the top level. If no
     * targets are found, no dialog appears.
     */
    private void moveToCategory(final CheckListNode node)
    {

    	List<CheckListNode> catNodeList = new ArrayList<CheckListNode>();
    	//if the parent is not the title node, the top level is offered as a target too
    	if (node.parent.data.mType != CheckListItem.NODETYPE_ROOT)
    	{
    		catNodeList.add(mBuilder.mRootNode);
    	}
    	mBuilder.mRootNode.getAllCategoryNode(catNodeList, node);
    	if (catNodeList.size() != 0)
    	{
		    ChecklistCategoryOptionsDlg dialog = new ChecklistCategoryOptionsDlg(this.mParentActivity, catNodeList.toArray(), new OnCategoryOptionSelectedListener());
		    dialog.show();
    	}
    }
    /**
     * Moves the active node, not an argument, under nodeDes as its last child. It detaches the
     * node from the old parent before adding it, so it is never in two child lists, and then
     * rebuilds every view.
     */
    private void moveToNode(CheckListNode nodeDes)
    {
    	if (this.mActiveView != null)
    	{
	        //First get the active data
	        CheckListNode node = (CheckListNode)mActiveView.getTag();
	        if (node != null)
	        {
	        	if (node.parent != null) 
	            {
	                node.parent.children.remove(node);
	            }
	        	//Add to the new parent
	            nodeDes.children.add(node);
	            node.parent = nodeDes;
	            mBuilder.rebuildViews(true);
	        }
    	}
    }
    /**
     * Runs a query over the checklist. The screen first leaves edit mode if needed, then switches
     * to search mode, updates the mode icon, marks matches through searchNode and expands the
     * whole tree so that matches inside collapsed categories can be seen.
     */
    public void performSearch(final String strQuery)
    {
    	//Cannot perform search in edit mode
    	if (mEditMode)
    	{
    		setEditMode();
    	}
		mBuilder.mRootNode.getData().mShowMode = SHOW_SEARCH;
		ImageView imgMode = (ImageView)mBuilder.mRootNode.getData().mView.findViewById(R.id.checklistdetail_imageview_editmode);
  		mBuilder.setShowMode(SHOW_SEARCH, imgMode);
  		//perform the search with the node
  		mBuilder.mRootNode.searchNode(strQuery);
  		//Expand all nodes to show the results
  		mBuilder.mRootNode.expandNode(true, SHOW_SEARCH, true);
    }
    /**
     * Sets the active view and its node's flag without clearing any previous node or drawing a
     * marker. Callers use it only when nothing is active.
     */
    private void setActiveView(CheckListItem item)
    {
    	mActiveView = item.mView;
    	item.mIsActiveView = true;
    }
	/**
	 * Receives the target chosen in the move-to-category dialog.
	 */
	private class OnCategoryOptionSelectedListener implements OptionsDlg.OptionSelectedListener
    {
		public void onOptionSelected(Object obj)
		{
			moveToNode((CheckListNode)obj);
		}       
    }
	/**
	 * Receives the choice from the add-category dialog. The target node comes from the dialog's
	 * static mNode rather than from this listener.
	 */
	private class OnAddCategoryOptionSelectedListener implements OptionsDlg.OptionSelectedListener
    {
		public void onOptionSelected(Object obj)
		{
			AddCategoryOptionsDlg.AddCategoryOptionData option = (AddCategoryOptionsDlg.AddCategoryOptionData)obj;
			
			//Ways to add categories: 0 adds manually, 2 imports
			if (option.mOption == AddCategoryOptionsDlg.ADDCATEGORY_MANUAL)
			{
				addCategoryManually(AddCategoryOptionsDlg.mNode, "");
			}
			else if (option.mOption == AddCategoryOptionsDlg.ADDCATEGORY_PACKLIST)
			{
				importPacklistCategory(AddCategoryOptionsDlg.mNode);		
			}
			
		}       
    }
	/**
	 * Loads the chosen template's details, then adds the parsed category tree as a child of the
	 * active node, or of its parent when that is an item, and rebuilds all views.
	 */
	private class OnImportCategoryOptionSelectedListener implements OptionsDlg.OptionSelectedListener
    {
		public void onOptionSelected(Object obj)
		{
			//Do the import
	    	if (mActiveView != null)
	    	{
	    		//First get the data
	    		TemplateData data = (TemplateData)obj;
	            CheckListSerializer serializer = new CheckListSerializer(mDbHelper, mParentActivity);	    		
	            
	    		//Make sure the data are updated with the template details
	    		TemplateDataManager.getTemplateDetailData(data, mDbHelper, mParentActivity);
    			CheckListNode node = serializer.readFromCategoryXmlString(data.mXmlData, data);    	        	
    			// The imported subtree goes under the active node, which may differ from the node
    			// the add-category command started from.
    			CheckListNode nodeParent = (CheckListNode)mActiveView.getTag();
    	        //Items cannot hold children, so add to their parent
    			if (nodeParent.getData().mType == CheckListItem.NODETYPE_ITEM)
    			{
    				nodeParent = (CheckListNode)nodeParent.parent;
    			}
				//Lets first create the correct parent link
				nodeParent.addChild(node);         	     

    			mBuilder.rebuildViews(true);	    		
	    	}
		}       
    }   
	

}
