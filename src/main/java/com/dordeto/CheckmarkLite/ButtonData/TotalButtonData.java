/*
 * Draws a checklist's progress on a button: a colour band picked from the checked share of its
 * items, and a caption that each click switches between the "checked/total" count and a
 * percentage. Counts are read from the checklist data on every call, so calling setButtonState
 * after the data changes refreshes the button.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.R;

public class TotalButtonData extends BaseButtonData {
	
	private ChecklistData mData;
	boolean mShowTotal;
	
    
	public TotalButtonData(Button btn, ChecklistData data) {
		super(btn);
		this.mData = data;
		this.mShowTotal = true;
	}
 
	@Override
	public void onButtonClicked() {
		this.mShowTotal = !this.mShowTotal;
		setButtonState();
	}

	@Override
	public void setButtonState() {
		float dNumerator = this.mData.mTotalCheckedItem;
		float dDemonenator = this.mData.mTotalItem;
		
		//calculate percentage
		int nPercent = 0;
		
		// An empty list shows 0/0 or 0% on the lowest band.
		if (this.mData.mTotalItem != 0){ //make sure that we do not divide by 0
			// The cast truncates: 2 checked of 3 gives 66.67, so 66, which lands in the 60 band.
			nPercent = ((int)((dNumerator / dDemonenator) * 100));
		}
		
		//dark green - status
		if (nPercent >= 50) {
	    	// Green bands step down by ten: 9 of 10 checked gives 90 and the 90 image, 5 of 9
	    	// gives 55 and the 50 image.
	    	if (nPercent == 100) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_100);
	    	}
	    	else if (nPercent >= 90) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_90);
	    	}
	    	else if (nPercent >= 80) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_80);
	    	}
	    	else if (nPercent >= 70) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_70);
	    	}
	    	else if (nPercent >= 60) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_60);
	    	}
	    	else {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_50);
	    	}
	    		
    	} else {
	    //red - status
	    	if (nPercent < 10) {
	    		// Below 50 the red bands also step by ten, e.g. 45 shows the 40 image.
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_0);
	    	}
	    	else if (nPercent < 20) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_10);
	    	}
	    	else if (nPercent < 30) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_20);
	    	}
	    	else if (nPercent < 40) {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_30);
	    	}
	    	else {
	    		this.mButton.setBackgroundResource(R.drawable.bg_total_40);
	    	}
    	}
		
		if(this.mShowTotal){
			this.mButton.setText(Integer.valueOf(this.mData.mTotalCheckedItem).toString() + "/" +  Integer.valueOf(this.mData.mTotalItem).toString());
		}else{
			this.mButton.setText(Integer.valueOf(nPercent).toString() + "%");
		}
		
		
		
	}
}
