/*
 * Toggles the dashboard add bar between checklist (0) and task (1) entry, starting at task.
 * setControls shows the matching icon and hint. The constructor does not call setControls.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.EditText;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.R;

public class AddBarDashBoardTypeData extends AddBarTypeData 
{

	public AddBarDashBoardTypeData(ImageView imgType, EditText edtTitle) {
		super(imgType, edtTitle);
		
		this.mType = 1;
	}

	@Override
	public void onClick() 
	{
		// Only the value 1 moves to 0; any other value, including 0, becomes 1.
		if(this.mType == 1)
		{
			this.mType = 0;
		}
		else
		{
			this.mType = 1;
		}

		setControls();
	}

	@Override
	public void setControls()
	{
		// Values other than 0 or 1 change neither the image nor the hint, but the scale type below
		// is still set.
		switch(this.mType)
		{
		case 0: // Checklist
			mTypeImg.setImageResource(R.drawable.img_type_checklist);
			mTitleTxt.setHint(R.string.addbar_checklist_hint);
			break;
		case 1: // Task
			mTypeImg.setImageResource(R.drawable.img_type_task);
			mTitleTxt.setHint(R.string.addbar_task_hint);
			break;
		}
		
		mTypeImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}


}
