/*
 * Lists all templates grouped by category. loadData runs the base loading, then fills
 * mTemplateDataMgr's category-to-template map. buildViews walks that map, skips categories the
 * category manager has no entry for, and builds one header per category with one row per template.
 * refreshViews can reload first, then clears the layout and rebuilds it. Template rows hide the
 * action, status, due date and priority parts of the shared checklist row.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryData;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.Data.TemplateDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.ViewHandler.BaseViewMenuHandler;
import com.dordeto.CheckmarkLite.ViewHandler.TemplateViewMenuHandler;

import java.util.Iterator;
import java.util.List;

public class TemplateViewBuilder extends BaseChecklistViewBuilder 
{
	/**
	 * Holds mCategoryToTemplateMap, which buildViews reads; it is filled by loadData.
	 */
	private TemplateDataManager mTemplateDataMgr;

	private TemplateViewMenuHandler mMenuHandler;

	public TemplateViewBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper) {
		super(parentActivity, dbHelper, true);
		
		this.mParentActivity = parentActivity;
		this.mDbHelper = dbHelper;
		
		this.mTemplateDataMgr = new TemplateDataManager();		
		
		this.mMenuHandler = new TemplateViewMenuHandler(this, parentActivity, dbHelper);
	}

	@Override
	public BaseViewMenuHandler getMenuHandler() {
		return mMenuHandler;
	}
	
	@Override
	protected void loadData()
	{
		// The base data loads first, and then the template map is refilled from the database.
		super.loadData();
		this.mTemplateDataMgr.getDataFromDatabase(this.mDbHelper, this.mParentActivity);
	}	
	
	public void refreshViews(boolean bLoadData)
	{
		if(bLoadData)
		{
			this.loadData();			
		}
		// The old views are cleared before rebuilding; without this every refresh would append a
		// second copy of each category.
		mLayoutView.removeAllViews();
		
		this.buildViews();
	}
	
	@Override
	/**
	 * Build UI from data
	 */
	protected void buildViews() 
	{
		// Categories appear in the key order of the map's iterator.
		Iterator<Integer> iter = this.mTemplateDataMgr.mCategoryToTemplateMap.keySet().iterator();
		while (iter.hasNext()) 
		{
			// Iterate per active category
			Integer key = iter.next();
			
			// The key is looked up in the category manager's list. A null result drops that
			// category and all its templates from the view.
			ChecklistCategoryData catKey = ChecklistCategoryDataManager.getInstance().mCategoryList.get((int) key);
			if(catKey != null)
			{
				this.buildCategoryView(catKey.mName, (int) key, this.mTemplateDataMgr.mCategoryToTemplateMap.get(key));	
			}
		}		
	}
	
	/**
	 * Create view for a category
	 * @param strCategory
	 * @param nCategoryId
	 * @param lstData
	 */
	private void buildCategoryView(String strCategory, int nCategoryId, List<TemplateData> lstData)
	{
		// Create a category
		View vwCategory = super.createChecklistHeader(strCategory, nCategoryId, false, false);
		
		// Create the list views per category
		LinearLayout listView = (LinearLayout)vwCategory.findViewById(R.id.checklist_listview);
		
		// Add view to category		
		if(listView!=null)
		{					
			// Keeps the last row created, so its divider can be hidden after the loop.
			View lastViewItem = null;
			
			// Create template list view
			Integer nCountChecklist = 0;
			for(TemplateData data : lstData)
			{
				lastViewItem = createView(listView, data);
				nCountChecklist++;
			}
			
			// Hide last divider
			if(lastViewItem != null)
			{
				// The final row needs no divider below it; for example, with three templates only
				// the first two show one.
				View divider = lastViewItem.findViewById(R.id.checklist_listrow_divider);
				divider.setVisibility(View.GONE);
			}
			
			// Show count
			if(nCountChecklist == 0)
			{
				// A category with an empty template list is hidden entirely, header included.
				vwCategory.setVisibility(View.GONE);
			}
			else
			{
		        TextView txtCount = (TextView) vwCategory.findViewById(R.id.checklist_textview_checklistcount);
		        ImageView imgCount = (ImageView) vwCategory.findViewById(R.id.checklist_imageview_checklistcount);
		        
		        txtCount.setVisibility((nCountChecklist != 0 ? View.VISIBLE: View.GONE));
		        imgCount.setVisibility((nCountChecklist != 0 ? View.VISIBLE: View.GONE));
		 
		        // The count shown is the number of rows built; for example, two templates give
		        // "2".
		        txtCount.setText(nCountChecklist.toString());      
			}
		}
	}
	
	/**
	 * Create template view
	 * @param listView
	 * @param data
	 * @return Created view item
	 */
	private View createView(LinearLayout listView, TemplateData data)
	{
		// The row layout depends on AppInfo.ANDROID_VERSION: the string "3" selects
		// checklist_view_row_15, and any other value selects checklist_view_row. Both are expected
		// to contain the same view ids used below.
		View listItem = null;
		
		// Inflate layout
		if(AppInfo.ANDROID_VERSION.equals("3"))
		{
			listItem = mInflater.inflate(R.layout.checklist_view_row_15, null);
		}
		else
		{
			listItem = mInflater.inflate(R.layout.checklist_view_row, null);
		}
		
		// Hide action button and status
		ImageView imgAction = (ImageView) listItem.findViewById(R.id.checklistrow_imageview_action);
		// Template rows have no action image and no status button.
		imgAction.setVisibility(View.GONE);
		
		View vwTemp = listItem.findViewById(R.id.checklistrow_button_status);
		vwTemp.setVisibility(View.GONE);
		
		// Add view
		listView.addView(listItem);	
		
		// Set type
		if(data.mType.shortValue() == TemplateData.TYPE_PACKLIST)
		{
			// Only packlist templates set a type icon; other types leave the icon as the layout
			// defines it.
			ImageView imgType = (ImageView) listItem.findViewById(R.id.checklistrow_imageview_type);
			imgType.setImageResource(R.drawable.img_templatetype_packlist);
			imgType.setVisibility(View.VISIBLE);
		}
		
		// Set title
        TextView txtTitle = (TextView) listItem.findViewById(R.id.checklistrow_textview_title);		
        txtTitle.setText(data.mTitle);
        // Title size comes from the saved settings, in scaled pixels.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());
        
        // Set extra layout
        View vwTitleLayout = listItem.findViewById(R.id.checklist_layout_extra);
        // An empty note hides the whole extra layout. The due-date lookup below still searches
        // inside it, so that layout must exist even when hidden.
        if(data.mNote.equals(""))
        {
        	vwTitleLayout.setVisibility(View.GONE);
        }
        else
        {
	        TextView txtNote = (TextView) vwTitleLayout.findViewById(R.id.checklistrow_textview_note);
	        txtNote.setText(data.mNote);
	        txtNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());
        }
        
        // Set due date
        View vwDueDate = vwTitleLayout.findViewById(R.id.checklistrow_layout_duedate);
        vwDueDate.setVisibility(View.GONE); //No due date for Template
        
        // Set total
        Button btnTotal = (Button) listItem.findViewById(R.id.checklistrow_button_total);
        // The total shows the template's item count as a number; for example, 12 items shows "12".
        btnTotal.setText(Integer.valueOf(data.mTotalItem).toString());       
        
        if(data.mDefault == true)
        {
        	btnTotal.setBackgroundResource(R.drawable.bg_total_default);
        }
        
        // Set priority
        View vwPriority =  listItem.findViewById(R.id.checklistrow_view_priority);
        vwPriority.setVisibility(View.GONE); // Hide priority for Template
			
        // Register context menu
        mMenuHandler.RegisterItemContextMenu(listItem, data);
		
		// The returned row lets buildCategoryView hide the last divider.
		return listItem;
	}





}
