/*
 * A modal dialog that gates access behind the stored password. Pressing OK compares the typed text
 * with the password held in SettingsDataManager's settings. On a match it closes and calls one of
 * the listener's two onOK overloads. On a mismatch it shows an error and stays open. Cancel closes
 * it without calling the listener.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

/**
 * Asks for the password set in the settings before a protected checklist or task is opened.
 * When a MenuItem was given, the right password resumes that menu action; otherwise it resumes
 * the row click for the given id.
 */
public class EnterPasswordDlg extends Dialog {

	public interface OnOKListener
	{
		void onOK(Long lChecklistId, boolean bIsTask);
		void onOK(MenuItem item);
	}
	
	/**
	 * Passed back unchanged, so it may be null when only a menu item is resumed.
	 */
	private Long mChecklistId;
	private MenuItem mMenuItem;
	private boolean mIsTask;
	private OnOKListener mListener;
	private EditText mPassword;
	
	public EnterPasswordDlg(Context context, Long lChecklistId, MenuItem item, boolean bIsTask, 
			OnOKListener listener)
	{
		super(context);
		mChecklistId = lChecklistId;
		mMenuItem = item;
		mIsTask = bIsTask;
		mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_enterpassword);
		setTitle("Enter Password");
		
		mPassword = (EditText) findViewById(R.id.enterpassword_edittext_password);
		
		Button btnOK = (Button) findViewById(R.id.app_btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String strPassword = mPassword.getText().toString();
				// String.equals is false for a null argument, so when no password is set no input
				// matches here.
				if (strPassword.equals(SettingsDataManager.getInstance().mSettingsData.mPassword))
				{
					dismiss();
					// A given menu item takes precedence, and the id and task flag are used only
					// when the item is null.
					if (mMenuItem != null)
						mListener.onOK(mMenuItem);
					else
						mListener.onOK(mChecklistId, mIsTask);
				}
				else
				{
					MessageBox.showMessageBox(getContext(), getContext().getString(R.string.app_error), 
							"The password is incorrect.");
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
}
