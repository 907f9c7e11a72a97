/*
 * Shows a dialog with the date-time picker layout and a fixed title, keeping the listener given at
 * construction in a field.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dordeto.CheckmarkLite.R;

public class DateTimePickerDlg extends Dialog {
	private DateTimePickedListener	mDateTimePickedListener;
	
	
	public interface DateTimePickedListener {
		/**
		 * Callback taking an untyped tag object, in the same form as the colour dialog's listener.
		 */
		public void oDateTimePicked(Object tagData);
	}	
	
	public DateTimePickerDlg(Context context, DateTimePickedListener listener) {
		super(context);
		mDateTimePickedListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dialog_datetimepicker);
        setTitle("Choose Date Time");
        populateFields();
	}

	private void populateFields() {


		
	}
}
