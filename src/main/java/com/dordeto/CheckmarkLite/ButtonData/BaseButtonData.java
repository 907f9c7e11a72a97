/*
 * Wraps one button for toggle-style controls. Subclasses implement the click action and
 * setButtonState, which redraws the button from their own data.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

public abstract class BaseButtonData 
{
	protected Button mButton;
	
	public BaseButtonData(Button btnThis)
	{
		this.mButton = btnThis;
	}
	
	public abstract void setButtonState();
	public abstract void onButtonClicked();

}
