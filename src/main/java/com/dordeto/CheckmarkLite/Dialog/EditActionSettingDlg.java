/*
 * Edits a ChecklistDataActionInfo's action list as one row per action, each row holding an icon
 * and a text field. populateFields builds a row for every existing item, then a blank row for each
 * action type not yet present. Each row's view tag is its item, and mActionItemViewList keeps the
 * rows in display order. Saving rebuilds the item list from rows with non-blank text, dismisses
 * the dialog, and hands the same info object to the listener.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditActionSettingDlg extends Dialog {
	private		OnOKListener			mListener;
	private 	LayoutInflater			mInflater = null;
	private 	LinearLayout			mLayout = null;
	/**
	 * Rows in display order; insertions use the same index here and in mLayout so that saveState
	 * writes items in the order they are shown.
	 */
	private		List<View>				mActionItemViewList = null;
	/**
	 * The caller's object, which saveState overwrites in place rather than copying.
	 */
	private		ChecklistDataActionInfo	mActionInfo = null;
	/**
	 * Maps action type to the most recently built row of that type; populateFields reads it only
	 * to find types that have no row yet.
	 */
	private		HashMap<Short, View>	mActionMap = null;
	
	public interface OnOKListener {
		public void onOK(ChecklistDataActionInfo ActionInfo);
	}

	public EditActionSettingDlg(Context context, ChecklistDataActionInfo actionInfo, OnOKListener listener) {
		super(context);
		mListener = listener;
		mActionInfo = actionInfo;
		mActionItemViewList = new ArrayList<View>();
		mActionMap = new HashMap<Short, View>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.checklist_edit_actionsetup);
		setTitle("Action Settings");
		
		mInflater = getLayoutInflater();
		mLayout = (LinearLayout) findViewById(R.id.actionlist_layout);
	
		{  // Save Button
			Button buttonOK = (Button) findViewById(R.id.app_btn_save);
			
			buttonOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// saveState returns true in every case, so Save always dismisses the dialog
					// before handing the updated info to the listener.
					if (saveState()) {
						dismiss();
						mListener.onOK(mActionInfo);
					}
				}
			});
		}
		
		{  // Back Button
			Button buttonBack = (Button) findViewById(R.id.app_btn_back);
			
			buttonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		populateFields();
	}
	
	private void populateFields() {

		{  // Build the action list
			// Existing items come first, then blanks: with items of types 0 and 2 and ACTION_LAST
			// of 4, the rows are 0, 2, blank 1, blank 3.
			for (ChecklistDataActionItem item : mActionInfo.mActionItemList) {
				buildActionRow(item, -1);
			}
			
			// Build other action types for adding
			for (short nType=0; nType < ChecklistDataActionItem.ACTION_LAST; ++nType) {
				
				if (!mActionMap.containsKey(nType)) {
					ChecklistDataActionItem item = new ChecklistDataActionItem();
					item.mType = nType;
					buildActionRow(item, -1);
				}
			}
		}
	}
	
	/**
	 * nIndex of -1 appends the row; any other value inserts it directly below the row at that
	 * index.
	 */
	private void buildActionRow(final ChecklistDataActionItem item, int nIndex) {
		View layoutRow = mInflater.inflate(R.layout.checklist_edit_actionsetup_row, null);
		
		layoutRow.setTag(item);
		
		// Action Icon
		ImageView imgName = (ImageView) layoutRow.findViewById(R.id.actionlistrow_imageview_name);
		imgName.setImageResource(item.getImageSource(false));
		// The item is also tagged on the icon so its click handler can read the type to copy.
		imgName.setTag(item);
		imgName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add a new row of the same type
				ChecklistDataActionItem itemOrig = (ChecklistDataActionItem) v.getTag();
				ChecklistDataActionItem item = new ChecklistDataActionItem();
				item.mType = itemOrig.mType;
				
				//  Add under this layout
				View vwRow= (View) v.getParent().getParent();
				int nIndex = mLayout.indexOfChild(vwRow);
				
				// Tapping the icon of the row at index 3 inserts a blank row of the same type at
				// index 4.
				buildActionRow(item, nIndex);	
			}
		});
		imgName.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EditText txtData = (EditText) ((ViewGroup)v.getParent().getParent()).findViewById(R.id.actionlistrow_edittext_name);
				txtData.getText().clear();
				// Returning true consumes the long press so the ordinary click, which would add a
				// row, does not also fire.
				return true;
			}
		});
		
		// Action Data
		EditText txtData = (EditText) layoutRow.findViewById(R.id.actionlistrow_edittext_name);
		
		// mData must be non-null here, and ACTION_HINTS needs an entry for every type index.
		if (item.mData.equals("")){
			txtData.setHint(ChecklistDataActionItem.ACTION_HINTS[item.mType]);
		}
		
		txtData.setText(item.mData);
		
		if ((item.mType == ChecklistDataActionItem.ACTION_PHONE)||(item.mType == ChecklistDataActionItem.ACTION_MSG)) {
			txtData.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		
		if (item.mType == ChecklistDataActionItem.ACTION_EMAIL) {
			txtData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		if (item.mType == ChecklistDataActionItem.ACTION_MAP) {
			txtData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		}
		
		if (item.mType == ChecklistDataActionItem.ACTION_BROWSE) {
			txtData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		}
		
		
		// Add row to list
		if (nIndex >= 0) {
			// The +1 places the new row after the tapped one, both in the layout and in the list.
			mLayout.addView(layoutRow, nIndex + 1);
			mActionItemViewList.add(nIndex+1, layoutRow);
		} else {
			mLayout.addView(layoutRow);
			mActionItemViewList.add(layoutRow);
		}
		
		mActionMap.put(item.mType, layoutRow);
	}
	
	private boolean saveState() {
		// Row items are the existing tag objects, so kept items are updated in place; any row left
		// blank, including a cleared one, drops out.
		mActionInfo.mActionItemList.clear();
		
		for (View vwItem : mActionItemViewList) {
			EditText txtData = (EditText) vwItem.findViewById(R.id.actionlistrow_edittext_name);
			
			// Trimming means text of only spaces counts as empty and the action is not saved.
			String strData = txtData.getEditableText().toString().trim();
			
			if (!strData.equals("")) {
				ChecklistDataActionItem item = (ChecklistDataActionItem) vwItem.getTag();
				item.mData = strData;
				mActionInfo.mActionItemList.add(item);
			}
		}
		
		return true;
	}
	
}
