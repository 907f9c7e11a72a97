/*
 * Edits one checklist entry held in the static ChecklistItemMenuHandler.mEditData. The form reads
 * the entry in populateFields and writes it back in place in saveState. When mType is 0, the form
 * drops the quantity and action rows, shows the color and formula rows, and switches its titles to
 * the category strings. Save writes the entry and finishes with RESULT_OK. Save & Add writes it,
 * then swaps in a fresh item of the same type and clears the form, and Cancel reports RESULT_OK if
 * any such add happened. Actions come either from a dialog that edits mEditData's action info
 * directly or from a picked contact, and both paths end in OnActionSetupOKListener.
 */
package com.dordeto.CheckmarkLite;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.ContactsAPI.ContactsAPI;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.Dialog.ColorChooseDlg;
import com.dordeto.CheckmarkLite.Dialog.EditActionSettingDlg;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.EditItemContextHelpDlg;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.Utility.ActionEditMethodOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

import java.util.Calendar;

public class CreateChecklistItemActivity extends BaseActivity {

    /**
     * Request code for the contact picker; onActivityResult matches on it.
     */
    private static final int IMPORT_CONTACT = 0;
        
    private EditText mTitleText;
    private EditText mNoteText;
    private EditText mQuantityText;
    private EditText mUnitText;    
    private Button mEndDate;
    /**
     * Chosen once per creation: saved state first, then the intent extra, then false. Edit mode
     * hides Save & Add and the soft keyboard at start.
     */
    private Boolean mEditMode;
        
    /**
     * showDialog id for the due-date picker.
     */
    static final int ENDDATE_DIALOG_ID = 0;
    /**
     * Picked due date, with the month zero-based as DatePicker and Calendar give it. A year of 0
     * means nothing has been picked or loaded, and the picker then opens on today.
     */
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    
	/**
	 * Set by each Save & Add, so that Cancel still reports RESULT_OK and the caller refreshes for
	 * the entries already saved.
	 */
	private boolean mNeedRefresh = false;
	
    public static final String EDITMODE = "EditMode";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_item_edit);       

        // The ternary yields null when there is no saved state, which sends the lookup on to the
        // intent.
        mEditMode = (savedInstanceState != null)? savedInstanceState.getBoolean(EDITMODE) : null;
        if(mEditMode == null){
        	Bundle bundle = getIntent().getExtras();

        	mEditMode = bundle != null && bundle.containsKey(EDITMODE)? bundle.getBoolean(EDITMODE) : null;
        }
        if(mEditMode == null){
        	mEditMode = false;
        }
        
        mTitleText = (EditText) findViewById(R.id.checklist_edit_edittext_title);
        mNoteText = (EditText) findViewById(R.id.checklist_edit_edittext_note);
        mQuantityText = (EditText) findViewById(R.id.checklist_edit_edittext_quantity);
        mUnitText     = (EditText) findViewById(R.id.checklist_edit_edittext_unit);

        
        // Due Date
        mEndDate = (Button) findViewById(R.id.checklist_edit_button_duedate);
        mEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The button acts as a toggle: with no date it opens the picker, and with a date
            	// one tap clears the text, after which saveState stores no due date. The picked
            	// fields remain and preset the picker next time.
            	if(mEndDate.getText().equals("")){
            		showDialog(ENDDATE_DIALOG_ID);
            	}
            	else{
            		mEndDate.setText("");
            	}
            }
        });


        if(ChecklistItemMenuHandler.mEditData.mType == 0){
        	View layoutQuantity = findViewById(R.id.checklistitem_layout_quantity);
        	layoutQuantity.setVisibility(View.GONE);        	
        }

        if(mEditMode){
        	setAppTitle(ChecklistItemMenuHandler.mEditData.mType == 0 ? R.string.app_title_editcategory : R.string.app_title_edititem);      
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
        }
        else
        {
        	setAppTitle(ChecklistItemMenuHandler.mEditData.mType == 0 ? R.string.app_title_newcategory : R.string.app_title_newitem);      
        }
        
        
        
        View layoutAction = findViewById(R.id.checklistitem_layout_action);
        // The action strip opens a chooser between importing a contact and editing actions by
        // hand.
        layoutAction.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	ActionEditMethodOptionsDlg dlg = new ActionEditMethodOptionsDlg(CreateChecklistItemActivity.this, new OnActionMethodOptionSelectedListener()); 
                dlg.show();
            }
        });
        
        // For mType 0, the color and formula rows show and the action row hides.
        if(ChecklistItemMenuHandler.mEditData.mType == 0){
	        View layout = findViewById(R.id.checklistitem_tablerow_color);
	        layout.setVisibility(View.VISIBLE);

	        findViewById(R.id.checklistitem_tablerow_action).setVisibility(View.GONE);      
	        
	        View layoutFormula = findViewById(R.id.checklistitem_tablerow_formula);
	        layoutFormula.setVisibility(View.VISIBLE);      
	        
        }

        // Save
        Button btnSave = (Button) findViewById(R.id.app_btn_save);
        // Disabled until the title has non-blank text. The title watcher enables it, including
        // when populateFields fills the title at the end of onCreate.
        btnSave.setEnabled(false);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if(saveState()){
            		setResult(RESULT_OK);
            		finish();
            	}
            }
        });
                
        // Save & Add
        Button btnSaveAdd = (Button) findViewById(R.id.app_btn_saveadd);
        // In edit mode the button is hidden with INVISIBLE, which keeps its space in the button
        // row.
        if(!mEditMode){
	        btnSaveAdd.setEnabled(false);
	        btnSaveAdd.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	if(saveState()){
	            		// reset all fields, keep the node type
	            		mNeedRefresh = true;
	            		resetFields();
	            	}
	            }
	        });
        }
        else{
        	btnSaveAdd.setVisibility(View.INVISIBLE);
        }
 
        // Cancel
        Button btnCancel = (Button) findViewById(R.id.app_btn_back);
        btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	setResult(mNeedRefresh? RESULT_OK : RESULT_CANCELED);
                    finish();
                }
        });
          
        
        // Add event to disable button if title is blank
        mTitleText.addTextChangedListener(new TextWatcher() {
 
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
            
        	// Both buttons follow the trimmed title: a title of only spaces disables them, and " a
        	// " enables them.
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		Button btnSave = (Button) findViewById(R.id.app_btn_save);
        		btnSave.setEnabled(s.toString().trim().length() > 0);  
        		Button btnSaveAdd = (Button) findViewById(R.id.app_btn_saveadd);
        		btnSaveAdd.setEnabled(s.toString().trim().length() > 0);
            }
        });
            
        
        // Filled once, so typed edits stay when the screen pauses and resumes.
        populateFields();
        
        setHelpOnClickHandler(true);
        
        // Focus on title text
        mTitleText.requestFocus();
    }

    @Override
	protected BaseContextHelpDlg createHelpDlg(){
	    // The help dialog gets false and whether mType is 1.
	    return new EditItemContextHelpDlg( this, false, ChecklistItemMenuHandler.mEditData.mType == 1);
	}
  
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the mode across re-creation; onCreate prefers this value over the intent extra.
		outState.putBoolean(EDITMODE, mEditMode);
	}


	@Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Runs after a successful Save & Add. mEditData is replaced with a new CheckListItem that
     * keeps only mType, so the next entry starts from that item's defaults and the form no longer
     * edits the saved entry.
     */
    private void resetFields(){
    	int nNodeType = ChecklistItemMenuHandler.mEditData.mType;
    	ChecklistItemMenuHandler.mEditData = new CheckListItem();
    	ChecklistItemMenuHandler.mEditData.mType = nNodeType;	
        mTitleText.setText("");

        ChecklistItemMenuHandler.mEditData.mActionInfo.mActionItemList.clear();
        populateActionItems();

    	mQuantityText.setText("");
    	mUnitText.setText("");    	
        mNoteText.setText("");
        
        // The color row now edits the new entry.
        TextView txtColor = (TextView) findViewById(R.id.checklist_edit_textview_color);
        txtColor.setTag(ChecklistItemMenuHandler.mEditData);
        setColor(txtColor, ChecklistItemMenuHandler.mEditData.mColor);
        
        // A zeroed year makes the next picker open on today.
        mEndDay = 0;
        mEndMonth = 0;
        mEndYear = 0;
        mEndDate.setText("");       
        
        mTitleText.requestFocus();
        
        Button btnSaveAdd = (Button) findViewById(R.id.app_btn_saveadd);
        btnSaveAdd.setEnabled(false);
    }
    
    private void populateFields() {
    	
    	CheckListItem data = ChecklistItemMenuHandler.mEditData;
        mTitleText.setText(data.mTitle);
        // Integer.MAX_VALUE marks no quantity, so both quantity and unit stay blank. saveState
        // writes that value back whenever the quantity field is empty.
        if(data.mNumber != Integer.MAX_VALUE){
	        mQuantityText.setText(data.mNumber.toString());
	        mUnitText.setText(data.mUnit);
        }
        mNoteText.setText(data.mNote);
        if(data.mDueDate != null){
        	int nEndDate[] = new int[3];
			// parseDate fills year, month and day in that order. If it fails, the button stays
			// blank and the next save clears the due date.
			if(DateTimeFormatter.parseDate(nEndDate, data.mDueDate)){
				mEndYear  = nEndDate[0];
				mEndMonth = nEndDate[1];
				mEndDay   = nEndDate[2];
	        	mEndDate.setText( DateTimeFormatter.getFormatDate(mEndYear, mEndMonth, mEndDay, 2));
        	}
        }
        
        
        TextView txtColor = (TextView) findViewById(R.id.checklist_edit_textview_color);
        // The tag links the color row to the item that the color listener should change.
        txtColor.setTag(data);
        setColor(txtColor, data.mColor);
        
        txtColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	ColorChooseDlg dialog = new ColorChooseDlg(CreateChecklistItemActivity.this, new OnCalendarColorOptionSelectedListener(view));
            	dialog.show();
            }
        });
        
        CheckBox cbxShowTotal = (CheckBox) findViewById(R.id.checklistitem_checkbox_showtotal);
        cbxShowTotal.setChecked(data.mShowTotal);
        
        populateActionItems();
    }

    private void setColor(TextView txtColor, int nColor){
    	// A negative color means none: the text reads "none" on a clear background. Otherwise the
    	// value indexes CALENDARCOLOR_DARK_TYPES, so 3 picks its fourth entry.
    	if(nColor<0){
    		txtColor.setText(R.string.settings_none);
    		txtColor.setBackgroundResource(android.R.color.transparent);
        }else{
        	txtColor.setText("");
        	txtColor.setBackgroundResource(ColorChooseDlg.CALENDARCOLOR_DARK_TYPES[nColor]);
        }
    }
    private boolean saveState() {
    	// Writes the form into mEditData in place; title, unit and note are trimmed.
    	ChecklistItemMenuHandler.mEditData.mTitle = mTitleText.getText().toString().trim(); 
    	ChecklistItemMenuHandler.mEditData.mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
    	
    	String strQuantity = mQuantityText.getText().toString().trim();
    	if(!strQuantity.equals("")){
    		// The field takes digits only, so parseInt fails only past the int range; the save is
    		// then refused.
    		try {
    			ChecklistItemMenuHandler.mEditData.mNumber = Integer.parseInt(strQuantity);
    		} catch (NumberFormatException e) {
    			MessageBox.showMessageBox(this, "Error", "The quantity is too large.");
    			return false;
    		}
    		// The unit is stored only alongside a quantity. With an empty quantity the old unit
    		// stays on the item, but populateFields will not show it.
    		ChecklistItemMenuHandler.mEditData.mUnit = mUnitText.getText().toString().trim();
    	}
    	else{
    		ChecklistItemMenuHandler.mEditData.mNumber = Integer.MAX_VALUE;
    	}
    	
    	ChecklistItemMenuHandler.mEditData.mNote = mNoteText.getText().toString().trim(); 


    	// The button text decides, not the date fields: cleared text means no due date even though
    	// the fields keep the last pick.
    	if(!mEndDate.getText().toString().trim().equals("")){
    		ChecklistItemMenuHandler.mEditData.mDueDate = DateTimeFormatter.getDateForSave(mEndYear, mEndMonth, mEndDay);
    	}
    	else{
    		ChecklistItemMenuHandler.mEditData.mDueDate = null;
    	}

    	// When a list is set, each saved entry is also added to it, once per Save or Save & Add.
    	if(ChecklistItemMenuHandler.mEditDataLst != null){
    		ChecklistItemMenuHandler.mEditDataLst.add(ChecklistItemMenuHandler.mEditData);
    	}
    	
        CheckBox cbxShowTotal = (CheckBox) findViewById(R.id.checklistitem_checkbox_showtotal);
        ChecklistItemMenuHandler.mEditData.mShowTotal = cbxShowTotal.isChecked();
    	
    	// Callers treat true as permission to finish or reset.
    	return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
        case ENDDATE_DIALOG_ID:
        {
        	DatePickerDialog dialog;
        	// A previously picked or loaded date presets the picker; otherwise it opens on today.
        	if(mEndYear != 0)
    			dialog = new DatePickerDialog(this, mDateSetListenerEndDate, mEndYear, mEndMonth, mEndDay);
    		else{
	    		Calendar c = Calendar.getInstance();
	            int cyear = c.get(Calendar.YEAR);
	            int month = c.get(Calendar.MONTH);
	            int day = c.get(Calendar.DAY_OF_MONTH);        			
	
	            dialog = new DatePickerDialog(this, mDateSetListenerEndDate, cyear, month, day);
    		}
    		return dialog;
    	}
        default:
        	return null;
    	}
    }

    private DatePickerDialog.OnDateSetListener mDateSetListenerEndDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mEndYear = year;		
            mEndMonth = monthOfYear;
            mEndDay = dayOfMonth;

            mEndDate.setText( DateTimeFormatter.getFormatDate(mEndYear, mEndMonth, mEndDay, 2));

        }
    };

    
    private class OnActionMethodOptionSelectedListener implements OptionsDlg.OptionSelectedListener{

        public void onOptionSelected(Object obj) {
        	
        	ActionEditMethodOptionsDlg.ActionEditMethodOptionData data = (ActionEditMethodOptionsDlg.ActionEditMethodOptionData) obj;
        	// Import starts the contact picker and continues in onActivityResult. Any other option
        	// edits mEditData's own action info in place.
        	if(data.mOption.intValue() == ActionEditMethodOptionsDlg.ACTIONITEM_IMPORTCONTACT)
        	{
    	        Intent intent = ContactsAPI.instance().getContactIntent();	        
    	        startActivityForResult(intent, IMPORT_CONTACT);
        	}
        	else
        	{

            	EditActionSettingDlg dlg = new EditActionSettingDlg(CreateChecklistItemActivity.this, ChecklistItemMenuHandler.mEditData.mActionInfo, new  OnActionSetupOKListener());        			
            	dlg.show();

        	}
        }
    
   	}

    private class OnActionSetupOKListener implements EditActionSettingDlg.OnOKListener{

		/**
		 * Both action paths finish here. The manual path hands back mEditData's own action info,
		 * which needs no copy, while contact import hands over a new object whose contents are
		 * copied in. The icon strip is rebuilt either way.
		 */
		public void onOK(ChecklistDataActionInfo actionInfo) {
			if(actionInfo != ChecklistItemMenuHandler.mEditData.mActionInfo){ // if diff from original / protect referencing itself
				ChecklistItemMenuHandler.mEditData.mActionInfo.copy(actionInfo);
			}
			populateActionItems();
		}
    }

    
    private class OnCalendarColorOptionSelectedListener implements ColorChooseDlg.ColorSelectedListener{

    	private View mView;
    	
		public OnCalendarColorOptionSelectedListener(View view) {
			mView = view; 
		}
    	
        public void onColorSelected(Object obj) {
        	Integer nColor = (Integer) obj;
        	TextView txtColor = (TextView) mView ;
        	setColor(txtColor, nColor);
        	// The item comes from the view's tag, which populateFields and resetFields set to
        	// mEditData, so the color lands on that item.
        	CheckListItem data = (CheckListItem) mView.getTag();
        	data.mColor = nColor;
        }
   	}

    
     
    
    private void populateActionItems() {
    	
        LinearLayout layoutAction = (LinearLayout)findViewById(R.id.checklistitem_layout_action);        
        // Rebuilt from scratch on each call so the icons match the current list: one image per
        // action item, and none when the list is empty.
        layoutAction.removeAllViews();

        for(ChecklistDataActionItem item: ChecklistItemMenuHandler.mEditData.mActionInfo.mActionItemList)
        {
        	ImageView imgActionItem = new ImageView(this);
        	imgActionItem.setImageResource(item.getImageSource(false));
        	layoutAction.addView(imgActionItem);
        }
    	
	}
 
    
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        
        switch (reqCode) {
         case IMPORT_CONTACT:
        	// A cancelled pick, or any other request code, does nothing.
        	if (resultCode == RESULT_OK){
    			Uri contactData = data.getData();
    			
    			Cursor c =  managedQuery(contactData, null, null, null, null);
    			// Only the first row of the returned contact is used; an empty cursor leaves the
    			// actions unchanged.
    			if (c.moveToFirst()) {
    				String id = ContactsAPI.instance().getContanctId(c);
    				
    				// Build actions from the picked contact
    				ChecklistDataActionInfo actionInfo = new ChecklistDataActionInfo();
    				// The new action info is filled from the contact and reaches mEditData through
    				// OnActionSetupOKListener when the dialog's OK fires.
    				actionInfo.getContactActionItems(getContentResolver(), id);
    				
					EditActionSettingDlg dlg = new EditActionSettingDlg(CreateChecklistItemActivity.this, actionInfo, new  OnActionSetupOKListener());        			
					dlg.show();
    			}
    		}
     
    	 break;
        }
    

    }

}
