/*
 * Keeps one shared SettingsData and moves it between memory and the settings table through
 * CheckmarkActivity.mDbHelper, which must be set before either database method is called.
 */
package com.dordeto.CheckmarkLite.Data;

import android.database.Cursor;

import com.dordeto.CheckmarkLite.CheckmarkActivity;

public class SettingsDataManager {
	
	private static SettingsDataManager instance = null;
	
	public SettingsData mSettingsData = null;
	
	protected SettingsDataManager(){
		//Setting up the data
		mSettingsData = new SettingsData();
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static SettingsDataManager getInstance() {
		if (instance == null) {
			instance = new SettingsDataManager();
		}
		return instance;
	}
	
	/**
	 * Loads the XML from the Data column of the first row; with no row, the current values stay.
	 */
	public void getDataFromDatabase() {
		//Grab the Data
		Cursor cr = CheckmarkActivity.mDbHelper.mDbaSettings.fetchSettingsData();

		if (cr != null && cr.moveToFirst()) {
			String strSettingData = cr.getString(cr.getColumnIndex("Data"));
			mSettingsData.readDetailXmlString(strSettingData);
		}
		
		if (cr != null) {
			cr.close();
		}

	}
	
	public void saveDataToDatabase() {
		String strSettingData = mSettingsData.writeXmlString();
		// Always writes to row id 1.
		CheckmarkActivity.mDbHelper.mDbaSettings.updateSettingData(1L, strSettingData);
	}
	
}
