/*
 * Shows checked progress for the whole item tree held by a checklist item builder, counting from
 * the builder's root node on each call rather than from stored totals. When the root's show mode
 * is flagged-only or flagged-unchecked-only, both counts cover flagged items alone. The percentage
 * picks a colour band, and each click switches the caption between "checked/checkable" and that
 * percentage.
 */
package com.dordeto.CheckmarkLite.ButtonData;

import android.widget.Button;

import com.dordeto.CheckmarkLite.Builder.ChecklistItemBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

public class TotalItemButtonData extends BaseButtonData {
	
	private ChecklistData mData;
	boolean mShowTotal;	
    ChecklistItemBuilder mBuilder;
  
    
	public TotalItemButtonData(ChecklistItemBuilder builder,Button btn, ChecklistData data) {
		super(btn);
		this.mData = data;
		this.mShowTotal = true;
		this.mBuilder = builder;
	}
 
	@Override
	public void onButtonClicked() {
		this.mShowTotal = !this.mShowTotal;
		setButtonState();
	}

	@Override
	public void setButtonState() {
		int dNumerator;
		int dDemonenator;
		boolean bFlagedOnly = false;

		//show modes 3 and 5 count only the flagged items
		if( this.mBuilder.mRootNode.getData().mShowMode.intValue() == ChecklistItemMenuHandler.SHOW_FLAGGEDONLY || 
			this.mBuilder.mRootNode.getData().mShowMode.intValue() == ChecklistItemMenuHandler.SHOW_FLAGUNCHECKEDONLY	){
			bFlagedOnly = true;
		}
 
		// Both counts take the same flag so the fraction compares like with like, e.g. 2 checked
		// of 4 flagged gives 2/4.
		dNumerator = this.mBuilder.mRootNode.getTotalCheckedItem(bFlagedOnly);
		dDemonenator = this.mBuilder.mRootNode.getTotalCheckableItem(bFlagedOnly);

		//calculate percentage
		int nPercent = 0;
		
		// With no checkable items the button shows 0/0 or 0% on the lowest band.
		if (dDemonenator != 0){ //make sure that we do not divide by 0
			// Casting the numerator to float avoids integer division, which would give 0 for any
			// partial share; 1 of 3 gives 33.3, kept as 33.
			nPercent = ((int)((((float)dNumerator) / dDemonenator) * 100));
		}
		
		//dark green - status
		if (nPercent >= 50) {
	    	// Same bands as the checklist total button: 7 of 10 gives 70 and the 70 image, 3 of 8
	    	// gives 37 and the 30 image.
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
		
		// The caption shows the counts just computed, not the checklist data's totals.
		if(this.mShowTotal){
			this.mButton.setText(Integer.valueOf(dNumerator).toString() + "/" +  Integer.valueOf(dDemonenator).toString());
		}else{
			this.mButton.setText(Integer.valueOf(nPercent).toString() + "%");
		}
		
		
		
	}
}
