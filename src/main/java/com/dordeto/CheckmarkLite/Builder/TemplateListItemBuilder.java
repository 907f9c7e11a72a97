/*
 * Builds the item view of one template. The constructor seeds a TemplateData with only the id and
 * type. loadData fills in the rest from the database and deserializes the template's XML into
 * mRootNode. buildTitleItem and setCheckButtonState read the loaded title, total, default flag and
 * node views, so loadData must run before they do. Check buttons are drawn in edit style, and item
 * rows hide their flag button.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.Data.TemplateDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.ViewHandler.BaseViewMenuHandler;
import com.dordeto.CheckmarkLite.ViewHandler.TemplateListItemMenuHandler;

public class TemplateListItemBuilder extends BaseListItemBuilder 
{
	/**
	 * Holds only the id and type until loadData asks TemplateDataManager to fill in the title,
	 * XML, total and default flag.
	 */
	private TemplateData mTemplateData = null;
	
	public TemplateListItemMenuHandler mMenuHandler;

	public TemplateListItemBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper, long lTemplateId, short nType)
	{
		super(parentActivity, dbHelper);
		
		this.mTemplateData = new TemplateData();
		this.mTemplateData.mTemplateId = lTemplateId;
		this.mTemplateData.mType = nType;
		
		// The menu handler gets this builder, so its actions can reach the loaded node tree.
		this.mMenuHandler = new TemplateListItemMenuHandler(this, parentActivity, dbHelper);
	}

	@Override
	public BaseViewMenuHandler getMenuHandler() {
		return mMenuHandler;
	}

	@Override
	protected void loadData() 
	{
		// Load data
	    TemplateDataManager.getTemplateDetailData(mTemplateData, mDbHelper, mParentActivity);
	    
	    // De-serialize the XML data and build nodes
	    CheckListSerializer serailier = new CheckListSerializer(mDbHelper, mParentActivity);
	    // Depends on the previous call having filled mXmlData. Each load replaces the whole node
	    // tree.
	    mRootNode = serailier.readFromXmlString(mTemplateData.mXmlData);
	}
	
	@Override
	public void saveData() 
	{
		
	}	
	
	@Override
	protected void RegisterContextMenu(View layout)
	{
		this.mMenuHandler.RegisterContextMenu(layout);
	}

	@Override
	protected void buildTitleItem() 
	{
		// The root node's view is the title row, so the node tree must already be built.
		View vwTitle = this.mRootNode.data.mView;

		// Set template title and hide edit mode
		TextView txtTitle = (TextView) vwTitle.findViewById((R.id.checklist_detail_textview_title));
		txtTitle.setText(this.mTemplateData.mTitle);
		
		// The edit-mode indicator is always hidden on a template's title.
		vwTitle.findViewById(R.id.checklistdetail_imageview_editmode).setVisibility(View.GONE);
		
        // Show total items
        Button btnTotal = (Button) vwTitle.findViewById(R.id.checklist_detail_button_total);
        btnTotal.setText(Integer.valueOf(this.mTemplateData.mTotalItem).toString());  
        
        // Default templates get a separate background on the total button; other templates keep
        // the layout's background.
        if(this.mTemplateData.mDefault == true)
        {
        	btnTotal.setBackgroundResource(R.drawable.bg_total_default);
        }
        
        // Register context menu
        View layout = vwTitle.findViewById(R.id.checklist_detail_layout_title);
        // Tagging the layout with the root node lets the context-menu handler find the node from
        // the view it was opened on.
        layout.setTag(this.mRootNode);
        
        mMenuHandler.RegisterContextMenu(layout);
	}

	@Override
	protected void setCheckButtonState(CheckListNode node, View vwParent) 
	{
		// The check button is given the edit-mode look for every node, whatever its type.
		Button btnCheck = (Button) vwParent.findViewById(R.id.checklist_detail_button_check);
		
		// Set UI for edit mode
		setCheckboxEditMode(btnCheck, false, true);
		
		// Hide flag button
		if(node.data.mType == CheckListItem.NODETYPE_ITEM)
		{
			// Only nodes of type NODETYPE_ITEM lose their flag button. It is made INVISIBLE rather
			// than GONE, so it still takes up layout space.
			Button btnFlag = (Button) vwParent.findViewById(R.id.checklist_detail_button_flag);
			btnFlag.setVisibility(View.INVISIBLE);
		}
	}



}
