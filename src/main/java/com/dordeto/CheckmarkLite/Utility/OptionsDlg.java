/*
 * Abstract dialog that lists options as tappable rows, one per object. The option array comes from
 * the constructor or, when that is null, from getOptionList during onCreate. Subclasses supply the
 * title, each row's name and image, and may swap layouts or add to a row through
 * buildOptionRowExtra. Tapping a row hands its object to the listener and closes the dialog.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.R;

public abstract class OptionsDlg extends Dialog {

	private LayoutInflater mInflater = null;
	private LinearLayout mLayout = null;
	/**
	 * Stays null until onCreate when the constructor received null.
	 */
	private Object[] mOptionLst = null;
	
	private OptionSelectedListener mOptionSelectedListener;
	
	/**
	 * Receives the same object that was tagged on the tapped row.
	 */
	public interface OptionSelectedListener {		
        void onOptionSelected(Object objOption);
    }
	
	public OptionsDlg(Context context,Object[] optionLst,OptionSelectedListener optionSelectedListener) {
		super(context);
		
		mOptionLst = optionLst;
		mOptionSelectedListener = optionSelectedListener;
	}

	@Override    
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findViewById can locate the row container.
		setContentView(getOptionDialogId());		
		setTitle(getTitle());
		
		mInflater = getLayoutInflater();
			
		mLayout = (LinearLayout)findViewById(R.id.optionlist_layout);
		
		// If both the constructor list and getOptionList are null, the loop below throws
		// NullPointerException.
		if( mOptionLst == null ) {
			mOptionLst = getOptionList();
		}
		
		for(Object obj : mOptionLst) {
			buildOptionRow(obj);
		}    
	}
	
	/**
	 * Default has no options; subclasses that pass null to the constructor must override this.
	 */
	protected Object[] getOptionList() {
		return null;
	}
	
	protected abstract String getTitle();
	protected abstract String getOptionName(Object obj);
	/**
	 * A negative result hides the row's image; zero or above is used as a drawable resource id.
	 */
	protected abstract int getOptionNameImage(Object obj);
	
	
	protected int getOptionDialogId() {
		return R.layout.options_dialog;
	}
	
	protected int getOptionDialogRowId() {
		return R.layout.options_dialog_row;
	}
	
	/**
	 * Hook called after the image and name are set and before the row is added to the dialog.
	 */
	protected void buildOptionRowExtra(View layout,Object obj) {
		
	}

	
	public class OptionData {
		public short mOption;
		public String mOptionName;
						
		public OptionData(short nOption,String strOptionName) {			
			mOption = nOption;
			mOptionName = strOptionName;			
		}
	}
	
	private void buildOptionRow(Object obj) {
		
		View layoutRow = mInflater.inflate(getOptionDialogRowId(), null);
		// The tag carries the option object to the click handler, which reads it back from the
		// view.
		layoutRow.setTag(obj);
		
		ImageView imgName = (ImageView)layoutRow.findViewById(R.id.optionlistrow_imageview_name);
		int nImgResId = getOptionNameImage(obj);
		if( nImgResId >= 0 )
			imgName.setImageResource(nImgResId);
		else
			imgName.setVisibility(View.GONE);
		
		TextView txtName = (TextView)layoutRow.findViewById(R.id.optionlistrow_textview_name);		
		txtName.setText(getOptionName(obj));
		
		layoutRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The listener runs before dismiss, so it sees the dialog still open.
            	mOptionSelectedListener.onOptionSelected(view.getTag());
            	OptionsDlg.this.dismiss();	
            }            
        });
		
		buildOptionRowExtra(layoutRow,obj);
		
		mLayout.addView(layoutRow);
		
	}
	
}
