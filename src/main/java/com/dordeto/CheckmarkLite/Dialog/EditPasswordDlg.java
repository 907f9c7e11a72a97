/*
 * A modal dialog for changing the app password. Pressing OK runs saveState, which checks the typed
 * old password against the one in SettingsDataManager's shared settings, and then checks the new
 * password against its confirmation. Only when both checks pass does the dialog close and hand the
 * new text to the listener. Cancel closes it without calling the listener.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

/**
 * Asks for a new password and its confirmation, and for the old password when one is set. The
 * listener gets the new password ("" when both new fields are left empty) and stores it.
 */
public class EditPasswordDlg extends Dialog {

	public interface OnOKListener
	{
		void onOK(String strPassword);
	}
	
	private OnOKListener mListener;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	
	public EditPasswordDlg(Context context, OnOKListener listener)
	{
		super(context);
		mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_dialog_editpassword);
		setTitle("Change Password");
		
		mOldPassword = (EditText) findViewById(R.id.editpassword_edittext_oldpassword);
		mNewPassword = (EditText) findViewById(R.id.editpassword_edittext_newpassword);
		mConfirmPassword = (EditText) findViewById(R.id.editpassword_edittext_confirmpassword);
		
		// The old password is only asked for when a password is set.
		View vwOldPassword = findViewById(R.id.editpassword_layout_oldpassword);
		vwOldPassword.setVisibility(SettingsDataManager.getInstance().mSettingsData.mPassword != null 
				? View.VISIBLE : View.GONE);
		
		Button btnOK = (Button) findViewById(R.id.app_btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// On failure saveState has already shown an error box and returns false, so the
				// dialog stays open with its fields kept for another try.
				if (saveState())
				{
					// The dialog is dismissed first, so the listener runs with the dialog already
					// closed.
					dismiss();
					mListener.onOK(mNewPassword.getText().toString());
				}
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.app_btn_back);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private boolean saveState()
	{
		// The stored password is read at each click, not once in onCreate, so it reflects the
		// setting at the moment OK is pressed.
		String strPassword = SettingsDataManager.getInstance().mSettingsData.mPassword;
		
		// A null password skips this check, matching the hidden field. A set password must match
		// exactly, e.g. stored "abc" and typed "ab" fails. A stored "" still shows the field and
		// needs it left empty.
		if (strPassword != null && !strPassword.equals(mOldPassword.getText().toString()))
		{
			MessageBox.showMessageBox(getContext(), getContext().getString(R.string.app_error), 
					"The old password is incorrect.");
			return false;
		}
		
		// Both fields empty counts as a match, which passes "" to the listener.
		if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString()))
		{
			MessageBox.showMessageBox(getContext(), getContext().getString(R.string.app_error), 
					"The new password and its confirmation do not match.");
			return false;
		}
		
		return true;
	}
}
