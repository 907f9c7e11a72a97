/*
 * A dialog without a title bar that shows the release notes layout with a heading built from the
 * version number; its OK button dismisses it.
 */
package com.dordeto.CheckmarkLite.Help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.R;

public class ReleaseNotesDlg extends Dialog {
	
	public ReleaseNotesDlg(Context ctx) {
		super(ctx);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as with the help dialogs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog_releasenotes);
        
        TextView txtTitle = (TextView) findViewById(R.id.releasenotesdlg_textview_title);
        // With VERSION_NUMBER "5.3", the heading reads "Version 5.3 Release Notes".
        txtTitle.setText("Version " + AppInfo.VERSION_NUMBER + " Release Notes");
        
        // The release notes layout uses the same OK button id as the help dialogs.
        Button btnOK = (Button) findViewById(R.id.contexthelp_button_ok);
        btnOK.setOnClickListener(new onOKListener());
    }
    
	/**
	 * Handles click event to dismiss the dialog
	 */
	private class onOKListener implements View.OnClickListener {
		public void onClick(View v) {
			ReleaseNotesDlg.this.dismiss();
		}
	}	
}
