/*
 * Carries one checklist record together with its parent group record and the view showing it, so
 * the three can be passed around as one value. All three fields are public and set only by the
 * constructor.
 */
package com.dordeto.CheckmarkLite.Builder.Command;

import android.view.View;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistGroupData;

public class ChecklistNodeData
{
	public ChecklistGroupData mParent;
	public ChecklistData mData;
	public View mView;
	
	public ChecklistNodeData(ChecklistGroupData parent, ChecklistData data, View view)
	{
		mParent = parent;
		mData = data;
		mView = view;
	}

}
