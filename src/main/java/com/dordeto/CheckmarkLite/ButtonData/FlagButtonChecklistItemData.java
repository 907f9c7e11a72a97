/*
 * Flips one checklist node's flagged mark on each click and shows the flagged or unflagged image
 * on the button.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;

public class FlagButtonChecklistItemData {
	private Button mButton;
	private CheckListNode mNodeItem;
	
	public  FlagButtonChecklistItemData(Button btnThis, CheckListNode nodeItem) { 
		this.mNodeItem = nodeItem;
		this.mButton = btnThis;
	}
	
	public void OnButtonClicked() {
		//toggle the flag of the item
		this.mNodeItem.getData().mFlagged = !this.mNodeItem.getData().mFlagged;
		// The image is read back from the node, so it follows the stored flag.
		this.mButton.setBackgroundResource(this.mNodeItem.getData().mFlagged?R.drawable.button_flagged:R.drawable.button_unflagged);
	}
}
