/*
 * Base dialog for the context help screens. It loads the shared help layout, sets the parent
 * activity's title, and wires the OK and show-at-startup buttons. Subclasses call super.onCreate,
 * hide the sections they do not use, fill the rest with inflated content, and make each section
 * collapsible through setExpandHandler.
 */
package com.dordeto.CheckmarkLite.Help;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.ButtonData.BaseButtonData;
import com.dordeto.CheckmarkLite.ButtonData.CheckButtonShowHelpAtStartupSetupData;
import com.dordeto.CheckmarkLite.R;

public class BaseContextHelpDlg extends Dialog {
	private BaseActivity mParentActivity;
	
	
	/**
	 * The dialog keeps the BaseActivity itself because onCreate reads its mTitle field.
	 */
	public BaseContextHelpDlg(BaseActivity activity) {
		super(activity);
        mParentActivity = activity;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set throws
        // at run time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_dialog_help);
        
        TextView txtTitle = (TextView) findViewById(R.id.app_help_textview_title);
        txtTitle.setText(mParentActivity.mTitle);
        
        Button btnOK = (Button) findViewById(R.id.contexthelp_button_ok);
        btnOK.setOnClickListener(new onOKListener());
        
        Button btnShowHelpAtStartup = (Button) findViewById(R.id.app_help_button_showatstartup);
        CheckButtonShowHelpAtStartupSetupData btnCheckData = new CheckButtonShowHelpAtStartupSetupData(btnShowHelpAtStartup);
        // The button's tag holds its data object, so the click handler can reach it from the view
        // alone and set its checked state.
        btnShowHelpAtStartup.setTag(btnCheckData);
        btnCheckData.setButtonState();
        btnShowHelpAtStartup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseButtonData btnData = (BaseButtonData) v.getTag();
                btnData.onButtonClicked();
            }
        });        
    }
    
	/**
	 * The Hide methods use findViewById, so they work only after onCreate has set the content
	 * view.
	 */
	protected void HideMenuSection() {
		LinearLayout vw = (LinearLayout) findViewById(R.id.app_help_layout_menu);
		vw.setVisibility(View.GONE);
	}
	
	protected void HideSymbolSection() {
		LinearLayout vw = (LinearLayout) findViewById(R.id.app_help_layout_symbols);
		vw.setVisibility(View.GONE);
	}
	
	protected void HideButtonSection() {
		LinearLayout vw = (LinearLayout) findViewById(R.id.app_help_layout_buttons);
		vw.setVisibility(View.GONE);
	}
	
	protected void HideFieldSection() {
		LinearLayout vw = (LinearLayout) findViewById(R.id.app_help_layout_fields);
		vw.setVisibility(View.GONE);
	}
	
	/**
	 * Makes vwParent toggle its own app_help_layout_contents child on each click, and swaps the
	 * expand icon to match. vwParent must contain both ids, and its tag is overwritten with the
	 * contents view.
	 */
	protected void setExpandHandler(View vwParent) {
		vwParent.setClickable(true);
		final View btnExpand = vwParent.findViewById(R.id.app_help_button_expand);
		View layout = vwParent.findViewById(R.id.app_help_layout_contents);
		vwParent.setTag(layout);
		vwParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View vwContents = (View) v.getTag();
				vwContents.setVisibility(vwContents.isShown() ? View.GONE : View.VISIBLE);
				
				// Reads isShown after the toggle, so newly visible contents get the collapse icon
				// and hidden contents get the expand icon.
				btnExpand.setBackgroundResource(vwContents.isShown() ? R.drawable.button_collapse : R.drawable.button_expand);
			}
		});
	}	
	
	/**
	 * Handles click event to dismiss the dialog
	 */
	private class onOKListener implements View.OnClickListener {
		public void onClick(View v) {
		  BaseContextHelpDlg.this.dismiss();
		}
	}	
}
