/*
 * Cycles the add bar between item, task and category entry on each click. setControls then shows
 * the matching type icon and input hint. The type starts as item, but the constructor does not
 * call setControls, so the icon and hint only update once setControls is called.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.EditText;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.R;

public class AddBarChecklistViewTypeData extends AddBarTypeData 
{
	public static final short TYPE_ITEM = 0;
	public static final short TYPE_TASK = 1;
	public static final short TYPE_CATEGORY = 2;
	
	public AddBarChecklistViewTypeData(ImageView imgType, EditText edtTitle) {
		super(imgType, edtTitle);
		
		this.mType = TYPE_ITEM;
	}

	@Override
	public void onClick() 
	{
		// Wraps around: category (2) goes back to item (0), and any other value moves up by one,
		// so clicks run 0 → 1 → 2 → 0.
		if(this.mType == TYPE_CATEGORY)
		{
			this.mType = TYPE_ITEM;
		}
		else
		{
			// mType is a boxed Short, so ++ unboxes it, adds one and boxes the result again.
			this.mType++;
		}
		
		setControls();
	}

	@Override
	public void setControls()
	{
		switch(this.mType)
		{
		case TYPE_ITEM:
			mTypeImg.setImageResource(R.drawable.img_itemtype_item);
			mTitleTxt.setHint(R.string.addbar_item_hint);
			break;
		case TYPE_TASK:
			mTypeImg.setImageResource(R.drawable.img_type_task);
			mTitleTxt.setHint(R.string.addbar_task_hint);
			break;
		case TYPE_CATEGORY:
			mTypeImg.setImageResource(R.drawable.img_itemtype_category);
			mTitleTxt.setHint(R.string.addbar_category_hint);
			break;
		}
		
		// The scale type is reset after every image change, whichever case ran.
		mTypeImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}


}
