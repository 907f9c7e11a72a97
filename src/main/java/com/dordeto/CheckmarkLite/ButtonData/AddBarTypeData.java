/*
 * Holds the shared state of an add-bar type selector: the current type code, the type icon and the
 * title input. Subclasses decide how a click moves between types and how setControls draws each
 * one.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.EditText;
import android.widget.ImageView;

public abstract class AddBarTypeData 
{
	/**
	 * A boxed value that stays null until a subclass constructor assigns it. Switching on it while
	 * null throws a NullPointerException.
	 */
	public Short mType;
	public ImageView mTypeImg;
	public EditText mTitleTxt;
	
	public AddBarTypeData(ImageView imgType, EditText edtTitle)
	{
		mTypeImg = imgType;
		mTitleTxt = edtTitle;
	}
	
	public abstract void onClick();
	public abstract void setControls();
}
