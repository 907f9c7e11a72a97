package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.R;

/**
 * Toggles the global show help at startup setting and saves all settings immediately.
 */
public class CheckButtonShowHelpAtStartupSetupData extends BaseButtonData 
{
	public CheckButtonShowHelpAtStartupSetupData(Button btnThis)
	{
		super(btnThis);
	}

	@Override
	public void onButtonClicked() 
	{
        // Toggle value
        SettingsDataManager.getInstance().mSettingsData.mShowHelpAtStartup = !SettingsDataManager.getInstance().mSettingsData.mShowHelpAtStartup;
        
        // Save this value at real time instead of also require user to press "Save Setting"
        SettingsDataManager.getInstance().saveDataToDatabase();
        
        // Set background        
        this.setButtonState();		
	}

	@Override
	public void setButtonState() 
	{
        // Reads the shared setting, so the button shows the value last stored in the settings
        // data.
        this.mButton.setBackgroundResource((SettingsDataManager.getInstance().mSettingsData.mShowHelpAtStartup)?
        								   R.drawable.button_checked:R.drawable.button_unchecked);
	}
	
}
