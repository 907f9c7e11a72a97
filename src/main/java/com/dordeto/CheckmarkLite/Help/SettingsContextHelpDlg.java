/*
 * Fills the shared context help dialog with help for the settings screen. After the base onCreate
 * runs, it hides the menu and button sections, sets the description title, and inflates the
 * settings field and symbol layouts into the fields and symbols sections, then registers expand
 * handlers on the section layouts.
 */
package com.dordeto.CheckmarkLite.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.R;

public class SettingsContextHelpDlg extends BaseContextHelpDlg
{
	private LayoutInflater mInflater;
		
	public SettingsContextHelpDlg(BaseActivity activity)
	{
		super(activity);
		
		mInflater = activity.getLayoutInflater();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		HideMenuSection();
		HideButtonSection();
		
		TextView textView = (TextView) findViewById(R.id.app_help_textview_description);
		textView.setText(R.string.app_help_title_settings);

		
		LinearLayout layoutFields = (LinearLayout) findViewById(R.id.app_help_layout_fields);
		// Each section has its own child with the shared contents id, so the lookup is scoped to
		// the section layout rather than to the whole dialog.
		LinearLayout layoutContents = (LinearLayout) layoutFields.findViewById(R.id.app_help_layout_contents);
		
		View vwFields = mInflater.inflate(R.layout.app_help_fields_settings, null);
		layoutContents.addView(vwFields);
		
		
		LinearLayout layoutSymbols = (LinearLayout) findViewById(R.id.app_help_layout_symbols);
		LinearLayout layoutSymbolContents = (LinearLayout) layoutSymbols.findViewById(R.id.app_help_layout_contents);
		
		View vwSymbols = mInflater.inflate(R.layout.app_help_symbols_settings, null);
		layoutSymbolContents.addView(vwSymbols);
		
		
		View vwParent = findViewById(R.id.app_help_layout_menu);
		setExpandHandler(vwParent);
		setExpandHandler(layoutFields);
		setExpandHandler(layoutSymbols);
	}
}
