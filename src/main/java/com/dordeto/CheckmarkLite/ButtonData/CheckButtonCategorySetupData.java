package com.dordeto.CheckmarkLite.ButtonData;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryData;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.List;

/**
 * Toggles whether a checklist category is visible and saves the change at once through the shared
 * database helper. Before hiding a category it checks the category manager's visible list, and
 * refuses with a warning when only one visible category is left and this one is visible.
 * setButtonState greys the name and shows the unchecked background for hidden categories.
 */
public class CheckButtonCategorySetupData extends BaseButtonData 
{
	/**
	 * The category record whose mVisible flag this button toggles and saves.
	 */
	private ChecklistCategoryData mData;
	/**
	 * The label whose text colour shows whether the category is visible.
	 */
	private TextView mCategoryName;
	
	public CheckButtonCategorySetupData(Button btnThis, ChecklistCategoryData data, TextView vw)
	{
		super(btnThis);
		this.mData = data;
		this.mCategoryName = vw;
	}

	@Override
	public void onButtonClicked() 
	{
		// Check must have at least one category
		List<Integer> lstVisibleCategoryList = ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList();
		
		// Blocks the toggle when exactly one id is visible and this category is visible; for
		// example, with visible list [4], hiding the visible category shows the warning and
		// nothing changes. Making a hidden category visible is always allowed.
		if(	lstVisibleCategoryList.size()==1 
			&& 
			this.mData.mVisible == true)
		{
			// The warning leaves the flag, the database and the button unchanged.
			MessageBox.showMessageBox(mButton.getContext(), "Warning", "Must have at least one visible non-default category.");
		}
		else
		{
	        // Toggle value
	        this.mData.mVisible = !this.mData.mVisible;
	        
	        // Save this value at real time instead of also require user to press "Save Setting"
	        CheckmarkActivity.mDbHelper.mDbaChecklistCategory.updateChecklistCategoryVisible(this.mData.mCategoryId,
	        																				 this.mData.mVisible);
	        
	        // Set background        
	        this.setButtonState();		
		}
	}

	@Override
	public void setButtonState() 
	{
        // Hidden categories are drawn in light grey (169,169,169) and visible ones in dark grey
        // (70,70,70).
        if(this.mData.mVisible == false)
        {
        	this.mCategoryName.setTextColor(Color.rgb(169, 169, 169));
        }
        else
        {
        	this.mCategoryName.setTextColor(Color.rgb(70, 70, 70));
        }

        // The checked background means visible, and the unchecked background means hidden.
        this.mButton.setBackgroundResource((this.mData.mVisible)?R.drawable.button_checked:R.drawable.button_unchecked);
	}
	
}
