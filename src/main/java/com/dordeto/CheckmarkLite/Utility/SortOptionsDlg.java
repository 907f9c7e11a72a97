/*
 * Sort-choice dialog built on OptionsDlg. Each primary sort code in the settings map becomes a
 * row, skipped when it conflicts with the due-date or category visibility flags. A row shows the
 * primary's icon and name, plus a second image for its secondary sort. In the full version,
 * tapping that image cycles the secondary through allowed codes and writes it back into the
 * settings map. Selecting a row reports its SortOptionData to the listener. Codes 0 to 5 map to
 * due date, priority, letter, title without heading, finish date and category, as in getSortTitle.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortOptionsDlg extends OptionsDlg {
	
	/**
	 * Overwritten by the constructor; read when building the list and when cycling secondaries.
	 */
	private boolean mShowDueDate = true;	
	private boolean mShowCategory = true;
	
	
	public class SortOptionData {
		public short mPrimarySortOption;
		public short mSecondarySortOption;
		public String mOptionName;
		
		public SortOptionData(short nPrimary,short nSecondary,String strOptionName) {
			
			mPrimarySortOption = nPrimary;
			mOptionName = strOptionName;
			mSecondarySortOption = nSecondary;
		}
		
		public int getSortImage(int nSortOption) {
			// Codes with no case, such as 4, keep the due-date icon; 2 and 3 share the letter
			// icon.
			int nImgId = R.drawable.btn_sort_duedate;
			
			switch(nSortOption) {
			case 0:
				nImgId = R.drawable.btn_sort_duedate;
				break;
			case 1:
				nImgId = R.drawable.btn_sort_priority;
				break;
			case 2:
				nImgId = R.drawable.btn_sort_letter;
				break;
			case 3:
				nImgId = R.drawable.btn_sort_letter;
				break;
			case 5:
				nImgId = R.drawable.btn_sort_category;
				break;
			}
			
			return nImgId;
		}
		
		// Advances to the next secondary sort option that is valid for the primary one
		public void getSecondarySortOption(boolean bShowDueDate) {
			// Steps through 0 to 5, wrapping 6 to 0. It skips 3, skips 4 when due dates are shown,
			// and skips 0 when they are not. It also skips the primary code and the pairs 0/4 and
			// 2/3. Example with primary 1, secondary 2 and due dates shown: 3 and 4 are skipped
			// and 5 is chosen; from 5 it wraps to 0, which is accepted.
			do {
				mSecondarySortOption ++;
				if( mSecondarySortOption == 6 )
					mSecondarySortOption = 0;
			}
			while( mSecondarySortOption == 3 || 
					(mSecondarySortOption == 4 && bShowDueDate) || 
					(mSecondarySortOption == 0 && !bShowDueDate) || 
					mSecondarySortOption == mPrimarySortOption ||
					(mPrimarySortOption == 0 && mSecondarySortOption == 4) ||
					(mPrimarySortOption == 4 && mSecondarySortOption == 0) ||
					(mPrimarySortOption == 2 && mSecondarySortOption == 3) ||
					(mPrimarySortOption == 3 && mSecondarySortOption == 2));
		}
	}
	
	/**
	 * Any code outside 0 to 5 falls back to the due-date title.
	 */
	private String getSortTitle(int nSortOption) {
		int nTitleId = R.string.sort_byduedate;
		
		switch(nSortOption) {
		case 0:
			nTitleId = R.string.sort_byduedate;
			break;
		case 1:
			nTitleId = R.string.sort_bypriority;
			break;
		case 2:
			nTitleId = R.string.sort_byletter;
			break;
		case 3:
			nTitleId = R.string.sort_bytitlenoheading;
			break;
		case 4:
			nTitleId = R.string.sort_byfinishdate;
			break;
		case 5:
			nTitleId = R.string.sort_bycateogry;
			break;
		}
		return getContext().getResources().getString(nTitleId);
	}
	
	
	public SortOptionsDlg(Context context,OptionSelectedListener optionSelectedListener,boolean bShowDueDate,boolean bShowCategory) {
		// Passing null makes OptionsDlg fetch the rows from getOptionList in onCreate.
		super(context,null,optionSelectedListener);
		
		mShowDueDate = bShowDueDate;
		mShowCategory = bShowCategory;
	}
	
	@Override    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	protected int getOptionDialogId() {
		return R.layout.options_dialog_sort;
	}
	
	protected int getOptionDialogRowId() {
		return R.layout.options_dialog_sort_row;
	}
	
	protected String getTitle() {
		return getContext().getResources().getString(R.string.contextmenu_sort);
	}
	
	protected Object[] getOptionList() {
		// Rows follow the map's key order, except that code 4 is moved to the front. Code 4
		// survives the filter only when due dates are hidden, and code 0 only when they are shown.
		List<SortOptionData> sortOptions = new ArrayList<SortOptionData>();
		Map<Short,Short> options = SettingsDataManager.getInstance().mSettingsData.mSecondarySortOptions;
		
		for( short nPrimary : options.keySet() ) {
			
			if( (mShowDueDate && nPrimary == 4) ||
				(!mShowDueDate && nPrimary == 0) || 
				(!mShowCategory && nPrimary == 5)) {
				continue;
			}
			
			// The stored map value becomes the row's starting secondary sort.
			SortOptionData option = new SortOptionData(nPrimary,options.get(nPrimary),getSortTitle(nPrimary));
			
			if( nPrimary == 4 )
				sortOptions.add(0,option);
			else
				sortOptions.add(option);
			
			
		}
		return sortOptions.toArray();
	}
	

	
	protected String getOptionName(Object obj) {
		SortOptionData data = (SortOptionData)obj;
		return data.mOptionName;
	}
	
	protected int getOptionNameImage(Object obj) {
		SortOptionData data = (SortOptionData)obj;
		return data.getSortImage(data.mPrimarySortOption);
	}
	
	
	protected void buildOptionRowExtra(View layout,Object obj) {
		
		SortOptionData data = (SortOptionData)obj;
		
		ImageView vwSecondary = (ImageView)layout.findViewById(R.id.sortoptionlistrow_imageview_secondary);
		// The click handler reads the row's data back from this tag.
		vwSecondary.setTag(data);
		
		vwSecondary.setImageResource(data.getSortImage(data.mSecondarySortOption));
		
		// Without the full version no listener is set, so the secondary is only displayed.
		if( AppInfo.instance().IsFullVersion() ) {
			vwSecondary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SortOptionData data = (SortOptionData)view.getTag();
					// This mutates the same object tagged on the row, so selecting the row
					// afterwards reports the new secondary.
					data.getSecondarySortOption(mShowDueDate);
					
					ImageView imgSecondary = (ImageView) view;
					imgSecondary.setImageResource(data.getSortImage(data.mSecondarySortOption));
					
					Map<Short,Short> sortOptions = SettingsDataManager.getInstance().mSettingsData.mSecondarySortOptions;
					// Writing back into the settings map means the next dialog starts from this
					// secondary.
					sortOptions.put(data.mPrimarySortOption, data.mSecondarySortOption);
					
				}
			});
		}
	}
	
	
	

	
}
