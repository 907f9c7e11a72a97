/*
 * Help dialog for the checklist detail screen. It hides the field and button sections, fills the
 * options menu, context menu and symbol sections with screen-specific layouts, and makes each
 * section expandable.
 */
package com.dordeto.CheckmarkLite.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.R;

public class ChecklistDetailContextHelpDlg extends BaseContextHelpDlg {
	private LayoutInflater mInflater;
	
	public ChecklistDetailContextHelpDlg(BaseActivity activity) {
		super(activity);
		mInflater = activity.getLayoutInflater();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first so the shared layout exists before the sections are looked up or hidden.
        super.onCreate(savedInstanceState);
        
        HideFieldSection();
        HideButtonSection();
        
        TextView txtDescription = (TextView) findViewById(R.id.app_help_textview_description);
        txtDescription.setText(R.string.app_help_title_checkdetail);
        
        LinearLayout layoutMenuOptions = (LinearLayout) findViewById(R.id.app_help_layout_menu_options);
        // Each section holds its own app_help_layout_contents with the same id, so the lookup is
        // scoped to the section layout and not to the whole dialog.
        LinearLayout layoutContents = (LinearLayout) layoutMenuOptions.findViewById(R.id.app_help_layout_contents);
        // Inflated with no parent, so layout_ attributes on the inflated root are ignored and
        // addView gives it default parameters.
        View vwMenu = mInflater.inflate(R.layout.app_help_menu_options_checklistdetail, null);
        layoutContents.addView(vwMenu);

        LinearLayout layoutMenuContext = (LinearLayout) findViewById(R.id.app_help_layout_menu_context);
        LinearLayout layoutContents1 = (LinearLayout) layoutMenuContext.findViewById(R.id.app_help_layout_contents);
        vwMenu = mInflater.inflate(R.layout.app_help_menu_context_checklistdetail, null);
        layoutContents1.addView(vwMenu);
        
        LinearLayout layoutSymbols = (LinearLayout) findViewById(R.id.app_help_layout_symbols);
        LinearLayout layoutContents2 = (LinearLayout) layoutSymbols.findViewById(R.id.app_help_layout_contents);
        View vwSymbols = mInflater.inflate(R.layout.app_help_symbols_checklistdetail, null);
        layoutContents2.addView(vwSymbols);
        
        // The outer menu section gets a toggle as well, so the whole menu area can collapse along
        // with each of its sub-sections.
        View vwParent = findViewById(R.id.app_help_layout_menu);
        setExpandHandler(vwParent);
        setExpandHandler(layoutMenuOptions);
        setExpandHandler(layoutMenuContext);
        setExpandHandler(layoutSymbols);
     }	
}
