/*
 * Shows either backup or restore destinations, SD card or cloud storage, depending on the flag
 * given at construction. The same flag picks the title, and every row uses one backup/restore
 * icon.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.R;

public class BackupRestoreOptionsDlg extends OptionsDlg {
	/**
	 * Backup uses codes 0–1 and restore uses 2–3, so a selected code alone tells both the
	 * direction and the storage place.
	 */
	public static final short BACKUP_SDCARD = 0;
	public static final short BACKUP_CLOUD = 1;
	public static final short RESTORE_SDCARD = 2;
	public static final short RESTORE_CLOUD = 3;	
	private Boolean mIsBackup;
	
	public BackupRestoreOptionsDlg(Context ctx, boolean bIsBackup, OptionSelectedListener listener) {
		super(ctx, null, listener);
		mIsBackup = bIsBackup;    	
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
		
 	protected Object[] getOptionList() {
		// Both branches fill exactly two entries with the SD card first, so the array has no null
		// slots.
		OptionData[] optionList = new OptionData[2];
		int idx = 0;
		
		if (this.mIsBackup) {
			optionList[idx++] = new OptionData(BACKUP_SDCARD, "To SD card");
			optionList[idx++] = new OptionData(BACKUP_CLOUD, "To cloud storage");
		}
		else {
			optionList[idx++] = new OptionData(RESTORE_SDCARD, "From SD card");
			optionList[idx++] = new OptionData(RESTORE_CLOUD, "From cloud storage");
		}
		 
		return optionList;
	}
    
	protected String getTitle() {
		if (this.mIsBackup) {
			return "Backup Options";
		}
		else
			return "Restore Options";
	}  
	
	protected String getOptionName(Object option) {
		OptionData optionData = (OptionData)option;
		return optionData.mOptionName;
	}
	
	protected int getOptionNameImage(Object option) {
		return R.drawable.img_backuprestore;
	}	
}
