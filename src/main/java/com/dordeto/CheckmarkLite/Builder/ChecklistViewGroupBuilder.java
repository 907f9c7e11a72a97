/*
 * Builds and maintains the dashboard screen that lists checklists and tasks, grouped by the
 * current sort option and narrowed by a selected category, an optional parent checklist id and an
 * optional search string. loadData fills mChecklistDataMgr from the database. buildViews (first
 * build) or refreshChecklistView (later rebuilds) then sorts that data into group entries and lays
 * out one row view per item. Row views are cached in mIdToViewMap by checklist id and moved into
 * the new layout on each rebuild, while each group's view is cached on its group entry. Operations
 * that change data (add, update, remove, delete, finish) write to the database or the data manager
 * first and then call refreshChecklistView to regroup. The view fields used by these paths are
 * looked up in getLayoutViewInformation, so it has to run before any build or refresh.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.ButtonData.AddBarDashBoardTypeData;
import com.dordeto.CheckmarkLite.ButtonData.BaseButtonData;
import com.dordeto.CheckmarkLite.ButtonData.CheckButtonTaskData;
import com.dordeto.CheckmarkLite.ButtonData.GroupExpandCollapseData;
import com.dordeto.CheckmarkLite.ButtonData.StatusButtonData;
import com.dordeto.CheckmarkLite.ButtonData.TotalButtonData;
import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistGroupData;
import com.dordeto.CheckmarkLite.Data.GroupExpandStateManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.GTasks.TasksManager;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.ViewHandler.BaseViewMenuHandler;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistViewGroupMenuHandler;

import java.util.List;

/**
 * Relies on the base builder for mParentActivity, mDbHelper, mInflater and mLayoutView; the base
 * constructor receives false as its third argument.
 */
public class ChecklistViewGroupBuilder extends BaseChecklistViewBuilder{
	
	/**
	 * Category whose items are shown. It starts at the saved default category. Ids of 0 or less
	 * are treated as special categories: rows then show their own category name, and the quick add
	 * bar files new items under the first visible category. CATEGORY_DELETED and CATEGORY_FINISHED
	 * also switch on the delete bar.
	 */
	public int mSelectedCategoryId = 0;

	/**
	 * Container for the category rows inside the scrollable chooser popup; emptied and refilled by
	 * buildCategoryList.
	 */
	ViewGroup mLayoutCategory = null;
    ViewGroup mLayoutCategoryChooser = null;
    /**
     * Popup listing categories. It is shown in place of mLayoutView, so at most one of the two is
     * visible after a chooser or category tap.
     */
    View mCategoryListView = null;
    /**
     * Button visible only while a checklist id or a search string narrows the list; tapping it
     * drops both filters and reloads.
     */
    View mFullView = null;
    TextView mCategoryTitle = null;
    ImageView mCategoryIcon = null;
    ImageView mSortIcon = null;
    /**
     * Quick add bar; its visibility also depends on the saved mShowDashboardQuickAddBar setting.
     */
    ViewGroup mLayoutQuickAddBar = null;
    /**
     * Bar with the delete-all, delete-week and delete-month icons; setCategoryView decides which
     * of them show.
     */
    ViewGroup mLayoutDelete = null;

    
	/**
	 * Holds the item map, the category-to-count map, the group list used for layout and the
	 * id-to-row-view cache that this builder reads and updates.
	 */
	public ChecklistDataManager mChecklistDataMgr = new ChecklistDataManager();
	/**
	 * Remembers whether each group is expanded, keyed by sort type and group type; it is read
	 * once, when a group header is first built.
	 */
	public GroupExpandStateManager mGroupExpandStateMgr = new GroupExpandStateManager();
	
	/**
	 * Menu handler for the sort, category and item context menus, and for delete and create
	 * requests started from this screen.
	 */
	private ChecklistViewGroupMenuHandler mMenuHandler;
	
	/**
	 * Parent checklist filter, or null for no filter; passed with the search string to
	 * getDataFromDatabase.
	 */
	Long mChecklistId = null;
	/**
	 * Current search text, or null when no search is active.
	 */
	String mSearchSring = null;
	
	/**
	 * Created only when AppInfo.ANDROID_VERSION parses to 7 or more; otherwise it stays null.
	 */
	public TasksManager mTasksMgr;
	/**
	 * Stores the checklist filter and starts on the default category from settings; it loads no
	 * data and builds no views.
	 */
	public ChecklistViewGroupBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper, Long lChecklistId)
	{
		super(parentActivity, dbHelper, false);
		mMenuHandler = new ChecklistViewGroupMenuHandler(this, parentActivity, dbHelper);
		mSelectedCategoryId = SettingsDataManager.getInstance().mSettingsData.mDefaultCategory;
		mChecklistId = lChecklistId;
		// Integer.parseInt throws NumberFormatException if the version string is not a plain
		// integer.
		if(Integer.parseInt(AppInfo.ANDROID_VERSION) >= 7)
		{
			// Tasks manager - Sync with Google Tasks
			mTasksMgr = new TasksManager(parentActivity, mChecklistDataMgr, this);
		}
	}
	
	// Getters
	@Override
	public BaseViewMenuHandler getMenuHandler()
	{
		// Returns the same ChecklistViewGroupMenuHandler that this builder uses for its own menus.
		return mMenuHandler;
	}

	@Override
	protected void loadData()
	{
		// Runs the base class load first, then refills the checklist manager using the current
		// filter and search string.
		super.loadData();
		mChecklistDataMgr.getDataFromDatabase(mDbHelper, mChecklistId, mSearchSring);	
	}

	// UI 
	@Override
	public View getLayoutViewInformation() 
	{
		// Assigns mInflater here; buildCategoryList, buildGroupHeader and createView all inflate
		// through it later.
		mInflater = mParentActivity.getLayoutInflater();
        View vwMain = mInflater.inflate(R.layout.dashboard_view, null);
		mLayoutView = (LinearLayout) vwMain.findViewById(R.id.checklist_view_linearlayout);
		
		mLayoutQuickAddBar = (ViewGroup)vwMain.findViewById(R.id.dashboard_layout_quickaddbar);
		// Initial visibility of the quick add bar comes from the saved setting.
		mLayoutQuickAddBar.setVisibility(SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar ? View.VISIBLE : View.GONE);
		View vwHeader =  vwMain.findViewById(R.id.checklist_category_header);
		vwHeader.setOnClickListener(new OnClickListener() 
        {		
			@Override
			public void onClick(View v) 
			{
				// Tapping the header flips the setting, saves it, then applies it, so the choice
				// is kept after the screen is closed.
				SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar = !SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar;
				SettingsDataManager.getInstance().saveDataToDatabase();
				mLayoutQuickAddBar.setVisibility(SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar ? View.VISIBLE : View.GONE);
			}
		});
		
		
        
        // Category 
	    mLayoutCategoryChooser = (ViewGroup)vwMain.findViewById(R.id.checklist_layout_choosecategory);
	    mCategoryListView =  vwMain.findViewById(R.id.dashboard_scrollview_category);
	    mLayoutCategory = (ViewGroup)mCategoryListView.findViewById(R.id.dashboard_layout_category);
		mCategoryListView.setVisibility(View.GONE);
	    // The chooser keeps a reference to the popup in its tag, so its click handler reaches the
	    // popup through v.getTag().
	    mLayoutCategoryChooser.setTag(mCategoryListView);
	    mCategoryTitle = (TextView)mLayoutCategoryChooser.findViewById(R.id.checklist_textview_category);
	    mCategoryIcon = (ImageView)vwMain.findViewById(R.id.checklist_imageview_category);
	    mLayoutCategoryChooser.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				// Only build the list when poping open the list 
				buildCategoryList();

				View v1 = (View)v.getTag();
                mLayoutView.setVisibility( v1.isShown() ? View.VISIBLE : View.GONE);
                mLayoutQuickAddBar.setVisibility( v1.isShown() && SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar ? View.VISIBLE : View.GONE);
                v1.setVisibility( v1.isShown() ? View.GONE : View.VISIBLE);
				// Raises the popup above its siblings so it draws over the list area.
				v1.bringToFront();
				
			}
		});
	    
	    // Delete all layout
	    buildDeleteControls(vwMain);
		
	    // QuickAddBar controls
        buildAddBarControls(mLayoutQuickAddBar);
		
        // Sort  
        View layoutSort =  vwMain.findViewById(R.id.checklist_category_layout_sort);
        mSortIcon = (ImageView)layoutSort.findViewById(R.id.checklist_imageview_sort);
        // The sort layout gets a context menu (long press), and tapping the icon opens the same
        // menu through InvokeSortMenu.
        mMenuHandler.RegisterSortContextMenu(layoutSort);
        mSortIcon.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				mMenuHandler.InvokeSortMenu();
			}
		});
        
        
        // Full view 
        mFullView =  vwMain.findViewById(R.id.dashboard_imageview_fullview);
        // Same visibility rule as performSearch and refreshChecklistView: the button is hidden
        // only when both filters are null.
        mFullView.setVisibility(mChecklistId == null && mSearchSring == null? View.GONE : View.VISIBLE);
        mFullView.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				switchToFullViewMode();
			}
		});
        
        return vwMain;
	}
	
	// Build the delete all controls 
	private void buildDeleteControls(View vwMain) 
	{
        // Each delete listener checks mSelectedCategoryId at the moment of the tap, not when it is
        // built, so one set of listeners serves whichever category is selected later. In any
        // category other than deleted or finished, the taps do nothing.
        mLayoutDelete = (ViewGroup)vwMain.findViewById(R.id.dashboard_layout_delete);
	    View imgDelete = mLayoutDelete.findViewById(R.id.dashboard_imageview_deleteall);
        imgDelete.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_DELETED) // empty trash
				{
					// In the deleted category, delete-all empties the recycle bin. In the finished
					// category, it passes 0 to DeleteFinishedItems.
					mMenuHandler.emptyRecycleBin();
				}
				else if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED) // delete all finished items
				{
					mMenuHandler.DeleteFinishedItems(0);
				}
			}
		});
		
	    imgDelete = mLayoutDelete.findViewById(R.id.dashboard_imageview_deleteweek);
        imgDelete.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED) //delete based on week
				{
					// The week and month icons act only in the finished category and pass 2 and 3
					// respectively to DeleteFinishedItems.
					mMenuHandler.DeleteFinishedItems(2);
				}
			}
		});
        
        imgDelete = mLayoutDelete.findViewById(R.id.dashboard_imageview_deletemonth);
        imgDelete.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED) //delete based on month
				{
					mMenuHandler.DeleteFinishedItems(3);
				}
			}
		});
	}

	// Build controls for indicator and title
	private void buildAddBarControls(View vwParent)
	{
		// One AddBarDashBoardTypeData is shared as the tag of both the type icon and the add icon.
		// The type chosen through the first icon is therefore what the second icon reads.
		ImageView imgType = (ImageView)vwParent.findViewById(R.id.addbar_imageview_type);
		EditText edtTitle = (EditText)vwParent.findViewById(R.id.addbar_edittext_title);
		AddBarDashBoardTypeData data = new AddBarDashBoardTypeData(imgType, edtTitle);
		// Sets the bar's icon and title controls to their starting state before any tap.
		data.setControls();
		imgType.setTag(data);
		imgType.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AddBarDashBoardTypeData data = (AddBarDashBoardTypeData)v.getTag();
				data.onClick();
			}
		});
		
		ImageView imgAdd = (ImageView)vwParent.findViewById(R.id.addbar_imageview_add);
		imgAdd.setTag(data);
		imgAdd.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AddBarDashBoardTypeData data = (AddBarDashBoardTypeData)v.getTag();
				String strTitle = data.mTitleTxt.getText().toString();
				// Nothing is created when the title field is empty.
				if(!strTitle.equals(""))
				{
					// Create ChecklistData
					ChecklistData checklistData = new ChecklistData();
					checklistData.mType = data.mType;
					// For special categories (id 0 or less), the new item goes into the first
					// visible category. This needs at least one visible category, since get(0) on
					// an empty list throws.
					checklistData.mCategoryId = mSelectedCategoryId <= 0 ? ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList().get(0) : mSelectedCategoryId;
					checklistData.mTitle = strTitle;
					// The id returned by the database insert becomes the map key and the item's
					// id.
					checklistData.mChecklistId = CheckmarkActivity.mDbHelper.mDbaChecklist.createChecklist(checklistData);
					// Add to checklistMap
					mChecklistDataMgr.mChecklistDataMap.put(checklistData.mChecklistId, checklistData);
					refreshChecklistView(false, true);
					
					//clear the entry box
					data.mTitleTxt.getText().clear();
					
				}
			}
		});
		
		// Long press hands the trimmed title to the menu handler's createChecklist instead of
		// inserting directly. A type value of 0 is passed on as the boolean first argument.
		imgAdd.setOnLongClickListener(new OnLongClickListener()
        {
                @Override
                public boolean onLongClick(View v)
                {
                	AddBarDashBoardTypeData data = (AddBarDashBoardTypeData)v.getTag();
                	String strTitle = data.mTitleTxt.getText().toString().trim();
                	
                	// Type 0 is a checklist
                	mMenuHandler.createChecklist(data.mType.shortValue() == 0, 
                			                      1, strTitle);
                	
                    // Returning true consumes the long press, so the short-click handler does not
                    // also add the item.
                    return true;
                }
        });
	}
	
	
    /**
     * Stores the query, reloads with it and the current checklist filter, then refreshes with
     * bReloadData false. Passing true would null both filters and undo the search. A null query
     * clears the search.
     */
    public void performSearch(String strQuery)
    {
    	mSearchSring = strQuery;
    	// Re-load data 
    	loadData();
    	
    	// Show/Hide full view button 
    	mFullView.setVisibility(mChecklistId == null && mSearchSring == null? View.GONE : View.VISIBLE);
    	
    	// Refresh
    	refreshChecklistView(false, false);
    }
    
    // Full view mode: no search string and no checklist filter
    public boolean isFullViewMode()
    {
    	// True only when neither a search string nor a checklist id narrows the data.
    	return mSearchSring == null && mChecklistId == null;
    }
    
    public void switchToFullViewMode()
    {
    	// bReloadData true makes refreshChecklistView clear both filters and reload everything
    	// from the database.
    	refreshChecklistView(true, true);
    }

    // Create view to show categories
	private void buildCategoryList()
	{
		// Clears and refills the popup in the order of mOrderedCategoryIdList. A category is
		// listed only if it has an entry in mCategoryToChecklistMap and is visible, so categories
		// without items are left out.
		mLayoutCategory.removeAllViews();
		
		 // Insert into layout
		 for (Integer nCategoryId : ChecklistCategoryDataManager.getInstance().mOrderedCategoryIdList)
		 {
			 // Make sure this category has checklist/tasks; and it is visible 
			 if ( mChecklistDataMgr.mCategoryToChecklistMap.containsKey(nCategoryId) && 
				  ChecklistCategoryDataManager.getInstance().isVisible(nCategoryId))
			 {
				// Build the view
				View vwItem = mInflater.inflate(R.layout.category_list_item, null);
								 
				// Add tag to select
				View layout =  vwItem.findViewById(R.id.categorylist_layout_category);
				// The row layout's tag carries the category id that the click handler reads back.
				layout.setTag(nCategoryId);

                // Icon 
	            ImageView vwIcon = (ImageView) vwItem.findViewById(R.id.categorylist_imageview_category);
	            vwIcon.setImageResource(ChecklistCategoryDataManager.getInstance().getCategoryImageResId(nCategoryId));
				
	             // Background (Default is unpressed
	             if(nCategoryId <= 0)
	             {
		             // Categories with ids of 0 or less get the default background image instead
		             // of the layout's own.
		             ImageView vwbg = (ImageView) vwItem.findViewById(R.id.categorylist_imageview_background);
				     vwbg.setImageResource(R.drawable.img_category_bg_default);
	             }

	             vwIcon.setImageResource(ChecklistCategoryDataManager.getInstance().getCategoryImageResId(nCategoryId));
				 
				 // Text 
				 TextView vwText = (TextView) vwItem.findViewById(R.id.categorylist_textview_category);
				 // The row label is the category name from ChecklistCategoryDataManager.
				 vwText.setText(ChecklistCategoryDataManager.getInstance().getCategoryName(nCategoryId));
				 
				 // Checklist count 
				 Integer nChecklistCount = mChecklistDataMgr.mCategoryToChecklistMap.get(nCategoryId).mChecklistCount;
				 TextView txtCount = (TextView) vwItem.findViewById(R.id.categorylist_textview_checklistcount);
				 ImageView imgCount = (ImageView) vwItem.findViewById(R.id.categorylist_imageview_checklistcount);
				 txtCount.setVisibility(nChecklistCount != 0 ? View.VISIBLE : View.GONE);
				 imgCount.setVisibility( nChecklistCount != 0 ? View.VISIBLE : View.GONE);
				 txtCount.setText(nChecklistCount.toString());
				 
				 // Task cont
				 Integer nTaskCount = mChecklistDataMgr.mCategoryToChecklistMap.get(nCategoryId).mTaskCount;
				 TextView txtCount1 = (TextView) vwItem.findViewById(R.id.categorylist_textview_taskcount);
				 ImageView imgCount1 = (ImageView) vwItem.findViewById(R.id.categorylist_imageview_taskcount);
				 txtCount1.setVisibility(nTaskCount != 0 ? View.VISIBLE : View.GONE);
				 imgCount1.setVisibility( nTaskCount != 0 ? View.VISIBLE : View.GONE);
				 txtCount1.setText(nTaskCount.toString());
			
				 // Add to layout
				 mLayoutCategory.addView(vwItem);
				 
				 
				 // Tapping a category rebuilds the list, switches category only if the id differs,
				 // then closes the popup and shows the list again. Tapping the current category
				 // just closes the popup.
				 layout.setOnClickListener(new OnClickListener() 
				 {
					@Override
					public void onClick(View v) 
					{
						buildCategoryList();

						// The tag is unboxed, so this compares category ids by value.
						if(mSelectedCategoryId != (Integer)v.getTag())
						{
							mSelectedCategoryId = (Integer)v.getTag();
							// Updates the header and delete bar first, then regroups with the
							// category map reset for the new category.
							setCategoryView();
							refreshChecklistView(false, true);
						}
						mCategoryListView.setVisibility(View.GONE);
						mLayoutView.setVisibility(View.VISIBLE);
						mLayoutQuickAddBar.setVisibility(SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar ? View.VISIBLE : View.GONE);
					}
				});
			 }
		}
	}
	 
	/**
	 * Sets the header's title and icon, and the category context menu, from mSelectedCategoryId.
	 * Then it picks the delete controls: the deleted category shows only delete-all, the finished
	 * category shows all three, and any other category hides the whole bar.
	 */
	private void setCategoryView()
	{
		// Title 
		mCategoryTitle.setText(ChecklistCategoryDataManager.getInstance().getCategoryName(mSelectedCategoryId));
		mCategoryIcon.setImageResource(ChecklistCategoryDataManager.getInstance().getCategoryIconResId(mSelectedCategoryId));
		
		// Register context menu depending on category
		mMenuHandler.RegisterCategoryContextMenu(mCategoryIcon, mSelectedCategoryId);
		
		// Recycle bin
		if ( mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_DELETED)
		{
			mLayoutDelete.setVisibility(View.VISIBLE);
			View imgDeleteWeek = mLayoutDelete.findViewById(R.id.dashboard_imageview_deleteweek);
	        imgDeleteWeek.setVisibility(View.GONE);
	        View imgDeleteMonth = mLayoutDelete.findViewById(R.id.dashboard_imageview_deletemonth);
	        imgDeleteMonth.setVisibility(View.GONE);
		}
		// Finished items 
        else if ( mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED)
        {
        	mLayoutDelete.setVisibility(View.VISIBLE);
        	View imgDeleteWeek = mLayoutDelete.findViewById(R.id.dashboard_imageview_deleteweek);
	        imgDeleteWeek.setVisibility(View.VISIBLE);
	        View imgDeleteMonth = mLayoutDelete.findViewById(R.id.dashboard_imageview_deletemonth);
	        imgDeleteMonth.setVisibility(View.VISIBLE);
        }
		// Other 
        else
        {
        	mLayoutDelete.setVisibility(View.GONE);
        }
	}

	// Refresh 
	public void refreshChecklistView(boolean bReloadData, boolean bResetCategoryMap)
	{
		// Three modes. With bReloadData true, both filters are cleared and everything is reloaded
		// from the database, and bResetCategoryMap is not checked. With (false, true), the
		// category map is rebuilt from memory after an in-memory change. With (false, false), the
		// existing data is only re-sorted and laid out again.
		if(bReloadData)
		{
			mChecklistId = null;
			mSearchSring = null;
			// Load data
	        loadData();
	        mFullView.setVisibility(mChecklistId == null && mSearchSring == null? View.GONE : View.VISIBLE);
		}
		else if(bResetCategoryMap)
		{
		    // Re-build the category to checklist map
		    mChecklistDataMgr.refreshCategoryToChecklistMap();
		}
		
		// Regroups the data for the current sort option and category into mGroupData, which the
		// loop below lays out.
		mChecklistDataMgr.sortGroupData(SettingsDataManager.getInstance().mSettingsData.mSortOptions, 
				                       mSelectedCategoryId);
		
		// Remove all the view group before re-construct them
	    mLayoutView.removeAllViews();
		
	    for(ChecklistGroupData displayData : mChecklistDataMgr.mGroupData)
		{
			buildGroupView(displayData);
		}
		
	}
	
    // Sort
	public void sortChecklistView(short nSortType)
	{
		// Save the new sort option
		SettingsDataManager.getInstance().mSettingsData.mSortOptions = nSortType;
		SettingsDataManager.getInstance().saveDataToDatabase();
		
		// Set UI
		switch(SettingsDataManager.getInstance().mSettingsData.mSortOptions)
		{
		    case ChecklistDataManager.SORTTYPE_DUEDATE:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_duedate);
		    	break;
		    case ChecklistDataManager.SORTTYPE_PRIORITY:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_priority);
		    	break;
		    case ChecklistDataManager.SORTTYPE_TITLE:
		    case ChecklistDataManager.SORTTYPE_TITLENOHEADING:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_letter);
		    	break;
		    case ChecklistDataManager.SORTTYPE_CATEGORY:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_category);
		    	break;
		}
		refreshChecklistView(false, false);
	}
	
	
	// Delete 
	public void deleteChecklistView(View vw)
	{
		// Removes the row's parent from its own container, so vw must sit two levels below that
		// container. Afterwards only the data is reloaded; no views are rebuilt here.
		ViewGroup vwParent = (ViewGroup)vw.getParent();
		ViewGroup vwLayout = (ViewGroup)vwParent.getParent();
		vwLayout.removeView(vwParent);
		
	    loadData();
	}
	
	// Update
	public void updateChecklistData(ChecklistData data)
	{
		// Replaces the stored item, then removes its cached row so getView builds a fresh row from
		// the new data during the refresh.
		mChecklistDataMgr.mChecklistDataMap.put(data.mChecklistId, data);
		
		//Remove the old key and re-map it 
		mChecklistDataMgr.mIdToViewMap.remove(Long.valueOf(data.mChecklistId));
		
		refreshChecklistView(false, true); // reset category map, and build the view 
	}
	
	/**
	 * First-build path: sets the header for the current category, sorts through sortData (which
	 * also sets the sort icon), then appends one view per group. Unlike refreshChecklistView, it
	 * does not empty mLayoutView first.
	 */
	@Override
	protected void buildViews() 
	{
		// Category title 
		setCategoryView();
		
		// Sort  
		sortData();
		
		for(ChecklistGroupData displayData : mChecklistDataMgr.mGroupData)
		{
			buildGroupView(displayData);
		}
	}

	// Sort as the user specified 
	private void sortData()
	{
		// Picks the manager's sort method and the matching icon. Under the due-date option, the
		// finished category is sorted by finish date instead, since its items are completed. An
		// unknown option sorts nothing and leaves the icon unchanged.
		switch(SettingsDataManager.getInstance().mSettingsData.mSortOptions)
		{
		    case ChecklistDataManager.SORTTYPE_DUEDATE:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_duedate);
		    	if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED) // special handling for the finished category
		    	{
		    	    mChecklistDataMgr.sortDataByFinishedDate(mSelectedCategoryId);
		    	}
		    	else
		    	{
			        mChecklistDataMgr.sortDataByDueDate(mSelectedCategoryId);
		    	}
		    	break;
	
		    case ChecklistDataManager.SORTTYPE_PRIORITY:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_priority);
		        mChecklistDataMgr.sortDataByPriority(mSelectedCategoryId);
		    	break;
		    case ChecklistDataManager.SORTTYPE_TITLE:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_letter);
		        mChecklistDataMgr.sortDataByTitle(mSelectedCategoryId);
		    	break;
		    case ChecklistDataManager.SORTTYPE_TITLENOHEADING:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_letter);
		        mChecklistDataMgr.sortDataByTitleNoHeading(mSelectedCategoryId);
		    	break;
		    case ChecklistDataManager.SORTTYPE_CATEGORY:
		    	mSortIcon.setImageResource(R.drawable.btn_sort_category);
		        mChecklistDataMgr.sortDataByCategory(mSelectedCategoryId);
		    	break;
		}
	}
	
	/**
	 * A group header view is inflated once and kept on grpData.mView, then reused on later
	 * rebuilds. Its item rows are removed and added again each time, tasks list first and then
	 * checklist list, so the current sort order applies.
	 */
	private void buildGroupView(ChecklistGroupData grpData)
	{
		// If this is the first time to build this group view --> create it 
		if(grpData.mView == null)
		{
			// Group View 
			grpData.mView = buildGroupHeader(grpData);
		}
		
		// Insert into layout
		if(grpData.mView != null)
		{
			mLayoutView.addView(grpData.mView);
	
			// Checklist View 
			LinearLayout listView = (LinearLayout)grpData.mView.findViewById(R.id.checklist_listview);

			if(listView != null)
			{
				// Remove all first as the sort might have changed 
		    	listView.removeAllViews();
		    	
		    	// Counts only rows that getView actually returned. An mType of 1 counts as a task
		    	// and anything else as a checklist. Example: task list items of types 1 and 1,
		    	// plus three checklist items of which one has a deleted parent, give 2 tasks and 2
		    	// checklists.
		    	int nTotalTaskCount = 0;
		    	int nTotalChecklistCount = 0;
				View lastViewItem;
		    	
		    	// Tasks first
				for(ChecklistData chklstData : grpData.mlstTaskData)
		    	{
					// Get the view 
					lastViewItem = getView(chklstData);
					
	        		if(lastViewItem != null)
	        		{
	        			listView.addView(lastViewItem);
		
	        			if(chklstData.mType == 1) // Task
			    		{
			    			nTotalTaskCount ++ ;
			    		}
			    		else
			    		{
			    			nTotalChecklistCount ++ ;
			    		}
	        		}
		    	}
		    	
				for(ChecklistData chklstData : grpData.mlstChecklistData)
		    	{
					// Get the view 
					lastViewItem = getView(chklstData);
					
	        		if(lastViewItem != null)
	        		{
	        			listView.addView(lastViewItem);
		
	        			if(chklstData.mType == 1) // Task
			    		{
			    			nTotalTaskCount ++ ;
			    		}
			    		else
			    		{
			    			nTotalChecklistCount ++ ;
			    		}
	        		}
		    	}
				
		    	// Update the group counts 
				View headerView = grpData.mView.findViewById(R.id.checklist_group_header);
				if(headerView != null)
				{
					// The header hides itself when both counts are zero.
					updateGroupHeaderCount(headerView, nTotalTaskCount, nTotalChecklistCount);
				}
			}
		}
	}
	
	/**
	 * Returns null for an item whose parent is in the map and marked deleted. If the parent is not
	 * found in the map, the item is still shown.
	 */
	private View getView(ChecklistData data)
	{
		View chklstDataView = null;

		// Child checklist should not be displayed if parent is in trash bin
  		if(data.mParentChecklistId != null)
		{
    		ChecklistData chklistData = mChecklistDataMgr.mChecklistDataMap.get(data.mParentChecklistId);
    		if(chklistData != null && chklistData.mIsDeleted)
    		{
    			return null;
    		}
		}
		
		//Check if we have the view already
		if(mChecklistDataMgr.mIdToViewMap.containsKey(data.mChecklistId))
		{
			// Use the existing view created for this item.
			chklstDataView = mChecklistDataMgr.mIdToViewMap.get(data.mChecklistId);
			// A cached row may still be attached to its old list. It is detached first because an
			// Android view can have only one parent, and addView throws otherwise.
			ViewGroup vwParent = (ViewGroup)chklstDataView.getParent();
			if(vwParent != null)
			{
				vwParent.removeView(chklstDataView);
			}
		}
		else
		{
			chklstDataView = createView(data);
			if(chklstDataView != null)
			{
				// Set id and add to map 
				chklstDataView.setId((int)data.mChecklistId);
				mChecklistDataMgr.mIdToViewMap.put(data.mChecklistId, chklstDataView);
			}
		}
		
		if(chklstDataView != null)
		{
			// Adjust status based on active view option
			showActiveStatus(chklstDataView, !ChecklistCategoryDataManager.getInstance().showActiveView(mSelectedCategoryId));
		}
		
		return chklstDataView;
	}
	
    // Create the group view header 
	private View buildGroupHeader(ChecklistGroupData data)
	{
		// Create view
		View grpView = mInflater.inflate(R.layout.checklist_groupview, null);
		
		// Header
		View headerView = grpView.findViewById(R.id.checklist_group_header);
		headerView.setBackgroundResource(data.getBackgroundResource());
		
		// Group name 
		TextView txtGrpName = (TextView)grpView.findViewById(R.id.checklist_textview_group);
        txtGrpName.setText(data.mTitle);
        
        // Divider
    	ImageView vwDivider = (ImageView)grpView.findViewById(R.id.checklist_imageview_divider);
		vwDivider.setImageResource(data.getDividerResource());
        
        // Expand/Collapse control
        ImageView btnExpand = (ImageView) headerView.findViewById(R.id.checklist_imageview_expand);
        // The handler object holds the button, the whole group view, the group data and this
        // builder. It is stored as the header's tag so the click listener below can reach it.
        GroupExpandCollapseData btnExpandData = new GroupExpandCollapseData(btnExpand, grpView, data, this);
        headerView.setTag(btnExpandData);
        
        // Get from the stored data 
        boolean bExpand = mGroupExpandStateMgr.getExpandData(data.mSortType, data.mGroupType);
        
    	if(!bExpand)
    	{
			// Collapsing reuses the user click path, which relies on a new header starting
			// expanded. An expanded group only needs its icon set.
			btnExpandData.OnButtonClicked(); // collapse
    	}
    	else
    	{
    		// An expanded group shows the image that offers collapsing.
    		btnExpand.setImageResource(R.drawable.img_group_collapse);
    	}
		
        headerView.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				GroupExpandCollapseData btnExpandData = (GroupExpandCollapseData)v.getTag();
				btnExpandData.OnButtonClicked();
			}
		});
        
		return grpView;
	}
	
	/**
	 * Shows each count with its icon only when the count is nonzero. Returns false, and hides the
	 * whole header, when both counts are zero; otherwise it shows the header and returns true.
	 */
	public boolean updateGroupHeaderCount(View headerView, Integer nTaskCount, Integer nChecklistCount)
	{
	    TextView txtCount = (TextView) headerView.findViewById(R.id.checklist_textview_checklistcount);
    	ImageView imgCount = (ImageView) headerView.findViewById(R.id.checklist_imageview_checklistcount);
    	txtCount.setVisibility(nChecklistCount != 0 ? View.VISIBLE : View.GONE);
    	imgCount.setVisibility( nChecklistCount != 0 ? View.VISIBLE : View.GONE);
		txtCount.setText(nChecklistCount.toString());
		
    	// Task cont
		TextView txtCount1 = (TextView) headerView.findViewById(R.id.checklist_textview_taskcount);
		ImageView imgCount1 = (ImageView) headerView.findViewById(R.id.checklist_imageview_taskcount);
		txtCount1.setVisibility(nTaskCount != 0 ? View.VISIBLE : View.GONE);
		imgCount1.setVisibility( nTaskCount != 0 ? View.VISIBLE : View.GONE);
		txtCount1.setText(nTaskCount.toString());
		
		boolean bHasContent = true;
		// Integer arguments are unboxed here, so this compares values, not references.
		if(nChecklistCount == 0 && nTaskCount == 0)
		{
			headerView.setVisibility(View.GONE);
			bHasContent = false;
		}
		else
		{
			headerView.setVisibility(View.VISIBLE);
			bHasContent = true;
		}
		
		return bHasContent;
	}
	
	private View createView(ChecklistData data)
	{
		View listItem = null;
		// A version string of exactly "3" selects the alternate row layout; every other version
		// uses checklist_view_row.
		if(AppInfo.ANDROID_VERSION.equals("3"))
		{
	        listItem = mInflater.inflate(R.layout.checklist_view_row_15, null);
		}
		else
		{
	        listItem = mInflater.inflate(R.layout.checklist_view_row, null);
		}
        
        // The type column and title area are filled in before the status button is set up.
        createTypeLayout(listItem, data);
        
        createTitleLayout(listItem, data);
        
    	// Status 
		Button btnStatus = (Button)listItem.findViewById(R.id.checklistrow_button_status);
		// Total button
		Button btnTotal = (Button)listItem.findViewById(R.id.checklistrow_button_total);
		
		TextView txtTitle = (TextView)listItem.findViewById(R.id.checklistrow_textview_title);
		// StatusButtonData receives the status button, total button, title text, item and database
		// helper, and starts with the active UI off.
		StatusButtonData btnStatusData = new StatusButtonData(btnStatus, mChecklistDataMgr, btnTotal, txtTitle, data, mDbHelper);
        btnStatusData.setActiveUI(false);
        btnStatus.setTag(btnStatusData);
        // The listener reads its data from the tag, so every row's status button shares the same
        // listener logic and acts on its own item.
        btnStatus.setOnClickListener(new OnClickListener() 
        {		
			@Override
			public void onClick(View v) 
			{
				StatusButtonData data = (StatusButtonData)v.getTag();
				data.OnButtonClicked();
		    }
		});
		
        // Each row gets the item context menu for its own data.
        mMenuHandler.RegisterItemContextMenu(listItem, data);
        
		return listItem;
	}
	
	private void showActiveStatus(View vwItem, boolean bShow)
    {
		// Toggles only the status button; the rest of the row is left as it is.
		Button btnStatus = (Button)vwItem.findViewById(R.id.checklistrow_button_status);
		btnStatus.setVisibility( bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the left-hand column. For type 0 it uses TotalButtonData and for any other type
     * CheckButtonTaskData. In both cases the object is stored on the side layout and on the
     * button, so a tap on either reaches the same object.
     */
    private void createTypeLayout(View listItem, ChecklistData data)
    {
        //Left-most Type layout
		Button btnTotal = (Button)listItem.findViewById(R.id.checklistrow_button_total);
		View vwLayout = listItem.findViewById(R.id.checklistrow_layout_side);
        if(data.mType == 0) // Checklist
        {
        	// Set click event for button task after we set up the tag
        	TotalButtonData btnTotalData = new TotalButtonData(btnTotal, data);
        	// Store TotalButtonData as tag for the button and it's layout (special case that the click to the label should also update the UI)
        	vwLayout.setTag(btnTotalData); 
        	btnTotal.setTag(btnTotalData);
            
        	// Set UI
        	btnTotalData.setButtonState();
        }
        else	// Tasks
        {
        	TextView txtTitle = (TextView)listItem.findViewById(R.id.checklistrow_textview_title);
        	CheckButtonTaskData btnCheckData = new CheckButtonTaskData(listItem, btnTotal, txtTitle, data, this);
        	// Store BaseButtonData as tag for the button and it's layout (special case that the click to the label should also update the UI)
        	vwLayout.setTag(btnCheckData); 
        	btnTotal.setTag(btnCheckData);
            
        	// Set UI
        	btnCheckData.setButtonState();
        }

        // Deleted items get the disabled background and no click listeners, so tapping them does
        // nothing.
        if(data.mIsDeleted) // Trash, Mark the total button is disabled 
        {
        	btnTotal.setBackgroundResource(R.drawable.bg_total_disabled);
        }
        else
        {
            // Both listeners dispatch through BaseButtonData.onButtonClicked on the object set
            // above, so this code does not branch on type.
            vwLayout.setOnClickListener(new OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					// The button data object will know what to do based on it's type (Checklist or Tasks)
					BaseButtonData data = (BaseButtonData)v.getTag();
					data.onButtonClicked();
		    }	});
			    
            btnTotal.setOnClickListener(new OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					// The button data object will know what to do based on it's type (Checklist or Tasks)
					BaseButtonData data = (BaseButtonData)v.getTag();
					data.onButtonClicked();
		    }	});
        }
		
		// Priority
        View vwPriority = listItem.findViewById(R.id.checklistrow_view_priority);
	    // Priority 0 uses INVISIBLE rather than GONE, so the stripe keeps its space and rows stay
	    // aligned. Values 1 to 3 pick a color, and any other value leaves the layout's default.
	    if(data.mPriority == 0) // None
		{
	    	vwPriority.setVisibility(View.INVISIBLE);
		}
		else if(data.mPriority == 1) // Low
		{
			vwPriority.setBackgroundResource(R.color.PriorityLow);
		}
		else if(data.mPriority == 2) // Medium
		{
			vwPriority.setBackgroundResource(R.color.PriorityMedium);
		}
		else if(data.mPriority == 3) // High
		{
			vwPriority.setBackgroundResource(R.color.PriorityHigh);
		}

	    // Sync to Tasks 
	  	if(Integer.parseInt(AppInfo.ANDROID_VERSION) >= 7)
	  	{
	  		View imgSyncToGTasks = listItem.findViewById(R.id.checklistrow_imageview_syncgtasks);
	  		// The sync icon shows only when both the account and the task id are set.
	  		imgSyncToGTasks.setVisibility((data.mGTaskAccount == null || data.mGTaskId == null ) ? View.GONE : View.VISIBLE);
	  		
	  		View imgSyncToGCal = listItem.findViewById(R.id.checklistrow_imageview_syncgcal);
	  		imgSyncToGCal.setVisibility((data.mCalendarUri.equals("")) ? View.GONE : View.VISIBLE);
	  		
	  		View imgPW = listItem.findViewById(R.id.checklistrow_imageview_passwordprotected);
	  		// The lock icon needs both the item flag and a password saved in settings.
	  		imgPW.setVisibility(data.mPasswordProtected && SettingsDataManager.getInstance().mSettingsData.mPassword != null ? View.VISIBLE : View.GONE);
	  	}
		
    }
    
    /**
     * Fills the parent title, title, action icon and detail lines of a row from the item and the
     * current settings.
     */
    private void createTitleLayout(View listItem, ChecklistData data)
    {
        // The parent title row appears only when the item has a parent id and that parent is in
        // the map.
        if(data.mParentChecklistId != null)
		{
    		ChecklistData parentData = mChecklistDataMgr.mChecklistDataMap.get(data.mParentChecklistId);
    		if(parentData != null)
    		{
    			View vwLayout = listItem.findViewById(R.id.checklistrow_layout_parenttitle);
    			vwLayout.setVisibility(View.VISIBLE);
    			TextView txtParentTitle = (TextView)listItem.findViewById(R.id.checklistrow_textview_parenttitle);
    			txtParentTitle.setText(parentData.mTitle);
    			
        		// Use the note font size for the parent title 
    			txtParentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());
    		}
		}
        
		// Title
		TextView txtTitle = (TextView)listItem.findViewById(R.id.checklistrow_textview_title);
		txtTitle.setText(data.mTitle);
	    if(data.mIsDeleted) // Grey out the title
	    {
	    	// Deleted items get a grey title; other items keep the layout's color.
	    	txtTitle.setTextColor(Color.rgb(169, 169, 169));
	    }
    	txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());
	    
	    // Action
		ImageView imgAction = (ImageView)listItem.findViewById(R.id.checklistrow_imageview_action);
	    // With no actions the icon is hidden. Otherwise it shows the first action's image, and the
	    // argument tells it whether more than one action exists.
	    if(data.mActionInfo.mActionItemList.size() == 0)
	    {
	    	imgAction.setVisibility(View.GONE);
	    }
	    else
	    {
	    	imgAction.setImageResource(data.mActionInfo.mActionItemList.get(0).getImageSource(data.mActionInfo.mActionItemList.size() > 1));
		    // The action info is kept as the tag, and the click hands it the parent activity.
		    imgAction.setTag(data.mActionInfo);
	    	imgAction.setOnClickListener(new OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					// The ChecklistDataActionInfo object will know what to do based on the available action item list 
					ChecklistDataActionInfo data = (ChecklistDataActionInfo)v.getTag();
					data.OnButtonClicked(mParentActivity);
		    }	});
	    }
	    
	    // Extra info 
	    View vwTitleLayout = listItem.findViewById(R.id.checklist_layout_extra);
	    String strCategory = null;
	    // The category name is passed only in special categories (id 0 or less), where items from
	    // several categories appear together; otherwise it stays null.
	    if(mSelectedCategoryId <= 0) // Show category for the special (non-user) categories
	    {
	        strCategory = ChecklistCategoryDataManager.getInstance().getCategoryName(data.mCategoryId);
	    }
	    	    
	    // An item without a finish date shows its due date and time, alarm text and repeat
	    // description. A finished item shows its finish date and time with empty alarm and repeat
	    // text. The second boolean is false in the first case and true in the second.
	    if(data.mFinishDate.equals(""))
	    {
	        setItemDetails(vwTitleLayout, 
	    			       data.mNote,                                                   // Note
	                           data.mEndDate,            	                                 // Due date
	                           data.mEndTime,                                                // Due time	
		                       data.mAlarmInfo.getInfoText(),                                // Notify Time
		                       data.mRepeatInfo.getRepeatDescription(mParentActivity),       // Repeat
           	                   true,                                                         // Show due date label
           	                   false,
           	                   strCategory);                                                 // categroy 
	    }
	    else
	    {
		    setItemDetails(vwTitleLayout, 
	    			       data.mNote,                                                       // Note
	                           data.mFinishDate,            	                                 // Finish Date
	                           data.mFinishTime,                                             // finish Time	
		                       "",                                                           // Notify Time
		                       "",      	                                                 // Repeat
         	                   true,                                                         // Show due date label
         	                   true,
         	                   strCategory);                                                 // categroy 
	    }
	    
    }
    
	// Clear the title entered in the quick add bar 
	public void clearQuickAddBarContents()
	{
		//Find edt title
        EditText edtTitle = (EditText)mLayoutQuickAddBar.findViewById(R.id.addbar_edittext_title);
		// Empties the quick add title field without touching the selected type.
		edtTitle.setText("");
	}
	
	// Remove a checklist 
	public void removeChecklist(ChecklistData data)
	{
		// Remove from database
		mDbHelper.mDbaChecklist.removeChecklist(data);
	
		// Removes the item from the database and drops its cached row, then regroups with the
		// category map reset because the counts may have changed.
		mChecklistDataMgr.mIdToViewMap.remove(Long.valueOf(data.mChecklistId));
		
		refreshChecklistView(false, true); // reset the category map because the total counts might have changed..
	}
	
	// Delete the items in the recycle bin 
	public void emptyDeletedChecklists()
	{
		// Collects the deleted items from the manager and removes them through
		// deleteChecklistItems.
		deleteChecklistItems(mChecklistDataMgr.getDeletedChecklists());
	}
	
	// Delete checked items 
	public void deleteCheckedTasks(int nCategoryId)
	{
		// Collects the checked tasks of the given category and removes them through
		// deleteChecklistItems.
		deleteChecklistItems(mChecklistDataMgr.getCheckedTasks(nCategoryId));
	}
	
	// Delete finished items 
	public void deleteFinsihedItems(int nType)
	{
		// Passes nType straight to the manager to choose which finished items are removed.
		deleteChecklistItems(mChecklistDataMgr.getFinsihedItems(nType));
	}
	
	// Delete items 
	public void deleteChecklistItems(List<ChecklistData> lstData)
	{
		// A null list does nothing. Otherwise the items are deleted from the database in one call,
		// removed one by one from the manager, and then the view is rebuilt once with the category
		// map reset. An empty list still triggers the rebuild.
		if(lstData != null)
		{
			mDbHelper.mDbaChecklist.deleteChecklists(lstData);
			
			// Delete from the map 
			for(ChecklistData data : lstData)
			{
				mChecklistDataMgr.deleteChecklist(mDbHelper, data);
			}
			
			// re-order the groups 
			refreshChecklistView(false, true); // reset the category map because the total counts might have changed..
		}
	}
	
	public void markTaskFinished(View vwItem, final ChecklistData data)
	{
		// Three cases. In the finished category, a confirm dialog offers to mark the item
		// unfinished. Elsewhere, if not every item is checked (for example 3 of 5), a dialog asks
		// before finishing. Otherwise the item is finished at once.
		if(mSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED) // Pop up confirm for unfinish
		{
			final AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
        	dlgConfirm.setTitle("Undo Finish");
        	dlgConfirm.setMessage("Are you sure you want to mark the item as unfinished?");
        	dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) 
        		{
        			finishChecklist(data, false);
        		}
        	});
        	// Cancel does nothing beyond the dialog closing, so the item keeps its state.
        	dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
        		@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}

			});
        	dlgConfirm.show();
		}
		else if(data.mTotalCheckedItem != data.mTotalItem) // Pop up confirm if there are unchecked items for mark as finish 
		{
			final AlertDialog dlgConfirm = new AlertDialog.Builder(mParentActivity).create();
        	dlgConfirm.setTitle("Mark as finished");
        	dlgConfirm.setMessage("There are still unfinished item(s) in the checklist? Do you want to continue?");
        	dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) 
        		{
        			finishChecklist(data, true);
        		}
        	});
        	dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
        		@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}

			});
        	dlgConfirm.show();
		}
		else
		{
			finishChecklist(data, true);
		}
	}
	
	// Finish task 
	private void finishChecklist(ChecklistData data, boolean bFinish)
	{
		// Update checklist data 
		if(bFinish)
		{
			// The item updates itself first, then the manager updates its collections. The refresh
			// with the category map reset then moves the row to its new group and category counts.
			data.markAsFinished(mParentActivity, mDbHelper, true);
		}
		else
		{
			data.markAsUnfinished(mParentActivity, mDbHelper, true);
		}
		
		mChecklistDataMgr.finishChecklist(mDbHelper, data, bFinish);
		
		refreshChecklistView(false, true);
	}
}
