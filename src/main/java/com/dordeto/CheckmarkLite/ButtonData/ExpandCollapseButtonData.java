/*
 * Hides or shows the parent view's checklist list on each click, swapping the button background
 * between collapse and expand images.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.view.View;
import android.widget.Button;

import com.dordeto.CheckmarkLite.R;

public class ExpandCollapseButtonData {
	private boolean mIsExpanded;
	private View mParentView;
	private View mExpandButton;
	
	public  ExpandCollapseButtonData(Button btnThis, View vwParent) { 
		this.mExpandButton = btnThis;
		this.mParentView = vwParent;
		// Only this flag, not the view's real visibility, decides the result, so the first click
		// always hides the list.
		this.mIsExpanded = true; //default value
	}
	
	public void OnButtonClicked() {
		//we shall toggle 
		this.mIsExpanded = !this.mIsExpanded;
		View vwChecklists = this.mParentView.findViewById(R.id.checklist_listview);
		vwChecklists.setVisibility(this.mIsExpanded?View.VISIBLE:View.GONE);
		this.mExpandButton.setBackgroundResource(this.mIsExpanded?R.drawable.button_collapse:R.drawable.button_expand);
	}
}
