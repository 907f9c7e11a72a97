/*
 * Edits a checklist item's repeat schedule in a dialog, working on a private
 * ChecklistDataRepeatInfo filled by copy() from the caller's object. onCreate finds the views and
 * wires every control; populateFields then loads the spinners, dates, weekday mask and month
 * option from that object and calls selectType to show only the rows that suit the repeat type.
 * Each control handler writes to mRepeatInfo and refreshes the summary line from getInfoText. Save
 * runs saveState, and only if it passes are the dialog dismissed and the edited object handed to
 * the OnOKListener. Back dismisses without calling the listener.
 */
package com.dordeto.CheckmarkLite.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistDataRepeatInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.Calendar;

public class EditRepeatSettingDlg extends Dialog {

	/**
	 * Callback for a successful save; it receives this dialog's own ChecklistDataRepeatInfo, not
	 * the object passed to the constructor.
	 */
	public interface OnOKListener
	{
		void onOK(Object repeatInfo);
	}
	
	/**
	 * The only id that showDialog acts on; any other id does nothing.
	 */
	static final int ENDDATE_DIALOG_ID = 0;
	/**
	 * Text shown on the end-date button when no end date is set. The button text itself is the
	 * state that the click handler and saveState test.
	 */
	static final String NEVER = "Never";
	
    /**
     * Parsed start date, used for the end-date check in saveState and for the default weekday. It
     * stays 0/0/0 when mStartDate is empty or does not parse.
     */
    private int mStartYear = 0;
    private int mStartMonth = 0;
    private int mStartDay = 0;
    /**
     * Parsed or picked end date, month zero-based as DatePicker gives it. mEndYear of 0 makes the
     * date picker open on today instead.
     */
    private int mEndYear = 0;
    private int mEndMonth = 0;
    private int mEndDay = 0;
	
    private Spinner mSpinnerType;
	private Spinner mSpinnerFrequency;
	private TextView mtxtFrequency;
	private TextView mDescription;
	private Button mbtnStartDate;
	private Button mbtnEndDate;
	private TextView mtxtRepeatOn;
	
	private ChecklistDataRepeatInfo mRepeatInfo = null;
	private OnOKListener mListener;
	
	/**
	 * The listener must be non-null, because the Save handler calls it without a check.
	 */
	public EditRepeatSettingDlg(Context context, ChecklistDataRepeatInfo repeatInfo
			, OnOKListener listener ) 
	{
		super(context);
		mListener = listener;
		
		// Edits go to this new object rather than to the argument, so fields assigned here do not
		// reach the caller's object unless Save passes the copy on.
		mRepeatInfo = new ChecklistDataRepeatInfo();
		mRepeatInfo.copy(repeatInfo);
	}
		
	/**
	 * Order matters: the views must all be found and their listeners set before populateFields,
	 * since populateFields and selectType call findViewById and write to these fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.checklist_edit_repeatsetup);
	    setTitle("Repeat Settings");

	    // Repeat type
	    mSpinnerType = (Spinner) findViewById(R.id.repeatsetup_spinner_type);
	    mSpinnerType.setOnItemSelectedListener(onTypeSelectedListener);	
	    
	    // Frequency
	    mSpinnerFrequency = (Spinner) findViewById(R.id.repeatsetup_spinner_frequency);
	    mSpinnerFrequency.setOnItemSelectedListener(onFrequencySelectedListener);	
	    
	    // Frequency Type
	    mtxtFrequency = (TextView) findViewById(R.id.repeatsetup_textview_frequency);
	    
	    // Summary Description
	    mDescription = (TextView) findViewById(R.id.repeatsetup_textview_description);
	    
	    // Start Date
	    mbtnStartDate = (Button) findViewById(R.id.repeatsetup_button_startdate);
	    // The start date is shown but cannot be changed in this dialog.
	    mbtnStartDate.setEnabled(false);
	    
	    // Stop Date
	    mbtnEndDate = (Button) findViewById(R.id.repeatsetup_button_enddate);
	    
	    // Repeat On
	    mtxtRepeatOn = (TextView) findViewById(R.id.repeatsetup_textview_repeaton);
	    
	    mbtnEndDate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A click with no end date opens the date picker. A click with an end date clears
				// it back to NEVER and empties mEndDate, so the one button both sets and removes
				// the end date.
				if(mbtnEndDate.getText().equals(NEVER))
					showDialog(ENDDATE_DIALOG_ID);	
				else
				{
					mRepeatInfo.mEndDate = "";
					mbtnEndDate.setText(NEVER);
					mDescription.setText(getSummaryDescription());
				}
			}
		});
	    
	    Button btnSave = (Button) findViewById(R.id.app_btn_save);
	    btnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// dismiss runs before onOK, so a listener that opens another dialog does so after
				// this one has closed.
				if(saveState())
				{
			        dismiss();
			        mListener.onOK(mRepeatInfo);
		        }
			}
		});

	    Button btnCancel = (Button) findViewById(R.id.app_btn_back);
	    // Cancelling only closes the dialog; the caller never receives the edited copy.
	    btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			     dismiss();
			}
		});
	    
	    // Sunday
	    View vw = findViewById(R.id.repeatsetupweek_textview_sun);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Bit i of mRepeatOnWeekday stands for weekday i, Sunday 0 to Saturday 6.
				// Subtracting a set bit or adding a clear one toggles it, e.g. mask 0x05 (Sun,
				// Tue) with Tuesday tapped: 0x05 & 0x04 == 4, so the mask becomes 0x01. The six
				// handlers below differ only in the bit and the index passed to setWeekDay.
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x01) == 1 ? (mRepeatInfo.mRepeatOnWeekday - 0x01) : (mRepeatInfo.mRepeatOnWeekday + 0x01);
				setWeekDay((short) 0);
			    
				// Choosing a weekday turns off repeat-on-completion, since
				// setRepeatOnCompletionDate clears the weekday mask when it is on.
				// clearRepeatOnCompletionDate does not refresh the summary, so that follows here.
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Monday
	    vw = findViewById(R.id.repeatsetupweek_textview_mon);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x02) == 2 ? (mRepeatInfo.mRepeatOnWeekday - 0x02) : (mRepeatInfo.mRepeatOnWeekday + 0x02);
				setWeekDay((short) 1);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Tuesday
	    vw = findViewById(R.id.repeatsetupweek_textview_tue);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x04) == 4 ? (mRepeatInfo.mRepeatOnWeekday - 0x04) : (mRepeatInfo.mRepeatOnWeekday + 0x04);
				setWeekDay((short) 2);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Wednesday
	    vw = findViewById(R.id.repeatsetupweek_textview_wed);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x08) == 8 ? (mRepeatInfo.mRepeatOnWeekday - 0x08) : (mRepeatInfo.mRepeatOnWeekday + 0x08);
				setWeekDay((short) 3);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Thursday
	    vw = findViewById(R.id.repeatsetupweek_textview_thr);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x10) == 16 ? (mRepeatInfo.mRepeatOnWeekday - 0x10) : (mRepeatInfo.mRepeatOnWeekday + 0x10);
				setWeekDay((short) 4);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Friday
	    vw = findViewById(R.id.repeatsetupweek_textview_fri);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x20) == 32 ? (mRepeatInfo.mRepeatOnWeekday - 0x20) : (mRepeatInfo.mRepeatOnWeekday + 0x20);
				setWeekDay((short) 5);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // Saturday
	    vw = findViewById(R.id.repeatsetupweek_textview_sat);
	    vw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mRepeatInfo.mRepeatOnWeekday 
					= (mRepeatInfo.mRepeatOnWeekday & 0x40) == 64 ? (mRepeatInfo.mRepeatOnWeekday - 0x40) : (mRepeatInfo.mRepeatOnWeekday + 0x40);
				setWeekDay((short) 6);
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}
		});
	    
	    // On Completion date
	    vw = findViewById(R.id.repeatsetup_textview_repeatoncompletion);
	    vw.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Toggles the flag; setRepeatOnCompletionDate then applies the matching colours
				// and, when the flag turns on, clears the weekday and month choices.
				mRepeatInfo.mRepeatOnCompletionDate = !mRepeatInfo.mRepeatOnCompletionDate;
			    setRepeatOnCompletionDate();
			}});
	    
	    // Month - day of Month
	    vw = findViewById(R.id.repeatsetupmonth_textview_bymonth);
	    vw.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// true means monthly repeats go by day of month, false by week. As with the
				// weekday taps, this turns repeat-on-completion off.
				mRepeatInfo.mDayofMonth = true;
			    SetMonthRepeatBy();
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}});
	    
	    // Month - by week
	    vw = findViewById(R.id.repeatsetupmonth_textview_byweek);
	    vw.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				mRepeatInfo.mDayofMonth = false;
				SetMonthRepeatBy();
			    
				clearRepeatOnCompletionDate();
			    mDescription.setText(getSummaryDescription());
			}});
	    
	    populateFields();
	}
	
	// Type
    private AdapterView.OnItemSelectedListener onTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
    	// Runs on user picks and on the setSelection made in populateFields. Spinner positions map
    	// to stored type ids through getRepeatTypeByPos, not by equality.
    	public void onItemSelected(AdapterView parent, View v, int position, long id) {
    	    mRepeatInfo.mType = ChecklistDataRepeatInfo.getRepeatTypeByPos(position);
    	    selectType(mRepeatInfo.mType);
    	}
    	public void onNothingSelected(AdapterView parent) {
    	}
    };
    
    /**
     * Shows only the rows for the given type. A NONETYPE repeat disables the end date and hides
     * frequency; the weekday row is for WEEKLY only and the month row for MONTHLY only. It also
     * refreshes the unit label and the summary.
     */
    private void selectType(int nType)
    {
	    // End date
	    boolean bRepeatNone = nType == ChecklistDataRepeatInfo.NONETYPE ? true : false;	    
	    mbtnEndDate.setEnabled(!bRepeatNone);
	    
	    // Frequency
	    View vwFreq = findViewById(R.id.repeatsetup_tablerow_frequency);
	    vwFreq.setVisibility(bRepeatNone ? View.GONE : View.VISIBLE);
	    
	    // Week Day
	    View vwWeek = findViewById(R.id.repeatsetup_tablerow_repeatweek);
	    vwWeek.setVisibility(nType == ChecklistDataRepeatInfo.WEEKLY ? View.VISIBLE : View.GONE);
	    
	    // Month day
	    View vwMon = findViewById(R.id.repeatsetup_tablerow_repeatmonth);
	    vwMon.setVisibility(nType == ChecklistDataRepeatInfo.MONTHLY ? View.VISIBLE : View.GONE);
	    
	    // Type description
	    mtxtFrequency.setText(ChecklistDataRepeatInfo.getFrequencyType(getContext(), nType));  
	    
	    // Summary Description
	    mDescription.setText(getSummaryDescription());
	    
	    // On Completion date
	    View vwRepeatOnComp = findViewById(R.id.repeatsetup_tablerow_repeatoncompletiondate);
	    vwRepeatOnComp.setVisibility(ChecklistDataRepeatInfo.canSetCompletionDate(nType) ? View.VISIBLE : View.GONE);
	    
	    // INVISIBLE, not GONE, for the other types, so the label keeps its space in the layout.
	    mtxtRepeatOn.setVisibility((nType == ChecklistDataRepeatInfo.YEARLY 
	    		|| nType == ChecklistDataRepeatInfo.HOURLY
	    		|| nType == ChecklistDataRepeatInfo.DAILY
	    		|| nType == ChecklistDataRepeatInfo.MINUTELY) ? View.VISIBLE : View.INVISIBLE);
    }
    
    
    // Frequency
    private AdapterView.OnItemSelectedListener onFrequencySelectedListener = new AdapterView.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView parent, View v, int position, long id) {
    	    // Spinner position p holds frequency p + 1, so position 0 is a frequency of 1;
    	    // populateFields does the reverse with mFrequency - 1.
    	    mRepeatInfo.mFrequency = (short)(position + 1);
    	    mDescription.setText(getSummaryDescription());
    	}
    	public void onNothingSelected(AdapterView parent) {
    	}
    };
    
    // End date
    private DatePickerDialog.OnDateSetListener mDateSetListenerEndDate =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear arrives zero-based from DatePicker and is kept that way for
                // reopening the picker and for CompareDate; getDateForSave turns it into the
                // stored string.
                mEndYear = year;
                mEndMonth = monthOfYear;
                mEndDay = dayOfMonth;
            	// Setting the button text away from NEVER is what marks an end date as set for the
            	// click handler and saveState.
            	mbtnEndDate.setText(DateTimeFormatter.getFormatDate(mEndYear, mEndMonth, mEndDay, 2));
            	
            	mRepeatInfo.mEndDate = DateTimeFormatter.getDateForSave(mEndYear,mEndMonth, mEndDay); 
            	mDescription.setText(getSummaryDescription());
            }
        };
    
    /**
     * The summary is built entirely by ChecklistDataRepeatInfo from the current edits. Every
     * handler calls this after changing a field.
     */
    private String getSummaryDescription()
    {
    	return mRepeatInfo.getInfoText(getContext());
    }
	    
	/**
	 * Loads the controls from mRepeatInfo. Called once from onCreate after all the views are
	 * found.
	 */
	private void populateFields(){
	    ArrayAdapter<String> adapter 
			= new ArrayAdapter<String>(getContext(), 
			android.R.layout.simple_spinner_item, ChecklistDataRepeatInfo.getTypeList());
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerType.setAdapter(adapter);
		// setAdapter leaves position 0 selected, the fallback when the stored type is not in
		// getTypeIdList. No setSelection(0) here: a host that reports it to the listener at once
		// would reset the stored type to 0 before the loop reads it.
		int pos = 0;
		// Looks for the stored type among the known ids and selects its spinner position. If none
		// matches, position 0 stays selected as the comment above says.
		for(short Id : ChecklistDataRepeatInfo.getTypeIdList())
		{
			if(Id == mRepeatInfo.mType)
			{
				mSpinnerType.setSelection(ChecklistDataRepeatInfo.getRepeatTypePos(Id));
				break;
			}
			pos++;
		}

	    ArrayAdapter<String> adapterFrequency 
	    	= new ArrayAdapter<String>(getContext(), 
	    			android.R.layout.simple_spinner_item, ChecklistDataRepeatInfo.getFrequencyList());
	    adapterFrequency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerFrequency.setAdapter(adapterFrequency);
		// Assumes mFrequency is at least 1 so the position is not negative.
		mSpinnerFrequency.setSelection(mRepeatInfo.mFrequency - 1);
		
		// An empty or unparsable start date leaves the start fields at 0 and the button text as
		// the layout sets it.
		if(!mRepeatInfo.mStartDate.equals(""))
		{
			int[] nDate = new int[3];
			if(DateTimeFormatter.parseDate(nDate, mRepeatInfo.mStartDate))
			{
				mStartYear = nDate[0];
				mStartMonth = nDate[1];
				mStartDay = nDate[2];
				mbtnStartDate.setText(DateTimeFormatter.getFormatDate(nDate[0], nDate[1], nDate[2], 2));  
			}
		}
		
		// An end date that does not parse leaves the button text as the layout sets it, not NEVER.
		if(!mRepeatInfo.mEndDate.equals(""))
		{
			int[] nDate = new int[3];
			if(DateTimeFormatter.parseDate(nDate, mRepeatInfo.mEndDate))
			{
				mEndYear = nDate[0];
				mEndMonth = nDate[1];
				mEndDay = nDate[2];
				mbtnEndDate.setText(DateTimeFormatter.getFormatDate(nDate[0], nDate[1], nDate[2], 2));  
			}
		}
		else
		{
			mbtnEndDate.setText(NEVER);
		}
		
		// default on same week day
		if(mRepeatInfo.mRepeatOnWeekday == 0)
		{
			Calendar cStartDate = Calendar.getInstance();		
			cStartDate.set(mStartYear, mStartMonth, mStartDay);
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 2^(day - 1) gives the
			// matching weekday bit. A Wednesday start gives 4, so 2^3 = 8, the bit the Wednesday
			// handler toggles.
			mRepeatInfo.mRepeatOnWeekday = (int)Math.pow(2,cStartDate.get(Calendar.DAY_OF_WEEK) - 1);
		}
		
		// Paints all seven weekday cells from the mask, including any default set just above.
		for(short i = 0; i <= 6;i ++)
		{
			setWeekDay(i);
		}
		SetMonthRepeatBy();
		setRepeatOnCompletionDate();
		// selectType runs last so the summary it writes reflects the weekday, month and completion
		// settings loaded above.
		selectType(mRepeatInfo.mType);
	}
	
	/**
	 * Highlights whichever of the two monthly options mDayofMonth selects and clears the other.
	 */
	private void SetMonthRepeatBy()
	{
	    View vwLayoutByMonth = findViewById(R.id.repeatsetupmonth_layout_bymonth);
	    View vwLayoutByWeek = findViewById(R.id.repeatsetupmonth_layout_byweek);
	    TextView tvwByMonth = (TextView) findViewById(R.id.repeatsetupmonth_textview_bymonth);
	    TextView tvwByWeek = (TextView) findViewById(R.id.repeatsetupmonth_textview_byweek);
	    
		vwLayoutByMonth.setBackgroundColor(mRepeatInfo.mDayofMonth 
				? getContext().getResources().getColor(R.color.OptionSelected):getContext().getResources().getColor(android.R.color.transparent) );
		tvwByMonth.setTextColor(mRepeatInfo.mDayofMonth ? getContext().getResources().getColor(R.color.White):getContext().getResources().getColor(R.color.Black) );
		
		vwLayoutByWeek.setBackgroundColor(!mRepeatInfo.mDayofMonth
				? getContext().getResources().getColor(R.color.OptionSelected):getContext().getResources().getColor(android.R.color.transparent) );
		tvwByWeek.setTextColor(!mRepeatInfo.mDayofMonth ? getContext().getResources().getColor(R.color.White):getContext().getResources().getColor(R.color.Black) );
	}
	
	/**
	 * Paints one weekday cell from its bit in mRepeatOnWeekday; nWeekDay is 0 for Sunday up to 6
	 * for Saturday.
	 */
	private void setWeekDay(short nWeekDay)
	{
	    View vwLayout = getWeekDayLayout(nWeekDay);
	    TextView txtView = getWeekDayTextView(nWeekDay); 
	    
	    
		// Math.pow(2, n) cast to int gives 1, 2, 4 up to 64 for n from 0 to 6.
		if((mRepeatInfo.mRepeatOnWeekday & (int)Math.pow(2,nWeekDay)) == (int)Math.pow(2,nWeekDay))
		{
			vwLayout.setBackgroundColor(getContext().getResources().getColor(R.color.OptionSelected));
			txtView.setTextColor(getContext().getResources().getColor(R.color.White));
		}
		else
		{
			vwLayout.setBackgroundResource(android.R.color.transparent);
			txtView.setTextColor(getContext().getResources().getColor(R.color.Black));
		}
	}
	
	/**
	 * Maps 0 to 6 onto the Sunday to Saturday cells. The default branch also gives Sunday for any
	 * value out of that range; getWeekDayTextView maps the same way.
	 */
	private View getWeekDayLayout(short nWeekDay)
	{
	   View view = null;
	   switch(nWeekDay)
	   {
	   default:  view = findViewById(R.id.repeatsetupweek_layout_sun);break;
	   case 1:   view = findViewById(R.id.repeatsetupweek_layout_mon);break;
	   case 2:   view = findViewById(R.id.repeatsetupweek_layout_tue);break;
	   case 3:   view = findViewById(R.id.repeatsetupweek_layout_wed);break;
	   case 4:   view = findViewById(R.id.repeatsetupweek_layout_thr);break;
	   case 5:   view = findViewById(R.id.repeatsetupweek_layout_fri);break;
	   case 6:   view = findViewById(R.id.repeatsetupweek_layout_sat);break;
	   }
	   
	   return view;
	}
	
	private TextView getWeekDayTextView(short nWeekDay)
	{
		TextView view = null;
		   switch(nWeekDay)
		   {
		   default:  view = (TextView) findViewById(R.id.repeatsetupweek_textview_sun);break;
		   case 1:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_mon);break;
		   case 2:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_tue);break;
		   case 3:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_wed);break;
		   case 4:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_thr);break;
		   case 5:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_fri);break;
		   case 6:   view = (TextView) findViewById(R.id.repeatsetupweek_textview_sat);break;
		   }
		   
		return view;
	}
	
	/**
	 * Applies the mRepeatOnCompletionDate flag to the screen. When it is on, the weekday mask is
	 * reset to 0 and mDayofMonth to true, but no weekday and neither month option is drawn as
	 * selected.
	 */
	private void setRepeatOnCompletionDate() 
	{
	    View vwLayout = findViewById(R.id.repeatsetup_layout_repeatoncompletiondate);
	    TextView tvwCompletionDate = (TextView) findViewById(R.id.repeatsetup_textview_repeatoncompletion);
		if(mRepeatInfo.mRepeatOnCompletionDate)
		{
		
			vwLayout.setBackgroundColor(getContext().getResources().getColor(R.color.OptionSelected));
			tvwCompletionDate.setTextColor(getContext().getResources().getColor(R.color.White));
			
			// week day
			mRepeatInfo.mRepeatOnWeekday = 0;
			// Unpaints every weekday cell directly instead of calling setWeekDay, which would give
			// the same result now that the mask is 0.
			for(short i = 0; i <= 6;i ++)
			{
			    View vwLayoutWeek = getWeekDayLayout(i);
			    TextView tvwWeek = getWeekDayTextView(i); 
				vwLayoutWeek.setBackgroundResource(android.R.color.transparent);
				tvwWeek.setTextColor(getContext().getResources().getColor(R.color.Black));
			}	
			
			// month
			mRepeatInfo.mDayofMonth = true;
			// Both month options lose their highlight even though mDayofMonth is now true.
			View vwLayoutByMonth = findViewById(R.id.repeatsetupmonth_layout_bymonth);
			vwLayoutByMonth.setBackgroundResource(android.R.color.transparent);
			
			View vwLayoutByWeek = findViewById(R.id.repeatsetupmonth_layout_byweek);
			vwLayoutByWeek.setBackgroundResource(android.R.color.transparent);		
			
			TextView tvwByMonth = (TextView) findViewById(R.id.repeatsetupmonth_textview_bymonth);
			TextView tvwByWeek = (TextView) findViewById(R.id.repeatsetupmonth_textview_byweek);
			tvwByMonth.setTextColor(getContext().getResources().getColor(R.color.Black));
			tvwByWeek.setTextColor(getContext().getResources().getColor(R.color.Black));
			
			mDescription.setText(getSummaryDescription());
		}
		else
		{
			vwLayout.setBackgroundResource(android.R.color.transparent);
			tvwCompletionDate.setTextColor(getContext().getResources().getColor(R.color.Black));
			mDescription.setText(getSummaryDescription());
		}
		
		
	}
	
	/**
	 * Turns the completion flag off and unpaints its option without touching the weekday or month
	 * choices. It writes no summary, so callers refresh it afterwards.
	 */
	private void clearRepeatOnCompletionDate()
	{
	    View vwLayoutRepeatOnComp = findViewById(R.id.repeatsetup_layout_repeatoncompletiondate);
	    TextView tvwCompletionDate = (TextView) findViewById(R.id.repeatsetup_textview_repeatoncompletion);
		mRepeatInfo.mRepeatOnCompletionDate = false;
		vwLayoutRepeatOnComp.setBackgroundResource(android.R.color.transparent);
		tvwCompletionDate.setTextColor(getContext().getResources().getColor(R.color.Black));
		
	}
	
	// Save
	private boolean saveState() 
	{
		// Checks run in order and show only the first failure. An end date whose CompareDate
		// against the start date is positive fails first. Next, a weekly repeat with no weekday
		// bit fails unless repeat-on-completion is on.
		boolean bRet = false;
		
		if(!mbtnEndDate.getText().equals(NEVER)
				&& DateTimeFormatter.CompareDate(mStartYear, mStartMonth, mStartDay, mEndYear, mEndMonth, mEndDay) > 0)
		{
			MessageBox.showMessageBox(getContext(), "Invalid Setting", "The end date must be later than start date.");
		}
		else if(mRepeatInfo.mType == ChecklistDataRepeatInfo.WEEKLY && mRepeatInfo.mRepeatOnWeekday <= 0
				&& !mRepeatInfo.mRepeatOnCompletionDate)
		{
			MessageBox.showMessageBox(getContext(), "Invalid Setting", "Please specify at least one week day.");
		}
		else
		{
			bRet = true;
		}
		
		if(bRet)
		{		
			// After a pass, settings that do not apply to the chosen type go back to defaults: the
			// weekday mask to 0 unless weekly, and mDayofMonth to true unless monthly.
			if(mRepeatInfo.mType != ChecklistDataRepeatInfo.WEEKLY)
				mRepeatInfo.mRepeatOnWeekday = 0;
			
			if(mRepeatInfo.mType != ChecklistDataRepeatInfo.MONTHLY)
				mRepeatInfo.mDayofMonth = true;	
		}
		
		return bRet;
	}
	
	private void showDialog(int id) {
	    switch (id) {
	        case ENDDATE_DIALOG_ID:	        	
	        	
	        	// The picker opens on the last chosen end date, or on today when none has been
	        	// set.
	        	if(mEndYear != 0)
	        	{
	                DatePickerDialog dlg = new DatePickerDialog(getContext(), mDateSetListenerEndDate,
	                          mEndYear, mEndMonth,mEndDay);
	                dlg.show();	        		
	        	}
	        	else
	        	{
	        		Calendar c = Calendar.getInstance();
	        		
		        	int year = c.get(Calendar.YEAR);
		        	int month = c.get(Calendar.MONTH);
		        	int day = c.get(Calendar.DAY_OF_MONTH);
	        	
		        	DatePickerDialog dlg = new DatePickerDialog(getContext(), mDateSetListenerEndDate,
	                              year, month,day);
		        	dlg.show();
	        	}
	        	
	            break;
	    }
	}
}
