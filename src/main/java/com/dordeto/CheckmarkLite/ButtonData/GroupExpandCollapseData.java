/*
 * Toggles one checklist group between expanded and collapsed, hiding or showing the parent view's
 * checklist list and swapping the group icon. Unlike the plain expand button, it also records each
 * new state in the builder's group expand state manager, keyed by the group's sort type and group
 * type.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.view.View;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistGroupData;
import com.dordeto.CheckmarkLite.R;

public class GroupExpandCollapseData {
	private boolean mIsExpanded;
	private View mParentView;
	private ImageView mExpandButton;         
	private ChecklistViewGroupBuilder mBuilder;
	public ChecklistGroupData mGroupData;
	
	public  GroupExpandCollapseData(ImageView btnThis, View vwParent, ChecklistGroupData grpData, ChecklistViewGroupBuilder builder) { 
		this.mExpandButton = btnThis;
		this.mParentView = vwParent;
		// Starts expanded whatever the manager holds, so the first click collapses and stores
		// false.
		this.mIsExpanded = true; //default value
		this.mGroupData = grpData;
		this.mBuilder = builder;
	}
	
	public void OnButtonClicked() {
		//we shall toggle 
		this.mIsExpanded = !this.mIsExpanded;
		//save the state to the manager
		this.mBuilder.mGroupExpandStateMgr.setExpandData(this.mGroupData.mSortType, this.mGroupData.mGroupType, this.mIsExpanded);
		
		View vwChecklists = this.mParentView.findViewById(R.id.checklist_listview);
		 
		vwChecklists.setVisibility(this.mIsExpanded?View.VISIBLE:View.GONE);
		this.mExpandButton.setImageResource(this.mIsExpanded?R.drawable.img_group_collapse:R.drawable.img_group_expand);
	}
}
