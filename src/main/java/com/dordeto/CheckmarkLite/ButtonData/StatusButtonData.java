package com.dordeto.CheckmarkLite.ButtonData;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;

public class StatusButtonData {

	private Button mButton;
	private Button mTotalButton;
	private TextView mTitleTxtVw;
	private ChecklistData mData;
	private CheckmarkDbAdapter mDbHelper;
	private ChecklistDataManager mChklstDataMgr;
	
	public  StatusButtonData(Button btnThis, ChecklistDataManager mgr, Button btnTotal, TextView txtTitle, ChecklistData data, CheckmarkDbAdapter dbHelper) {
		this.mTotalButton = btnTotal;
		this.mTitleTxtVw = txtTitle;
		this.mButton = btnThis;
		this.mData = data;
		this.mDbHelper = dbHelper;
		this.mChklstDataMgr = mgr; 
	}
	
	/**
	 * Cycles 0 to 1 to 2 and back to 0. Any value other than 2 is incremented, so a value above 2
	 * never wraps.
	 */
	public void OnButtonClicked() {
		
		if(this.mData.mActiveType != 2 ){		
			this.mData.mActiveType = (short)(this.mData.mActiveType + 1);//change it to the next status
		}else{
			this.mData.mActiveType = 0; //reset to zero
		}
		// The row is written, then the category buckets are rebuilt from the same row objects the
		// shown views hold, so the new status moves the row in or out of All and Favorites.
		this.mDbHelper.mDbaChecklist.updateChecklistDetail(this.mData);
    	this.mChklstDataMgr.refreshCategoryToChecklistMap();
		// update the whole UI
		setActiveUI(true);
			
	}
	
	/**
	 * Pass true only for a user click; that is what allows the verbose toasts.
	 */
	public void setActiveUI(boolean bButtonClicked){
				
		if(this.mData.mActiveType == 0){
			//disable the total button if it is not used in the all or the favorite
			this.mTotalButton.setBackgroundResource(this.mData.mType == 0?R.drawable.bg_total_disabled:R.drawable.btn_task_unchecked_disabled);
		}else{
			//update the total button
			BaseButtonData btnData = (BaseButtonData)this.mTotalButton.getTag();
			// The total button's tag must be a BaseButtonData, or this cast throws when the status
			// is not 0.
			btnData.setButtonState();
		}
		
		// Grey title when inactive, or when type is 1 and one item is checked; black otherwise.
		if(this.mData.mActiveType == 0 ||(this.mData.mType == 1 && this.mData.mTotalCheckedItem==1)){
			this.mTitleTxtVw.setTextColor(Color.rgb(169, 169, 169));  
		}else{
			this.mTitleTxtVw.setTextColor(Color.rgb(0, 0, 0));  
		}
		
		setButtonBackground(bButtonClicked);	
	}
	
	/**
	 * Status values outside 0 to 2 leave the background unchanged and show no toast.
	 */
	public void setButtonBackground(boolean bButtonClicked){
		//set the UI for the button
		if(this.mData.mActiveType == 0){
			this.mButton.setBackgroundResource(R.drawable.btn_status_inactive);
			// A toast appears only for a click and only when verbose mode is on.
			if(bButtonClicked && SettingsDataManager.getInstance().mSettingsData.mVerbose ){
				Toast.makeText(this.mTotalButton.getContext(), "The item is set to be inactive. Inactive item will not be shown in all and favorite group.", Toast.LENGTH_SHORT).show();	
			}
		}else if(this.mData.mActiveType == 1){
			this.mButton.setBackgroundResource(R.drawable.btn_status_active);
			if(bButtonClicked && SettingsDataManager.getInstance().mSettingsData.mVerbose ){
				Toast.makeText(this.mTotalButton.getContext(), "The item is set to be active. Active item will be shown in all group.", Toast.LENGTH_SHORT).show();		
			}
		}else if(this.mData.mActiveType == 2){
			this.mButton.setBackgroundResource(R.drawable.btn_status_favorite);
			if(bButtonClicked && SettingsDataManager.getInstance().mSettingsData.mVerbose ){
				Toast.makeText(this.mTotalButton.getContext(), "The item is set to be favorite. Favorite item will be shown in all and favorites group.", Toast.LENGTH_SHORT).show();		
			}
		}
		
	}
}
