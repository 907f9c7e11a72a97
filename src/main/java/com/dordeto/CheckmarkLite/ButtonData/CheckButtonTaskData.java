package com.dordeto.CheckmarkLite.ButtonData;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.R;

/**
 * Drives the check button of one task row in a checklist group view. A click hands the row view
 * and its data to the builder's markTaskFinished, but only when mActiveType is nonzero.
 * setButtonState reads mTotalCheckedItem: the value 1 shows the checked background with a grey
 * struck-through title, and any other value shows the unchecked background with a black title.
 */
public class CheckButtonTaskData extends BaseButtonData
{
	private ChecklistData mData;
	private ChecklistViewGroupBuilder mBuilder;
	private TextView mTitle;
	private View mItemView;

	public CheckButtonTaskData(View vwItem, Button btnThis, TextView txtTitle, ChecklistData data, ChecklistViewGroupBuilder builder)
	{
		super(btnThis);

		this.mData = data;
		this.mBuilder = builder;
		this.mTitle = txtTitle;
		this.mItemView = vwItem;
	}

	@Override
	public void onButtonClicked()
	{
		// A task whose mActiveType is 0 ignores the click.
		if(this.mData.mActiveType != 0)
		{
            // Update checklist to mark task finished and move it out of the view
    		mBuilder.markTaskFinished(mItemView, mData);
		}
	}

	@Override
	public void setButtonState() 
	{		
        // Only a count of exactly 1 is treated as done; for example, 0 or 2 both show the
        // unchecked background.
        mButton.setBackgroundResource((
        								(this.mData.mTotalCheckedItem==1)?
        								R.drawable.btn_task_checked
        								:
        								R.drawable.btn_task_unchecked)
        							 );
        
        if(this.mData.mTotalCheckedItem == 1)
        {
        	// OR-ing in the strike-through flag keeps the title's other paint flags.
        	this.mTitle.setPaintFlags(this.mTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	this.mTitle.setTextColor(Color.rgb(169, 169, 169));        	
        }
        else
        {
        	// AND-ing with the inverted flag clears only strike-through and leaves the other paint
        	// flags as they were.
        	this.mTitle.setPaintFlags(this.mTitle.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
        	this.mTitle.setTextColor(Color.rgb(0, 0, 0));
        }
	}
}
