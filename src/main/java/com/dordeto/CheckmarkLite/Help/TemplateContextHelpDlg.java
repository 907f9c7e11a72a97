/*
 * Fills the shared context help dialog with help for the template screen. After the base onCreate
 * runs, it hides the field and button sections and sets the description title. Within the menu
 * section, it hides the options part and inflates the template context-menu help into the context
 * part. It then adds the template symbols layout and registers expand handlers on the menu,
 * context-menu and symbols layouts.
 */
package com.dordeto.CheckmarkLite.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.R;

public class TemplateContextHelpDlg extends BaseContextHelpDlg
{
	private LayoutInflater mInflater;
		
	public TemplateContextHelpDlg(BaseActivity activity)
	{
		super(activity);
		
		mInflater = activity.getLayoutInflater();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		HideFieldSection();
		HideButtonSection();
		
		TextView textView = (TextView) findViewById(R.id.app_help_textview_description);
		textView.setText(R.string.app_help_title_template);

		
		// Only the context-menu part of the menu section applies here, so the options part is
		// removed from the layout with GONE.
		LinearLayout layoutOptions = (LinearLayout) findViewById(R.id.app_help_layout_menu_options);
		layoutOptions.setVisibility(View.GONE);
		
		LinearLayout layoutMenuContext = (LinearLayout) findViewById(R.id.app_help_layout_menu_context);
		// The contents id recurs in several sections, so it is looked up inside the context-menu
		// layout to reach that section's own container.
		LinearLayout layoutContents = (LinearLayout) layoutMenuContext.findViewById(R.id.app_help_layout_contents);
		
		View vwMenu = mInflater.inflate(R.layout.app_help_menu_context_template, null);
		layoutContents.addView(vwMenu);
		
		
		LinearLayout layoutSymbols = (LinearLayout) findViewById(R.id.app_help_layout_symbols);
		LinearLayout layoutSymbolContents = (LinearLayout) layoutSymbols.findViewById(R.id.app_help_layout_contents);
		
		View vwSymbols = mInflater.inflate(R.layout.app_help_symbols_template, null);
		layoutSymbolContents.addView(vwSymbols);
		
		
		View vwParent = findViewById(R.id.app_help_layout_menu);
		setExpandHandler(vwParent);
		setExpandHandler(layoutMenuContext);
		setExpandHandler(layoutSymbols);
	}
}
