/*
 * Provides the screen for creating a new checklist or task record, or editing an existing one, and
 * saving it to the database, an optional calendar event and an alarm. onCreate reads the record
 * id, type, category, title, due date and parent id from saved state or intent extras and wires
 * every button; onResume then calls populateFields, which fills the widgets from the record in the
 * database or sets defaults for a new one. Picker and settings dialogs write into the start and
 * due date fields and into the shared mData object. saveState copies the widgets into mData, syncs
 * the calendar event, creates or updates the row, then sets or cancels the alarm. A date or time
 * counts as set only while its button shows text; the integer fields keep the last picked values.
 */
package com.dordeto.CheckmarkLite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dordeto.CheckmarkLite.ContactsAPI.ContactsAPI;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataRepeatInfo;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Dialog.DateTimePickerDlg;
import com.dordeto.CheckmarkLite.Dialog.EditActionSettingDlg;
import com.dordeto.CheckmarkLite.Dialog.EditAlarmSettingDlg;
import com.dordeto.CheckmarkLite.Dialog.EditRepeatSettingDlg;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.EditItemContextHelpDlg;
import com.dordeto.CheckmarkLite.Settings.CalendarSettings;
import com.dordeto.CheckmarkLite.Utility.ActionEditMethodOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;
import com.dordeto.CheckmarkLite.Utility.CalendarOptionData;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;

import java.util.Calendar;
import java.util.Set;

public class CreateChecklistActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult when picking a contact and matched again in
	 * onActivityResult; it shares the value 0 with ENDDATE_DIALOG_ID, but request codes and dialog
	 * ids are separate namespaces.
	 */
	private static final int IMPORT_CONTACT = 0;
	/**
	 * Dialog ids passed to showDialog by the date and time buttons and switched on in
	 * onCreateDialog; each id must stay distinct from the others.
	 */
	static final int ENDDATE_DIALOG_ID = 0;
	static final int ENDTIME_DIALOG_ID = 1;
	static final int STARTDATE_DIALOG_ID = 2;
	static final int STARTTIME_DIALOG_ID = 3;  
	
	//Field tag names in intent extra data
	public static final String EXTRADATA_PARENTCHECKLISTID = "ParentId";

	public static final String EXTRADATA_EDITMODE = "EditMode";

	/**
	 * Tab ids passed to onTabClicked, which shows the page whose id matches and hides the other.
	 */
	private static final int TABID_GENERAL = 0;
	private static final int TABID_DATE = 1;

    /**
     * Static, so it is shared by every instance; while it is non-null, saveState adds the id of
     * each record it saves successfully.
     */
    public static Set<Long> mTaskIdLst = null;
    
    /**
     * Null or not positive means a new record; saveState sets it from createChecklist's result,
     * and resetFields sets it back to null so the next Save & Add inserts another row.
     */
    private Long mChecklistId = null;
    /**
     * Type 0 selects the checklist titles and shows the GTasks row; any other value selects the
     * task titles. Defaults to 1 when neither saved state nor the intent supplies one.
     */
    private Short mType = (short) 1;
    /**
     * Category from the intent extras; populateFields treats 1 and -1 as no preset and selects the
     * first spinner entry.
     */
    private Integer mCategoryId = 1;
    private EditText mTitleText;
    private Spinner mSpinnerCategories;
    private EditText mNoteText;
    private Button mStartDate;
    /**
     * Start date and time parts as given by the pickers, with a zero-based month as in
     * Calendar.MONTH; a year or hour of 0 makes onCreateDialog open the picker at the current date
     * or time.
     */
    private int mStartYear = 0;
    private int mStartMonth = 0;
    private int mStartDay = 0;
    private int mStartHour = 0;
    private int mStartMinute = 0;
    private Button mStartTime;
    private Button mEndDate;
    /**
     * Due date and time parts; Clear blanks only the button texts and leaves these values in
     * place, so saveState decides by the button text whether a due date exists.
     */
    private int mEndYear = 0;
    private int mEndMonth = 0;
    private int mEndDay = 0;
    private int mEndHour = 0;
    private int mEndMinute = 0;
    private Button mEndTime;
    /**
     * Set once Save & Add has stored a record, so Back reports RESULT_OK even though the screen
     * currently shows an unsaved blank form.
     */
    private boolean mNeedRefresh = false;
    /**
     * Set by Back so that onSaveInstanceState, which can run while the activity finishes, does not
     * save edits the user walked away from.
     */
    private boolean mCancel = false;
	private CheckBox mSyncToCalendar;
    private CheckBox mSyncToGTasks;
	private CheckBox mPasswordProtected;

	/**
	 * Opened in onCreate before populateFields needs it in onResume, and closed in onDestroy.
	 */
	private CheckmarkDbAdapter mDbHelper;
    
	private static String LOG_TAG = "Create checklist";
	
    private View mGeneralTabPage;
    private View mDateTabPage;
    private View mGeneralTab;
    private View mDateTab;
    private ImageView mGeneralTabImageView;
    private ImageView mDateTabImageView;
    private TextView mGeneralTabTextView;
    private TextView mDateTabTextView;

	/**
	 * Priority 0 to 3 for none, low, medium and high; setPriorityImage highlights the matching
	 * icon.
	 */
	private short mPriority = 0;
    private Button mBtnAlarm;
    private Button mBtnRepeat;
   	/**
   	 * The one record object holding the title, dates, action, alarm and repeat info and calendar
   	 * event id; populateFields fetches into it and saveState writes from it.
   	 */
   	private ChecklistData mData;
   	/**
   	 * When positive, saveState stores it as the record's parent, and populateFields hides the
   	 * repeat row.
   	 */
   	private Long mParentChecklistId;

    /**
     * Stores the picked due date, shows it, and enables the controls that need a due date; the
     * calendar checkbox is pre-checked only when the record already has a linked event id.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerEndDate =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mEndYear = year;
                mEndMonth = monthOfYear;
                mEndDay = dayOfMonth;
                mEndDate.setText(DateTimeFormatter.getFormatDate(mEndYear,mEndMonth, mEndDay, 2));
                mEndTime.setEnabled(true);
                mBtnAlarm.setEnabled(true);
                mBtnRepeat.setEnabled(true);
                mSyncToCalendar.setEnabled(true);
                mSyncToCalendar.setChecked(!mData.mCalendarUri.equals(""));
            }
        };

    /**
     * Stores the picked start date and enables the start time button, which stays disabled while
     * there is no start date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerStartDate =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mStartYear = year;
                    mStartMonth = monthOfYear;
                    mStartDay = dayOfMonth;
                    mStartDate.setText(DateTimeFormatter.getFormatDate(mStartYear,mStartMonth, mStartDay, 2));
                    mStartTime.setEnabled(true);
                }
            };

    /**
     * Stores the picked start time and shows it in 24-hour or 12-hour form as the global setting
     * says.
     */
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mStartHour = hourOfDay;
                    mStartMinute = minute;
                    mStartTime.setText(DateTimeFormatter.getFormatTime(mStartHour, mStartMinute,SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
                }
            };

    /**
     * Stores the picked due time, formatted the same way as the start time.
     */
    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mEndHour = hourOfDay;
                    mEndMinute = minute;
                    mEndTime.setText(DateTimeFormatter.getFormatTime(mEndHour, mEndMinute,SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checklist_edit);
      	// mData must exist before any listener or populateFields reads it.
      	mData = new ChecklistData(); 
        mDbHelper = new CheckmarkDbAdapter(this);
        mDbHelper.open();
        
        // Wires the two tabs and opens the general tab first.
        initializeTableRow();
        
    		
        mTitleText = (EditText) findViewById(R.id.checklist_edit_edittext_title);
        mSpinnerCategories = (Spinner) findViewById(R.id.checklist_edit_spinner_category);
        mNoteText = (EditText) findViewById(R.id.checklist_edit_edittext_note);
		mSyncToCalendar = (CheckBox)findViewById(R.id.checklist_edit_checkbox_synctocal);
		mSyncToGTasks = (CheckBox)findViewById(R.id.checklist_edit_checkbox_syncgtasks);
		mPasswordProtected = (CheckBox)findViewById(R.id.checklist_edit_checkbox_passwordprotected);
        mStartDate = (Button) findViewById(R.id.checklist_edit_button_startdate);
        mEndDate = (Button) findViewById(R.id.checklist_edit_button_duedate);
 

        // Restored state wins: a positive saved id skips the intent extras below. Bundle.getLong
        // returns 0 for a missing key, so a restored new record without an id gives 0 here and
        // falls through to the extras.
        mChecklistId = (savedInstanceState != null) ? Long.valueOf(savedInstanceState.getLong("_id"))  : null;
        mType = savedInstanceState != null ? savedInstanceState.getShort("Type") : (short) 1;
        mParentChecklistId = (savedInstanceState != null) ? Long.valueOf(savedInstanceState.getLong(EXTRADATA_PARENTCHECKLISTID))  : null;  
        // A fresh start, or a restore without a stored id, rebuilds id, type, category, title, due
        // date and parent from the intent extras, overwriting the values read from the bundle.
        if (mChecklistId == null || mChecklistId <= 0) {
            Bundle extras = getIntent().getExtras(); 
            // Extras without "_id" leave the id null, which marks a new record for the rest of the
            // activity.
            mChecklistId = extras != null && extras.containsKey("_id") ? Long.valueOf(extras.getLong("_id")) : null;
            mType = extras != null && extras.containsKey("Type") ? extras.getShort("Type") : (short) 1;
            mCategoryId = extras != null && extras.containsKey("Category") ? extras.getInt("Category") : 1;
            String strTitle = extras != null && extras.containsKey("Title") ? extras.getString("Title") : "";
            mTitleText.setText(strTitle);
            // A preset due date is parsed into year, month and day slots 0, 1 and 2; if parsing
            // fails the due date stays unset and its button stays blank.
            String strDueDate = extras != null && extras.containsKey("EndDate") ? extras.getString("EndDate") : "";
            if (!strDueDate.equals("")) {
            	int nEndDate[] = new int[3];
            	if (DateTimeFormatter.parseDate(nEndDate, strDueDate)) {
            		mEndYear = nEndDate[0];
            		mEndMonth = nEndDate[1];
            		mEndDay = nEndDate[2];
            		mEndDate.setText(DateTimeFormatter.getFormatDate(mEndYear,mEndMonth,mEndDay,2));
            	}
            }
            mParentChecklistId = extras != null && extras.containsKey(EXTRADATA_PARENTCHECKLISTID) ? Long.valueOf(extras.getLong(EXTRADATA_PARENTCHECKLISTID)) : null;
        }
        // An existing record gets an edit title, a new one a create title; type 0 picks the
        // checklist wording either way.
        if (mChecklistId != null && mChecklistId > 0) {
			setAppTitle(mType.shortValue() == 0 ? R.string.app_title_editchecklist : R.string.app_title_edittask);
			// Keep the soft keyboard hidden when editing an existing item
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		else
			//If this is not existing checklist, then it is new checklist
			setAppTitle(mType.shortValue() == 0 ? R.string.app_title_newchecklist : R.string.app_title_newtask);

        //captured event on taped action method box
        View layoutAction = findViewById(R.id.checklistedit_layout_title);
        // Tapping the action icon area opens the action method options;
        // OnActionMethodOptionSelectedListener handles the choice.
        layoutAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //show option menus in dialog
                ActionEditMethodOptionsDlg dlg = new ActionEditMethodOptionsDlg(CreateChecklistActivity.this, new OnActionMethodOptionSelectedListener());
                dlg.show();
            }
        });


        // Wires the four priority buttons; setStartDate also looks up mStartTime, which later code
        // uses.
        setPriority();
        
        setStartDate();
        
        // An empty due date opens the date picker straight away; otherwise the user chooses
        // between editing and clearing. Clearing also resets alarm and repeat info, because both
        // are tied to the due date.
        mEndDate.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (mEndDate.getText().equals("")) {
        			showDialog(ENDDATE_DIALOG_ID);
        		}
        		else {
                    //ask if user want to edit or clear end date
                    AlertDialog dlgConfirm = new AlertDialog.Builder(CreateChecklistActivity.this).create();
                    dlgConfirm.setTitle("Due date");
                    dlgConfirm.setMessage("Do you want to modify the due date or clear the due date? The alarm and repeat settings will also be cleared if the due date is cleared.");
                    dlgConfirm.setButton("Edit",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //show dialog to allow pick due date
                            showDialog(ENDDATE_DIALOG_ID);
                        }
                    });
                    dlgConfirm.setButton3("Clear", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //clear due date
                            mEndDate.setText("");
                            mEndTime.setText("");
                            mEndTime.setEnabled(false);
                            //clear alarm info
                            mBtnAlarm.setText("");
                            mData.mAlarmInfo.resetDefault();
                            mBtnRepeat.setText("");
                            mData.mRepeatInfo.resetDefault(); 
                            mBtnRepeat.setEnabled(false);
                            mSyncToCalendar.setEnabled(false);
                            mSyncToCalendar.setChecked(false);
                        }
                    });
                    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
                    dlgConfirm.show();
        		}
        	}
        });

        // Assigned after the due date listener that refers to it; this works because that listener
        // runs only on a click, after onCreate has returned.
        mEndTime = (Button) findViewById(R.id.checklist_edit_button_duetime);
        mEndTime.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (mEndTime.getText().equals("")) {
        			showDialog(ENDTIME_DIALOG_ID);
        		}
        		else {
                    //ask if user want to edit or clear due time
                    AlertDialog dlgConfirm = new AlertDialog.Builder(CreateChecklistActivity.this).create();
                    dlgConfirm.setTitle("Due time");
                    dlgConfirm.setMessage("Do you want to modify the due time or clear the due time? Alarm with relative setting will also be cleared if the due time is cleared.");
                    dlgConfirm.setButton("Edit",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //show dialog to allow pick due time
                            showDialog(ENDTIME_DIALOG_ID);
                        }
                    });
                    dlgConfirm.setButton3("Clear", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //clear due time
                            mEndTime.setText("");
                            //clear alarm info if it has time related setting 
                            if (mData.mAlarmInfo.mType.shortValue() == ChecklistDataAlarmInfo.RELATIVETYPE) {
                                mBtnAlarm.setText("");
                                mData.mAlarmInfo.resetDefault();
                            }
                        }
                    });
                    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
        			dlgConfirm.show();
        		}
        	}
        });
        
        mBtnAlarm = (Button) findViewById(R.id.checklist_edit_button_alarm);
        // Before opening the alarm dialog, blank absolute alarm fields are seeded from the due
        // date and time, or from now when those are unset. A due hour of 0 counts as unset, so a
        // midnight due time seeds the current time. The last argument tells the dialog whether a
        // due time is shown.
        mBtnAlarm.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		//use due date as reference date if absolute alarm date is empty
        		if (mData.mAlarmInfo.mAbsoluteDate.equals(""))
        			//absolute date is empty, attempt to use due date as reference date if due date setting exist
        			if (mEndYear > 0) 
        				mData.mAlarmInfo.mAbsoluteDate = DateTimeFormatter.getDateForSave(mEndYear, mEndMonth, mEndDay);
        			else {
        				//due date setting does not exist, then use current date as reference date
        				Calendar c = Calendar.getInstance();
        				mData.mAlarmInfo.mAbsoluteDate = DateTimeFormatter.getDateForSave(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        			}
        		
        		//use due time as time reference if absolute alarm time is empty
        		if (mData.mAlarmInfo.mAbsoluteTime.equals(""))
        			//absolute time is empty, attempt to use due time as reference time if due time setting exist
        			if (mEndHour > 0) 
        				mData.mAlarmInfo.mAbsoluteTime = DateTimeFormatter.getTimeForSave(mEndHour, mEndMinute);
        			else {
        				//due time setting does not exist, then use current time as reference time
        				Calendar c = Calendar.getInstance();
        				mData.mAlarmInfo.mAbsoluteTime = DateTimeFormatter.getTimeForSave(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        			}
          		
        		// allow user to enter alarm time setting
               	EditAlarmSettingDlg dlg = new EditAlarmSettingDlg(CreateChecklistActivity.this,mData.mAlarmInfo,new OnAlarmSetupOKListener(),!mEndTime.getText().equals(""));
               	dlg.show(); 
        	}
        });
        
        mBtnRepeat = (Button) findViewById(R.id.checklist_edit_button_repeat);
        // The repeat start date is always taken from the due date fields; the button is enabled
        // only while a due date is set.
        mBtnRepeat.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		//use due date as repeat start date
        		mData.mRepeatInfo.mStartDate = DateTimeFormatter.getDateForSave(mEndYear, mEndMonth, mEndDay);
        		
        		EditRepeatSettingDlg dlg = new EditRepeatSettingDlg(CreateChecklistActivity.this,mData.mRepeatInfo,new OnRepeatSetupOKListener());
        		dlg.show();
        	}
        });
        
        Button btnSave = (Button) findViewById(R.id.app_btn_save);
        
       	// Save starts enabled only for a non-blank trimmed title; the TextWatcher below keeps it
       	// in step as the user types.
       	btnSave.setEnabled(!mTitleText.getText().toString().trim().equals(""));
        // When saveState returns false the record got no id, so the screen stays open.
        btnSave.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View view) {
        		if (saveState()) {
        			setResult(RESULT_OK);
        			finish();
        		}
        	}
    	});
        
        Button btnSaveAdd = (Button) findViewById(R.id.app_btn_saveadd);
        // Save & Add exists only for new records; for an existing one it is made INVISIBLE, which
        // keeps its space in the layout.
        if (mChecklistId == null) {
        	btnSaveAdd.setEnabled(!mTitleText.getText().toString().trim().equals(""));
        	btnSaveAdd.setOnClickListener(new View.OnClickListener() {
        		
        		public void onClick(View view) {
        			// After a successful save the form is blanked for the next item; mNeedRefresh
        			// makes a later Back still report RESULT_OK.
        			if (saveState()) {
            			setResult(RESULT_OK);
            			mNeedRefresh = true;
            			resetFields();
            		}
        		}
        	});
        }
        else
        	btnSaveAdd.setVisibility(View.INVISIBLE);
        
        Button btnCancel = (Button) findViewById(R.id.app_btn_back);
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View view) {
        		// Back does not save; mCancel stops onSaveInstanceState from saving while the
        		// activity finishes.
        		mCancel = true;
        		setResult(mNeedRefresh ? RESULT_OK : RESULT_CANCELED);
        		finish();
        	}

        }); 
        
        mTitleText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Looks the buttons up on each change, because the ones found in onCreate are
				// locals of that method.
				Button btnSave = ((Button) findViewById(R.id.app_btn_save));
				btnSave.setEnabled(s.toString().trim().length() > 0);

				Button btnSaveAdd = ((Button) findViewById(R.id.app_btn_saveadd));
				// Save & Add is only touched for new records, since it is hidden for existing
				// ones.
				if (mChecklistId == null || mChecklistId <= 0)
					btnSaveAdd.setEnabled(s.toString().trim().length() > 0);

			}
        });

        //show or hide sync to calendar if local calendar is set
   		View vw = findViewById(R.id.checklist_edit_tablerow_synccalendar);
   		// The manual calendar checkbox is hidden when no calendar is chosen, or when auto sync is
   		// on, because saveState then syncs whatever the checkbox says.
   		vw.setVisibility(SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID) || SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar.booleanValue() ? View.GONE : View.VISIBLE);
   		
 		//show or hide sync to GTasks flag if global setting on GTasks exist
   		vw = findViewById(R.id.checklist_edit_tablerow_syncgtasks);
		// The GTasks option applies only to type 0 records and only when a GTasks account is
		// configured.
		vw.setVisibility(mType.shortValue() == 0 && SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount != null ? View.VISIBLE : View.GONE);
		
 		//show or hide password protected flag if global setting on password setting exist
   		vw = findViewById(R.id.checklist_edit_tablerow_passwordprotected);
		// The password option is shown only when a global password has been set.
		vw.setVisibility(SettingsDataManager.getInstance().mSettingsData.mPassword != null ? View.VISIBLE : View.GONE);
		
		//enable help buttons for contextual help
		setHelpOnClickHandler(true);
    }
    
    /**
     * Wires the two tab headers and caches the views onTabClicked switches; those views must be
     * found before the first onTabClicked call at the end.
     */
    private void initializeTableRow() {
        //captured event on clicking general tab
        View vwGeneralTab = findViewById(R.id.checklistedit_tab_general);
        vwGeneralTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	onTabClicked(TABID_GENERAL);
            }
        });
        
        //captured event on clicking date tab
        View vwDateTab = findViewById(R.id.checklistedit_tab_date);
        vwDateTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	onTabClicked(TABID_DATE);
            }
        });
        
    	mGeneralTabPage = findViewById(R.id.checklistedit_layout_general);
    	mDateTabPage = findViewById(R.id.checklistedit_layout_date);
    	
    	mGeneralTab = findViewById(R.id.checklistedit_tab_general);
    	mDateTab = findViewById(R.id.checklistedit_tab_date);
    	
    	mGeneralTabImageView = (ImageView)findViewById(R.id.checklistedit_imageview_general);
    	mDateTabImageView = (ImageView)findViewById(R.id.checklistedit_imageview_date);
    	mGeneralTabTextView = (TextView)findViewById(R.id.checklistedit_textview_general);
    	mDateTabTextView = (TextView)findViewById(R.id.checklistedit_textview_date);
   	
    	//set initial tab to general tab
    	onTabClicked(TABID_GENERAL);
    }
    
	@Override
	protected BaseContextHelpDlg createHelpDlg() {
		return new EditItemContextHelpDlg(this,true,mType.shortValue() == 1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // Saving here persists the edits before the activity may be destroyed. For a new item this
	    // also creates the row, so the id written below lets the restored activity reload it. A
	    // blank title is not saved, as Save refuses it.
	    if (!mCancel && !mTitleText.getText().toString().trim().equals(""))
	    	saveState();
	    
		// The id and type are written only for a saved record; without an id, onCreate rebuilds
		// everything from the intent extras instead.
		if (mChecklistId != null && mChecklistId > 0) {
			outState.putLong("_id", mChecklistId);
			outState.putShort("Type", mType);
		}
		
		// A parent id of 0 or less is not written, and getLong's default of 0 is treated as no
		// parent on restore.
		if (mParentChecklistId != null && mParentChecklistId > 0)
			outState.putLong(EXTRADATA_PARENTCHECKLISTID, mParentChecklistId);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDbHelper.close();
	}

	/**
	 * Wires the start date and start time buttons with the same pick-or-confirm pattern as the due
	 * date, and assigns mStartTime. Start values drive no alarm or repeat, so clearing them
	 * touches nothing else.
	 */
	private void setStartDate() {
        mStartDate.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		if (mStartDate.getText().equals("")) {
        			showDialog(STARTDATE_DIALOG_ID);
        		}
        		else {
                    //ask if user want to edit or clear start date
                    AlertDialog dlgConfirm = new AlertDialog.Builder(CreateChecklistActivity.this).create();
                    dlgConfirm.setTitle("Start date");
                    dlgConfirm.setMessage("Do you want to modify the start date or clear the start date?");
                    dlgConfirm.setButton("Edit",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //show dialog to allow pick start date
                            showDialog(STARTDATE_DIALOG_ID);
                        }
                    });
                    dlgConfirm.setButton3("Clear", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //clear start date
                            mStartDate.setText("");
                            // Clearing the start date also clears and disables the start time,
                            // since a time without a date is not allowed.
                            mStartTime.setText("");
                            mStartTime.setEnabled(false);
                        }
                    });
                    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
                    dlgConfirm.show();
        		}
        	}
        });

        mStartTime = (Button) findViewById(R.id.checklist_edit_button_starttime);
        mStartTime.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (mStartTime.getText().equals("")) {
        			showDialog(STARTTIME_DIALOG_ID);
        		}
        		else {
                    //ask if user want to edit or clear start time
                    AlertDialog dlgConfirm = new AlertDialog.Builder(CreateChecklistActivity.this).create();
                    dlgConfirm.setTitle("Start time");
                    dlgConfirm.setMessage("Do you want to modify the start time or clear the start time?");
                    dlgConfirm.setButton("Edit",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //show dialog to allow pick start time
                            showDialog(STARTTIME_DIALOG_ID);
                        }
                    });
                    dlgConfirm.setButton3("Clear", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //clear start time
                            mStartTime.setText("");
                        }
                    });
                    dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });
        			dlgConfirm.show();
        		}
        	}
        });
	}
	
	/**
	 * Returns the form to a blank new-record state after Save & Add. Type, category spinner and
	 * parent id are kept, so the next item is created with the same type and under the same
	 * parent; the integer date parts are zeroed so pickers open at today.
	 */
	private void resetFields() {
		mTitleText.setText("");
        mData.mActionInfo.mActionItemList.clear();
        populateActionItems();
		mPriority = 0;
		setPriorityImage();
        mNoteText.setText("");
        mSyncToGTasks.setChecked(false);
        mPasswordProtected.setChecked(false);
        mData.mGTaskAccount = null;
    	mStartDay = 0;
    	mStartMonth = 0;
    	mStartYear = 0;
        mStartDate.setText(""); 
    	mStartMinute = 0;
    	mStartHour = 0;
        mStartTime.setText(""); 
        mStartTime.setEnabled(false);
    	mEndDay = 0;
    	mEndMonth = 0;
    	mEndYear = 0;
        mEndDate.setText(""); 
    	mEndMinute = 0;
    	mEndHour = 0;
        mEndTime.setText(""); 
        mEndTime.setEnabled(false);
        mBtnAlarm.setText("");
        mData.mAlarmInfo.resetDefault();
        mBtnRepeat.setText("");
        mData.mRepeatInfo.resetDefault();
        mBtnRepeat.setEnabled(false);
        mSyncToCalendar.setEnabled(false);
        mSyncToCalendar.setChecked(false);
        mData.mCalendarUri = "";
        // Null makes the next saveState call createChecklist instead of updating the row just
        // saved.
        mChecklistId = null;
		mTitleText.requestFocus();
		Button btnSaveAdd = ((Button) findViewById(R.id.app_btn_saveadd));
		// Stays disabled until the TextWatcher sees a non-blank title.
		btnSaveAdd.setEnabled(false);
	}

	/**
	 * Loads the category list once if empty and rebinds the spinner. For an existing record it
	 * fetches the row into mData and fills every widget from it; for a new record it only picks
	 * the category and sets which date-dependent controls are enabled.
	 */
	private void populateFields() {
    	if (ChecklistCategoryDataManager.getInstance().mCategoryIdList.size() == 0)
    		ChecklistCategoryDataManager.getInstance().getDataFromDatabase(mDbHelper);
		
        ArrayAdapter<String> adapterCategories = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ChecklistCategoryDataManager.getInstance().getVisibleCategoryNameList());
        adapterCategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCategories.setAdapter(adapterCategories);
        if (mChecklistId != null && mChecklistId > 0) {
        	mData.mChecklistId = mChecklistId;
        	mDbHelper.mDbaChecklist.fetchChecklist(mData);
            mTitleText.setText(mData.mTitle);
            populateActionItems();
           	// Selects the spinner position whose visible category id matches the record; if the
           	// category is not among the visible ones the first entry stays selected.
           	mSpinnerCategories.setSelection(0);
            int pos = 0;
            for (int Id : ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList()) {
            	if (Id == mData.mCategoryId) {
             		mSpinnerCategories.setSelection(pos);
             		break;
            	}
            	pos++;
            }
           	mPriority = mData.mPriority;
          	setPriorityImage();
            mNoteText.setText(mData.mNote);
            mSyncToGTasks.setChecked(mData.mGTaskAccount != null);
            mPasswordProtected.setChecked(mData.mPasswordProtected);
        	if (!mData.mStartDate.equals("")) {
        		int[] nDate = new int[3];
        		if (DateTimeFormatter.parseDate(nDate, mData.mStartDate)) {
        				mStartYear = nDate[0];
        				mStartMonth = nDate[1];
        				mStartDay = nDate[2];
        		       	mStartDate.setText(DateTimeFormatter.getFormatDate(mStartYear,mStartMonth, mStartDay, 2));
        		}
        	}
        	// The start time button is usable only when a start date is stored, even if a start
        	// time is stored too.
        	mStartTime.setEnabled(!mData.mStartDate.equals(""));
        	if (!mData.mStartTime.equals("")) {
        		int [] time = new int[2];
        		if (DateTimeFormatter.parseTime(time, mData.mStartTime)) {
        			mStartHour = time[0];
        			mStartMinute = time[1];
        		   	mStartTime.setText(DateTimeFormatter.getFormatTime(mStartHour,mStartMinute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
        		}
        	}
        	if (!mData.mEndDate.equals("")) {
        		int[] nEndDate = new int[3];
        		if (DateTimeFormatter.parseDate(nEndDate, mData.mEndDate)) {
        				mEndYear = nEndDate[0];
        				mEndMonth = nEndDate[1];
        				mEndDay = nEndDate[2];
        		       	mEndDate.setText(DateTimeFormatter.getFormatDate(mEndYear,mEndMonth, mEndDay, 2));
        		}
        	}
        	mEndTime.setEnabled(!mData.mEndDate.equals(""));
        	if (!mData.mEndTime.equals("")) {
        		int [] time = new int[2];
        		if (DateTimeFormatter.parseTime(time, mData.mEndTime)) {
        			mEndHour = time[0];
        			mEndMinute = time[1];
        		   	mEndTime.setText(DateTimeFormatter.getFormatTime(mEndHour,mEndMinute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
        		}
        	}
        	//populate alarm text
        	mBtnAlarm.setText(mData.mAlarmInfo.getInfoText());
        	// Repeat needs a due date; without one the button is disabled and its text left as it
        	// is.
        	mBtnRepeat.setEnabled(!mData.mEndDate.equals(""));
        	if (!mData.mEndDate.equals(""))
        		mBtnRepeat.setText(mData.mRepeatInfo.getInfoText(this));
        	
        	// A record that already has a parent cannot repeat, so the repeat row is hidden.
        	if (mData.mParentChecklistId != null)
        		//task is child task of another task, then do not allow to set it as repeat
        		findViewById(R.id.checklist_edit_tablerow_repeat).setVisibility(View.GONE);
        		
        	mSyncToCalendar.setChecked(!mData.mCalendarUri.equals(""));
        }
        else {
        	//set category if it is initialize as task from one of the category option
           	if (mCategoryId.intValue() != 1 && mCategoryId.intValue() != -1)
           		mSpinnerCategories.setSelection(ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList().indexOf(mCategoryId));
           	else
           		mSpinnerCategories.setSelection(0);
        	mBtnAlarm.setEnabled(true);
        	mBtnRepeat.setEnabled(false);
        	mSyncToCalendar.setEnabled(false);
        	mSyncToCalendar.setChecked(false);
        	mStartTime.setEnabled(false);
        	// mEndYear is nonzero here only when the intent supplied a due date, which then makes
        	// the due time, repeat and calendar controls usable.
        	mEndTime.setEnabled(mEndYear != 0);
        	mBtnAlarm.setEnabled(true);
        	mBtnRepeat.setEnabled(mEndYear != 0);
        	mSyncToCalendar.setEnabled(mEndYear != 0);
        	
            if (mParentChecklistId != null && mParentChecklistId > 0)
        		//task is child task of another task, then do not allow to set it as repeat
        		findViewById(R.id.checklist_edit_tablerow_repeat).setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the action icon strip from mData's action item list; removeAllViews drops the old
     * icons but keeps the click listener on the container.
     */
    private void populateActionItems() {
        LinearLayout layoutAction = (LinearLayout) findViewById(R.id.checklistedit_layout_title);
        //clear all views
        layoutAction.removeAllViews();
        for (ChecklistDataActionItem item : mData.mActionInfo.mActionItemList) {
            ImageView imgActionItem = new ImageView(this);
            imgActionItem.setImageResource(item.getImageSource(false));
            layoutAction.addView(imgActionItem);
        }
    }
    
	/**
	 * Copies the widgets into mData, syncs the calendar event, creates or updates the row, then
	 * sets or cancels the alarm. The calendar step runs before the database write so a new event
	 * id is stored with the record. Returns true only when the record ends up with a positive id.
	 */
	private boolean saveState() {
    	mData.mType = mType;
    	mData.mTitle = mTitleText.getText().toString().trim();
		int pos = mSpinnerCategories.getSelectedItemPosition();
    	// The spinner position indexes the visible category id list, so the spinner adapter and
    	// this list must come from the same manager in the same order.
    	mData.mCategoryId = ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList().get(pos);
       	mData.mNote = mNoteText.getText().toString().trim();
       	mData.mPriority = mPriority; 
       	// Each date or time is saved only if its button shows text; the integer parts alone do not
       	// count, since Clear leaves them set.
       	if (!mStartDate.getText().toString().trim().equals(""))
       		mData.mStartDate = DateTimeFormatter.getDateForSave(mStartYear,mStartMonth, mStartDay);
       	else
       		mData.mStartDate = "";
       	if (!mStartTime.getText().toString().trim().equals(""))
       		mData.mStartTime = DateTimeFormatter.getTimeForSave(mStartHour, mStartMinute);
       	else
       		mData.mStartTime = "";
       	if (!mEndDate.getText().toString().trim().equals(""))
       		mData.mEndDate = DateTimeFormatter.getDateForSave(mEndYear,mEndMonth, mEndDay);
       	else
       		mData.mEndDate = "";
       	if (!mEndTime.getText().toString().trim().equals(""))
       		mData.mEndTime = DateTimeFormatter.getTimeForSave(mEndHour, mEndMinute);
       	else
       		mData.mEndTime = "";
       	
       	//set updated date time
        mData.mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
        
       	syncToGTasks();
        
        mData.mPasswordProtected = mPasswordProtected.isChecked();
        
        //sync to calendar if allow auto calendar flag is set or user check sync-to-calendar flag manually
    	if ((SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar.booleanValue() || mSyncToCalendar.isChecked()) && !SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
	        ContentValues values = new ContentValues();
	        values.put("calendar_id", SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId);
	        values.put("title", mData.mTitle);
	        values.put("description", mData.mNote);
	        values.put("eventLocation", "");
	        
	        Calendar calAlarm = DateTimeFormatter.getCalendarDateTime(mData.mEndDate, mData.mEndTime);
	        
			 // No due time makes an all-day event; the one-day-early and one-day-late settings
			 // each shift it by one day, so with both on the date ends up unchanged. Start and end
			 // are the same instant in both branches.
			 if (mData.mEndTime.equals("")) {
		        values.put("allDay", 1); // 0 for false, 1 for true
		        if (SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly)
		        	calAlarm.add(Calendar.DAY_OF_MONTH, -1);
		        if (SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate)
		        	calAlarm.add(Calendar.DAY_OF_MONTH, 1);
		        values.put("dtstart", calAlarm.getTimeInMillis());
	            values.put("dtend", calAlarm.getTimeInMillis());
			 }
			 else {
		        values.put("dtstart", calAlarm.getTimeInMillis());
	            values.put("dtend", calAlarm.getTimeInMillis());
		        values.put("allDay", 0); // 0 for false, 1 for true
			 }
	        values.put("eventStatus", 1);
	        values.put("visibility", 0);
	        values.put("transparency", 0);
	        values.put("hasAlarm", 0); // 0 for false, 1 for true
	        
	        Uri uriCalEvents = CalendarSettings.getCalendarEventsUri();
	        
	        ContentResolver cr = this.getContentResolver();
	        
	        int nUpdateCount = 0;
	        
	        // With a stored event id the event is updated at the events URI plus that id; if no
	        // row was updated, or there was no id, a new event is inserted and its id kept as a
	        // decimal string. A non-numeric stored id raises NumberFormatException, a subclass of
	        // IllegalArgumentException, so it is logged here and the record is still saved.
	        try {
	        	if (!mData.mCalendarUri.equals("")) {
		        	Uri eventUri = ContentUris.appendId(uriCalEvents.buildUpon(), Long.parseLong(mData.mCalendarUri)).build();
	        		nUpdateCount = cr.update(eventUri, values, null, null);
	        	}
	        	if (nUpdateCount == 0) {
			        Uri uriEvent = cr.insert(uriCalEvents, values);
			        if (uriEvent != null) {
			           	mData.mCalendarUri = Long.valueOf(ContentUris.parseId(uriEvent)).toString();
			        }
	        	}
	        }
	        catch (IllegalArgumentException ex) {
	            Log.e(LOG_TAG, "Error creating calendar event.", ex);	        	
	        }
    	}
    		
	
		//assign parent checklist id to current task if specified
  		if (mParentChecklistId != null && mParentChecklistId > 0)
			mData.mParentChecklistId = mParentChecklistId;
  		
    	// A positive id updates the existing row; a null id with a non-blank title inserts a new
    	// one, and a returned id of 0 or less leaves mChecklistId null so the save reports false.
    	if (mChecklistId != null && mChecklistId > 0) {
    		mData.mChecklistId = mChecklistId;
    		mDbHelper.mDbaChecklist.updateChecklistDetail(mData);
    	}
  		else if (mChecklistId == null && !mData.mTitle.equals("")) {
  			long id = mDbHelper.mDbaChecklist.createChecklist(mData);
  			if (id > 0)
  				mChecklistId = id;
  		}
  		
  		boolean bResult = false;
  		
  		if (mChecklistId != null && mChecklistId > 0) {
  			// An alarm is scheduled only for a record with an alarm type that is neither finished
  			// nor deleted, and only when getAlarmCalendar can work out a time; every other record
  			// has its alarm cancelled.
  			if (mData.mAlarmInfo.mType.shortValue() != ChecklistDataAlarmInfo.NONETYPE && mData.mFinishDate.equals("") && !mData.mIsDeleted) {
  				Calendar cal = mData.mAlarmInfo.getAlarmCalendar(mData.mEndDate, mData.mEndTime);
  				//set alarm if the alarm time can be determined
  				if (cal != null)
  					AlarmServiceManager.setAlarm(getApplicationContext(), mChecklistId.toString(), mData.mTitle, mData.mNote, cal, true);
  			}
  			else
  				AlarmServiceManager.cancelAlarm(getApplicationContext(), mChecklistId.toString());
			if (mTaskIdLst != null && mChecklistId != null && mChecklistId > 0)
  				//remember saved task id
  				mTaskIdLst.add(mChecklistId);
  			bResult = true;
  		}
  		return bResult;
  			
	}

	/**
	 * Stores the configured GTasks account when the box is checked, and null otherwise.
	 */
	private void syncToGTasks() {
        mData.mGTaskAccount = mSyncToGTasks.isChecked() ? SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount : null;
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
        case ENDDATE_DIALOG_ID:
        	// A year of 0 means no due date yet, so the picker opens at today.
        	if (mEndYear != 0)
                dialog = new DatePickerDialog(this, mDateSetListenerEndDate, mEndYear,mEndMonth, mEndDay);
        	else {
			    //show dialog with current date as initial value
			    Calendar c = Calendar.getInstance();
			    int year = c.get(Calendar.YEAR);
			    int month = c.get(Calendar.MONTH);
			    int day = c.get(Calendar.DAY_OF_MONTH); 
	            dialog = new DatePickerDialog(this, mDateSetListenerEndDate, year,month, day);    		
        	}
        	
            break;
        case ENDTIME_DIALOG_ID:
        	// An hour of 0 is treated as unset, so a stored due time of 0:xx opens the picker at
        	// the current time instead.
        	if (mEndHour != 0)
	            dialog = new TimePickerDialog(this, mEndTimeSetListener, mEndHour,mEndMinute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue());
        	else {
			    //show dialog with current time as initial value
			    Calendar c = Calendar.getInstance();
			    int hour = c.get(Calendar.HOUR_OF_DAY);
			    int minute = c.get(Calendar.MINUTE);
	            dialog = new TimePickerDialog(this, mEndTimeSetListener, hour,minute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue());   		
        	}
        	break;
        case STARTDATE_DIALOG_ID:
        	if (mStartYear != 0)
                dialog = new DatePickerDialog(this, mDateSetListenerStartDate, mStartYear,mStartMonth, mStartDay);
        	else {
			    //show dialog with current date as initial value
			    Calendar c = Calendar.getInstance();
			    int year = c.get(Calendar.YEAR);
			    int month = c.get(Calendar.MONTH);
			    int day = c.get(Calendar.DAY_OF_MONTH); 
	            dialog = new DatePickerDialog(this, mDateSetListenerStartDate, year,month, day);    		
        	}
        	
            break;
        case STARTTIME_DIALOG_ID:
        	if (mStartHour != 0)
	            dialog = new TimePickerDialog(this, mStartTimeSetListener, mStartHour,mStartMinute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue());
        	else {
			    //show dialog with current time as initial value
			    Calendar c = Calendar.getInstance();
			    int hour = c.get(Calendar.HOUR_OF_DAY);
			    int minute = c.get(Calendar.MINUTE);
	            dialog = new TimePickerDialog(this, mStartTimeSetListener, hour,minute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue());   		
        	}
        	break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

	/**
	 * Wires the four priority areas to values 0 to 3; each tap redraws all four icons.
	 */
	private void setPriority() {
        View vwPriority = findViewById(R.id.checklist_edit_layout_priority_none);
        vwPriority.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		mPriority = 0;
         		setPriorityImage();
        	}
        });

        vwPriority = findViewById(R.id.checklist_edit_layout_priority_low);
        vwPriority.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		mPriority = 1;
          		setPriorityImage();
        	}
        });

        vwPriority = findViewById(R.id.checklist_edit_layout_priority_medium);
        vwPriority.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		mPriority = 2;
          		setPriorityImage();
         	}
        });

        vwPriority = findViewById(R.id.checklist_edit_layout_priority_high);
        vwPriority.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		mPriority = 3;
          		setPriorityImage();
        	}
        });
	}
	
	/**
	 * Only the icon matching mPriority gets its coloured image; the other three are shown grey.
	 */
	private void setPriorityImage() {
  		ImageView vwIcon = (ImageView)findViewById(R.id.checklist_edit_imageview_priority_none);
		vwIcon.setImageResource(mPriority == 0 ? R.drawable.btn_priority_none : R.drawable.btn_priority_gray);

 		ImageView vwIcon1 = (ImageView)findViewById(R.id.checklist_edit_imageview_priority_low);
 		vwIcon1.setImageResource(mPriority == 1 ? R.drawable.btn_priority_low : R.drawable.btn_priority_gray);

 		ImageView vwIcon2 = (ImageView)findViewById(R.id.checklist_edit_imageview_priority_medium);
 		vwIcon2.setImageResource(mPriority == 2 ? R.drawable.btn_priority_medium : R.drawable.btn_priority_gray);

  		ImageView vwIcon3 = (ImageView)findViewById(R.id.checklist_edit_imageview_priority_high);
  		vwIcon3.setImageResource(mPriority == 3 ? R.drawable.btn_priority_high : R.drawable.btn_priority_gray);
	}

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (IMPORT_CONTACT):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        // Get the contact's id
                        String id = ContactsAPI.instance().getContanctId(c);
                        //start new selected action item informtaion
                        ChecklistDataActionInfo actionInfo = new ChecklistDataActionInfo();
                        //collect contact information
                        actionInfo.getContactActionItems(getContentResolver(),id);

                        //asks users to pick up right action from collected action item information
                        EditActionSettingDlg dlg = new EditActionSettingDlg(CreateChecklistActivity.this,actionInfo, new OnActionSetupOKListener());
                        dlg.show();
                    }
                }
                break;
        }
    }

    /**
     * Shows the selected tab page and hides the other, and styles the headers so only the active
     * tab gets the active background, icon and white text.
     */
    private void onTabClicked(int nTabId) {
        //show the selected tab page and hide the other one
        mGeneralTabPage.setVisibility(nTabId == TABID_GENERAL ? View.VISIBLE : View.GONE);
        mDateTabPage.setVisibility(nTabId == TABID_DATE ? View.VISIBLE : View.GONE);
        mGeneralTab.setBackgroundResource(nTabId == TABID_GENERAL ? R.color.tab_active : R.color.tab_inactive);
        mDateTab.setBackgroundResource(nTabId == TABID_DATE ? R.color.tab_active : R.color.tab_inactive);
        mGeneralTabImageView.setImageResource(nTabId == TABID_GENERAL ? R.drawable.img_tab_general : R.drawable.img_tab_general_inactive);
        mDateTabImageView.setImageResource(nTabId == TABID_DATE ? R.drawable.img_tab_date : R.drawable.img_tab_date_inactive);
        mGeneralTabTextView.setTextColor(nTabId == TABID_GENERAL ? getResources().getColor(R.color.White) : getResources().getColor(R.color.Gray));
        mDateTabTextView.setTextColor(nTabId == TABID_DATE ? getResources().getColor(R.color.White) : getResources().getColor(R.color.Gray));      
    }

    /**
     * The import-contact option goes through the contact picker and onActivityResult; any other
     * option edits mData's own action info directly.
     */
    private class OnActionMethodOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
        @Override
        public void onOptionSelected(Object obj) {
            //start action item update sequence
            //prompt for appropriate action for special action type (like contact)
            ActionEditMethodOptionsDlg.ActionEditMethodOptionData data = (ActionEditMethodOptionsDlg.ActionEditMethodOptionData)obj;
            if (data.mOption.intValue() == ActionEditMethodOptionsDlg.ACTIONITEM_IMPORTCONTACT) {
                //start contact intent
                Intent intent = ContactsAPI.instance().getContactIntent();
                startActivityForResult(intent, IMPORT_CONTACT);
            }
            else {
                //pick action based on selected item type
                EditActionSettingDlg dlg = new EditActionSettingDlg(CreateChecklistActivity.this,mData.mActionInfo, new OnActionSetupOKListener());
                dlg.show();
            }
        }
    }

    /**
     * When the dialog edited mData's own action info, no copy is needed; contact-derived info
     * arrives as a separate object and is copied in. The icons are redrawn in both cases.
     */
    private class OnActionSetupOKListener implements EditActionSettingDlg.OnOKListener {
        @Override
        public void onOK(ChecklistDataActionInfo actionInfo) {
            if (actionInfo != mData.mActionInfo) {
                //copy action information to mData.mActionInfo if actionInfo is new local information
                mData.mActionInfo.copy(actionInfo);
            }
            populateActionItems();
        }
    }

    /**
     * The alarm dialog was handed mData.mAlarmInfo itself, so only the button label is refreshed
     * here.
     */
    private class OnAlarmSetupOKListener implements EditAlarmSettingDlg.OnOKListener {
        @Override
        public void onOK(Object obj) {
               mBtnAlarm.setText(mData.mAlarmInfo.getInfoText());
        }
    }

    /**
     * Copies the confirmed repeat settings into mData's own object, then refreshes the button
     * label.
     */
    private class OnRepeatSetupOKListener implements EditRepeatSettingDlg.OnOKListener {
        @Override
        public void onOK(Object obj) {
        	
            mData.mRepeatInfo.copy((ChecklistDataRepeatInfo)obj);
            mBtnRepeat.setText(mData.mRepeatInfo.getInfoText(CreateChecklistActivity.this));
        }
    }

    private class OnStartDateDateTimePickedListener implements DateTimePickerDlg.DateTimePickedListener {

		@Override
		public void oDateTimePicked(Object obj) {
			
		}
    }

}
