/*
 * Fills the about screen. The product name and note are chosen by whether the app is the full or
 * lite version, the version number comes from AppInfo, and a button opens the release notes
 * dialog. In the lite version the email section is hidden.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Help.ReleaseNotesDlg;

public class CheckmarkAboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about);
        
        // One vw variable is reused for each text view. Every full-version check reads the same
        // AppInfo instance, so the name, note and email visibility always agree.
        TextView vw = (TextView)findViewById(R.id.app_about_textview_productname);
        if(AppInfo.instance().IsFullVersion()){
        	vw.setText(R.string.app_about_productname);
        }else{
        	vw.setText(R.string.app_about_productnamelite);
        }
        
        vw = (TextView)findViewById(R.id.app_about_textview_version);
        // The version text is taken from a constant rather than a string resource.
        vw.setText(AppInfo.VERSION_NUMBER);
        
        vw = (TextView)findViewById(R.id.app_about_textview_note);
        if(AppInfo.instance().IsFullVersion()){
        	vw.setText(R.string.app_about_fullnote);
        }else{
        	vw.setText(R.string.app_about_litenote);
        }
        
        View layoutEmail = findViewById(R.id.app_about_layout_email);
        // if lite version hide the email layout
        if(!AppInfo.instance().IsFullVersion()){
        	layoutEmail.setVisibility(View.GONE);
        }
        
        Button btnReleaseNotes = (Button)findViewById(R.id.app_about_button_releasenotes);
        btnReleaseNotes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // A new dialog is built on each click, using this activity as its context.
		        ReleaseNotesDlg dlgReleaseNotes = new ReleaseNotesDlg(CheckmarkAboutActivity.this);
		        dlgReleaseNotes.show();	
			}
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
