/*
 * Expands or collapses one category node in a checklist tree. A click flips the node's mExpanded
 * flag, swaps the expand image to match and asks the node to show or hide its children. The show
 * mode passed in comes from the caller.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.ImageView;

import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;

public class CategoryExpandCollapseButtonData 
{
	/**
	 * The category node whose view holds the expand image and whose children are shown or hidden.
	 */
	private CheckListNode mParentNode;
	
	public CategoryExpandCollapseButtonData(CheckListNode nodeParent)
	{
		this.mParentNode = nodeParent;
	}

	public void OnButtonClicked(int nShowMode)
	{
	    // Toggle value
		ImageView imgExpand = (ImageView) this.mParentNode.getData().mView.findViewById(R.id.checklist_detail_imageview_expand);
			
		// The flag is flipped first, so the image and expandNode below both use the new state; for
		// example, true becomes false, which shows the collapsed image and collapses the node.
		this.mParentNode.getData().mExpanded = !this.mParentNode.getData().mExpanded;
		imgExpand.setBackgroundResource((this.mParentNode.getData().mExpanded)?R.drawable.img_detailcategory_expanded:R.drawable.img_detailcategory_collapsed);

		// Expand/collapse children
		mParentNode.expandNode(mParentNode.getData().mExpanded, nShowMode, false);
	}
}
