/*
 * Shows the alarm in a radio group, date and time buttons, a number field and a unit spinner, and
 * copies the choice back on Save. The constructor keeps the caller's alarm object. onCreate wires
 * the views, then populateFields loads the picker state and checks a radio button. The picker
 * callbacks keep mYear to mMinute and the button labels in step. saveState reads those fields
 * together with the number field and the spinner.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.Calendar;

/**
 * Edits an alarm: none, an absolute date and time, or a number of units before the due date and
 * time. The relative choice is only offered when the item has a due time. Save writes the chosen
 * values into the ChecklistDataAlarmInfo instance that was passed in; Cancel leaves it unchanged.
 */
public class EditAlarmSettingDlg extends Dialog {

	public interface OnOKListener
	{
		/**
		 * Receives the caller's ChecklistDataAlarmInfo instance, edited in place.
		 */
		void onOK(Object alarmInfo);
	}
	
	/**
	 * The date and time last chosen for an absolute alarm. mMonth is 0-based, as DatePickerDialog
	 * and Calendar give it, so 0 is January. populateFields sets these from now or from the stored
	 * alarm before any picker opens.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;
	
	private RadioGroup mRadioType;
	private Button mbtnDate;
	private Button mbtnTime;
	private EditText mtxtNumber;
	private Spinner mSpinnerDateType;
	
	private ChecklistDataAlarmInfo mAlarmInfo;
	private OnOKListener mListener;
	/**
	 * When this is false, the relative button is disabled and a stored relative alarm shows as
	 * none.
	 */
	private boolean mHasDueTime;
	
	public EditAlarmSettingDlg(Context context, ChecklistDataAlarmInfo alarmInfo, 
			OnOKListener listener, boolean hasDueTime)
	{
		super(context);
		mAlarmInfo = alarmInfo;
		mListener = listener;
		mHasDueTime = hasDueTime;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checklist_edit_alarmsetup);
		setTitle(R.string.alarmsetup_setalarm);
		
		mRadioType = (RadioGroup) findViewById(R.id.alarmsetup_radiogroup_type);
		mbtnDate = (Button) findViewById(R.id.alarmsetup_button_date);
		mbtnTime = (Button) findViewById(R.id.alarmsetup_button_time);
		mtxtNumber = (EditText) findViewById(R.id.alarmsetup_edittext_number);
		mSpinnerDateType = (Spinner) findViewById(R.id.alarmsetup_spinner_datetype);
		
		// Switching the radio button only changes which rows are visible; nothing is written to
		// the alarm until Save.
		mRadioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectType(checkedId);
			}
		});
		
		mbtnDate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The picker opens at the last chosen date, so reopening it keeps the user's
				// earlier pick.
				DatePickerDialog dlg = new DatePickerDialog(getContext(), mDateSetListener,
						mYear, mMonth, mDay);
				dlg.show();
			}
		});
		
		mbtnTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The 24-hour setting from SettingsDataManager decides whether the picker shows
				// AM/PM.
				TimePickerDialog dlg = new TimePickerDialog(getContext(), mTimeSetListener,
						mHour, mMinute, SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue());
				dlg.show();
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.app_btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The dialog closes and the listener runs only when saveState accepts the input. A
				// bad relative number leaves the dialog open with the message shown.
				if (saveState())
				{
					dismiss();
					// The listener gets the same object the caller passed in, already changed by
					// saveState.
					mListener.onOK(mAlarmInfo);
				}
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.app_btn_back);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		
		populateFields();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, 
								  int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				mbtnDate.setText(DateTimeFormatter.getFormatDate(mYear, mMonth, mDay, 2));
			}
		};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				mbtnTime.setText(DateTimeFormatter.getFormatTime(mHour, mMinute, 
						SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
			}
		};
	
	private void populateFields()
	{
		// Absolute date and time, today and now when none is stored
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		int[] nDate = new int[3];
		// The stored date and time are each checked on their own, and one that fails to parse
		// leaves today or now in place. A stored date with no time therefore gets the current
		// time.
		if (DateTimeFormatter.parseDate(nDate, mAlarmInfo.mAbsoluteDate))
		{
			mYear = nDate[0];
			mMonth = nDate[1];
			mDay = nDate[2];
		}
		int[] nTime = new int[2];
		if (DateTimeFormatter.parseTime(nTime, mAlarmInfo.mAbsoluteTime))
		{
			mHour = nTime[0];
			mMinute = nTime[1];
		}
		mbtnDate.setText(DateTimeFormatter.getFormatDate(mYear, mMonth, mDay, 2));
		mbtnTime.setText(DateTimeFormatter.getFormatTime(mHour, mMinute, 
				SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat.booleanValue()));
		
		// Relative number and unit
		mtxtNumber.setText(mAlarmInfo.mNumber.toString());
		
		ArrayAdapter<String> adapter 
			= new ArrayAdapter<String>(getContext(), 
			android.R.layout.simple_spinner_item, ChecklistDataAlarmInfo.getTypeList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDateType.setAdapter(adapter);
		// The spinner lists getTypeList in the order of getTypeIdList, so the position of the
		// stored unit id selects it. An id not in the list gives -1 and falls back to the first
		// entry.
		int pos = ChecklistDataAlarmInfo.getTypeIdList().indexOf(mAlarmInfo.mDateType);
		mSpinnerDateType.setSelection(pos >= 0 ? pos : 0);
		
		// Type. Without a due time there is nothing to count back from, so relative is not offered.
		RadioButton rbRelative = (RadioButton) findViewById(R.id.alarmsetup_radiobutton_relative);
		rbRelative.setEnabled(mHasDueTime);
		
		// For example, a stored relative alarm with mHasDueTime false checks none, so Save would
		// then write NONETYPE.
		int nCheckedId = R.id.alarmsetup_radiobutton_none;
		if (mAlarmInfo.mType == ChecklistDataAlarmInfo.ABSOLUTETYPE)
			nCheckedId = R.id.alarmsetup_radiobutton_absolute;
		else if (mAlarmInfo.mType == ChecklistDataAlarmInfo.RELATIVETYPE && mHasDueTime)
			nCheckedId = R.id.alarmsetup_radiobutton_relative;
		mRadioType.check(nCheckedId);
		// The row visibility is set here as well, so it does not depend on whether check() fires
		// the change listener.
		selectType(nCheckedId);
	}
	
	/**
	 * Shows the date and time rows for an absolute alarm and the number, unit and description rows
	 * for a relative one.
	 */
	private void selectType(int nCheckedId)
	{
		int nAbsolute = nCheckedId == R.id.alarmsetup_radiobutton_absolute ? View.VISIBLE : View.GONE;
		int nRelative = nCheckedId == R.id.alarmsetup_radiobutton_relative ? View.VISIBLE : View.GONE;
		
		findViewById(R.id.alarmsetup_tablerow_date).setVisibility(nAbsolute);
		findViewById(R.id.alarmsetup_tablerow_time).setVisibility(nAbsolute);
		findViewById(R.id.alarmsetup_tablerow_absvalue).setVisibility(nRelative);
		findViewById(R.id.alarmsetup_tablerow_absdesp).setVisibility(nRelative);
	}
	
	// Save
	private boolean saveState()
	{
		// The radio group, not mAlarmInfo.mType, decides what is saved. Any id other than absolute
		// or relative, including no button checked, saves NONETYPE.
		int nCheckedId = mRadioType.getCheckedRadioButtonId();
		
		if (nCheckedId == R.id.alarmsetup_radiobutton_absolute)
		{
			mAlarmInfo.mType = ChecklistDataAlarmInfo.ABSOLUTETYPE;
			// These come from the picker fields, which hold today and now if the user never opened
			// a picker.
			mAlarmInfo.mAbsoluteDate = DateTimeFormatter.getDateForSave(mYear, mMonth, mDay);
			mAlarmInfo.mAbsoluteTime = DateTimeFormatter.getTimeForSave(mHour, mMinute);
		}
		else if (nCheckedId == R.id.alarmsetup_radiobutton_relative)
		{
			String strNumber = mtxtNumber.getText().toString().trim();
			// Only plain digits pass: " 15 " is trimmed and accepted, while "", "-5" or "1.5" show
			// the message and return false.
			if (!strNumber.matches("[0-9]+"))
			{
				MessageBox.showMessageBox(getContext(), "Invalid Setting", "Please enter the number of units before the due time.");
				return false;
			}
			mAlarmInfo.mType = ChecklistDataAlarmInfo.RELATIVETYPE;
			mAlarmInfo.mNumber = Integer.valueOf(strNumber);
			// The spinner position maps to the unit id through getTypeIdList, the same list
			// populateFields used to pick the position.
			mAlarmInfo.mDateType = ChecklistDataAlarmInfo.getTypeIdList().get(mSpinnerDateType.getSelectedItemPosition());
		}
		else
		{
			// The other alarm fields are kept, so an earlier absolute date or relative count shows
			// again when this alarm is next edited.
			mAlarmInfo.mType = ChecklistDataAlarmInfo.NONETYPE;
		}
		
		return true;
	}
}
