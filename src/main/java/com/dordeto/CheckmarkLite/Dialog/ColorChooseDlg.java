/*
 * Shows a dialog of 42 colour cells plus a default cell, and reports the chosen cell to the
 * listener given at construction. onCreate inflates the layout, then populateFields uses
 * getColorLayoutId to map each index to its cell view and attaches a click handler. A click passes
 * the cell's index, or -1 for the default cell, to the listener and then closes the dialog. Colour
 * cells only respond when AppInfo reports the full version; the default cell always responds.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

public class ColorChooseDlg extends Dialog {
	/**
	 * Set once in the constructor and called by every click handler without a null check, so it
	 * must be non-null before any cell is tapped.
	 */
	private ColorSelectedListener	mColorSelectedListener;
	
	/**
	 * Loop bound in populateFields; it has to match the 0-41 cases in getColorLayoutId, because
	 * any higher index falls back to layout_0.
	 */
	private static final int CALENDARCOLORCOUNT = 42; 
	
	/**
	 * Public table of 42 colour resource ids, seven per source line; its length equals
	 * CALENDARCOLORCOUNT.
	 */
	public static final int CALENDARCOLOR_DARK_TYPES[] = { 
		R.color.CalDark0,  R.color.CalDark1,  R.color.CalDark2,  R.color.CalDark3,  R.color.CalDark4,  R.color.CalDark5,  R.color.CalDark6,
		R.color.CalDark7,  R.color.CalDark8,  R.color.CalDark9,  R.color.CalDark10, R.color.CalDark11, R.color.CalDark12, R.color.CalDark13,
		R.color.CalDark14, R.color.CalDark15, R.color.CalDark16, R.color.CalDark17, R.color.CalDark18, R.color.CalDark19, R.color.CalDark20,
		R.color.CalDark21, R.color.CalDark22, R.color.CalDark23, R.color.CalDark24, R.color.CalDark25, R.color.CalDark26, R.color.CalDark27,
		R.color.CalDark28, R.color.CalDark29, R.color.CalDark30, R.color.CalDark31, R.color.CalDark32, R.color.CalDark33, R.color.CalDark34,
		R.color.CalDark35, R.color.CalDark36, R.color.CalDark37, R.color.CalDark38, R.color.CalDark39, R.color.CalDark40, R.color.CalDark41		
		
	};  

	
	/**
	 * tagData arrives as an Integer: -1 for the default cell, otherwise the cell index 0-41 read
	 * back from the view tag.
	 */
	public interface ColorSelectedListener {
		public void onColorSelected(Object tagData);
	}	
	
	public ColorChooseDlg(Context context, ColorSelectedListener colorListener) {
		super(context);
		mColorSelectedListener = colorListener;
	}
	
	/**
	 * setContentView must run before populateFields, because findViewById only finds the cells
	 * once the layout is inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_colorchoose);
        setTitle("Select Color");
        populateFields();
	}

	/**
	 * Uses an explicit switch because generated resource ids need not be consecutive, so an id
	 * cannot be computed from the index. Any index outside 0-41, for example 42, keeps the initial
	 * value and returns layout_0.
	 */
	private int getColorLayoutId(int nColor) {
		int nColorLayoutId = R.id.settings_colorchoose_layout_0;
		
		switch (nColor) {
			//  0-5
			case  0: nColorLayoutId = R.id.settings_colorchoose_layout_0; break;
			case  1: nColorLayoutId = R.id.settings_colorchoose_layout_1; break;
			case  2: nColorLayoutId = R.id.settings_colorchoose_layout_2; break;
			case  3: nColorLayoutId = R.id.settings_colorchoose_layout_3; break;
			case  4: nColorLayoutId = R.id.settings_colorchoose_layout_4; break;
			case  5: nColorLayoutId = R.id.settings_colorchoose_layout_5; break;
			
			//  6-11
			case  6: nColorLayoutId = R.id.settings_colorchoose_layout_6; break;
			case  7: nColorLayoutId = R.id.settings_colorchoose_layout_7; break;
			case  8: nColorLayoutId = R.id.settings_colorchoose_layout_8; break;
			case  9: nColorLayoutId = R.id.settings_colorchoose_layout_9; break;
			case 10: nColorLayoutId = R.id.settings_colorchoose_layout_10; break;
			case 11: nColorLayoutId = R.id.settings_colorchoose_layout_11; break;		
			
			//  12-17
			case 12: nColorLayoutId = R.id.settings_colorchoose_layout_12; break;
			case 13: nColorLayoutId = R.id.settings_colorchoose_layout_13; break;
			case 14: nColorLayoutId = R.id.settings_colorchoose_layout_14; break;
			case 15: nColorLayoutId = R.id.settings_colorchoose_layout_15; break;
			case 16: nColorLayoutId = R.id.settings_colorchoose_layout_16; break;
			case 17: nColorLayoutId = R.id.settings_colorchoose_layout_17; break;		
			
			//  18-23
			case 18: nColorLayoutId = R.id.settings_colorchoose_layout_18; break;
			case 19: nColorLayoutId = R.id.settings_colorchoose_layout_19; break;
			case 20: nColorLayoutId = R.id.settings_colorchoose_layout_20; break;
			case 21: nColorLayoutId = R.id.settings_colorchoose_layout_21; break;
			case 22: nColorLayoutId = R.id.settings_colorchoose_layout_22; break;
			case 23: nColorLayoutId = R.id.settings_colorchoose_layout_23; break;		
			
			//  24-29
			case 24: nColorLayoutId = R.id.settings_colorchoose_layout_24; break;
			case 25: nColorLayoutId = R.id.settings_colorchoose_layout_25; break;
			case 26: nColorLayoutId = R.id.settings_colorchoose_layout_26; break;
			case 27: nColorLayoutId = R.id.settings_colorchoose_layout_27; break;
			case 28: nColorLayoutId = R.id.settings_colorchoose_layout_28; break;
			case 29: nColorLayoutId = R.id.settings_colorchoose_layout_29; break;		
			
			//  30-35
			case 30: nColorLayoutId = R.id.settings_colorchoose_layout_30; break;
			case 31: nColorLayoutId = R.id.settings_colorchoose_layout_31; break;
			case 32: nColorLayoutId = R.id.settings_colorchoose_layout_32; break;
			case 33: nColorLayoutId = R.id.settings_colorchoose_layout_33; break;
			case 34: nColorLayoutId = R.id.settings_colorchoose_layout_34; break;
			case 35: nColorLayoutId = R.id.settings_colorchoose_layout_35; break;		
			
			//  36-41
			case 36: nColorLayoutId = R.id.settings_colorchoose_layout_36; break;
			case 37: nColorLayoutId = R.id.settings_colorchoose_layout_37; break;
			case 38: nColorLayoutId = R.id.settings_colorchoose_layout_38; break;
			case 39: nColorLayoutId = R.id.settings_colorchoose_layout_39; break;
			case 40: nColorLayoutId = R.id.settings_colorchoose_layout_40; break;
			case 41: nColorLayoutId = R.id.settings_colorchoose_layout_41; break;
			
		}
		
		return nColorLayoutId;
	}
	
	private void populateFields() {
		
		{
			// Default
			View vwDefaultLayout = findViewById(R.id.settings_colorchoose_layout_default);
			vwDefaultLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -1 is autoboxed to Integer and marks the default choice, distinct from every
					// cell index.
					mColorSelectedListener.onColorSelected(-1);
					dismiss();
				}
			});
		}

		
		// Set color options
        for (int i=0; i < CALENDARCOLORCOUNT; ++i) {
        	View vwLayout = findViewById(getColorLayoutId(i));
        	
        	// Checked on each pass; in the other version the cells are still found and shown, but
        	// get no tag or listener, so tapping them does nothing.
        	if (AppInfo.instance().IsFullVersion()) {
        		// The index is stored as an Integer tag and read back on click, e.g. cell 7 gets
        		// tag 7 and reports onColorSelected(7).
        		vwLayout.setTag(i);
        		vwLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mColorSelectedListener.onColorSelected(v.getTag());
						dismiss();
					}
				});
        	}
        	
        }
	}
}
