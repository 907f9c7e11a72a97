/*
 * Help dialog for editing an item. It hides the menu and symbol sections, shows field and button
 * help, and picks the title and visible fields from two flags: whether the checklist is a task
 * checklist, and whether the edited entry is a task or item rather than a checklist or category.
 */
package com.dordeto.CheckmarkLite.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.R;

public class EditItemContextHelpDlg extends BaseContextHelpDlg {
	/**
	 * True for task checklists; it chooses the title set and shows the category field.
	 */
	private boolean mIsTaskChecklist;
	/**
	 * True when editing a task or item, false for a checklist or category.
	 */
	private boolean mIsTaskOrItem;
	private LayoutInflater mInflater;
	
	public EditItemContextHelpDlg(BaseActivity activity, boolean bIsTaskChecklist, boolean bIsTaskOrItem) {
		super(activity);
		
		mIsTaskChecklist = bIsTaskChecklist;
		mIsTaskOrItem = bIsTaskOrItem;
		mInflater = activity.getLayoutInflater();
	}
	
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        HideMenuSection();
        HideSymbolSection();
        
        TextView vwTitle = (TextView) findViewById(R.id.app_help_textview_description);
        // Maps the two flags onto four titles: task checklist with item gives the task title, task
        // checklist without gives the checklist title, otherwise item gives the check item title
        // and non-item gives the category title.
        if (mIsTaskChecklist) {
        	vwTitle.setText(mIsTaskOrItem ? R.string.app_help_title_task : R.string.app_help_title_checklist);
        } else {
        	vwTitle.setText(mIsTaskOrItem ? R.string.app_help_title_checkitem : R.string.app_help_title_checkcategory);
        }

        LinearLayout layoutFields = (LinearLayout) findViewById(R.id.app_help_layout_fields);
        LinearLayout layoutContents = (LinearLayout) layoutFields.findViewById(R.id.app_help_layout_contents);
        View vw = mInflater.inflate(R.layout.app_help_fields_edititem, null);
        layoutContents.addView(vw);
        
        LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.app_help_layout_buttons);
        LinearLayout layoutContents1 = (LinearLayout) layoutButtons.findViewById(R.id.app_help_layout_contents);
        vw = mInflater.inflate(R.layout.app_help_buttons_edititem, null);
        layoutContents1.addView(vw);
        
        // These lookups work only after the fields layout has been inflated into layoutFields
        // above. Quantity shows only for an item in a non-task checklist, for example false and
        // true; category shows only for task checklists.
        vw = layoutFields.findViewById(R.id.app_help_fields_quantity);
        vw.setVisibility(!mIsTaskChecklist && mIsTaskOrItem ? View.VISIBLE : View.GONE);
        vw = layoutFields.findViewById(R.id.app_help_fields_category);
        vw.setVisibility(mIsTaskChecklist ? View.VISIBLE : View.GONE);

        setExpandHandler(layoutFields);
        setExpandHandler(layoutButtons);
    }	
}
