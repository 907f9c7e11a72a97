/*
 * Shows an alarm's title and lets the user pick a snooze delay or dismiss the alarm. onCreate
 * reads the checklist id from the intent's type and the title and note from its extras. It then
 * wires eight delay views (5 to 60 minutes), which share one selection through mSnoozeMins and
 * mActiveSnoozeView. Snooze reports RESULT_OK and schedules a new alarm through
 * AlarmServiceManager.setAlarm for now plus the chosen minutes, with the same id, title and note.
 * Dismiss reports RESULT_CANCELED and schedules nothing.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;

import java.util.Calendar;

/**
 * AlarmSnoozeActivity provides options to snooze the alarm
 * or dismiss the alarm
 */
public class AlarmSnoozeActivity extends Activity {
    /**
     * Minutes added to the current time on snooze. It starts at 5 to match the five-minute view,
     * which setOnClickHandler highlights first.
     */
    private int mSnoozeMins = 5;
    /**
     * The delay view currently highlighted, kept so the next selection can reset its colours. It
     * is null until the first call to setActiveSnoozeView.
     */
    private TextView mActiveSnoozeView = null;
    /**
     * Stays null when the launching intent carries no extras.
     */
    private Long mChecklistId = null;
    private String mTitle;
    private String mNote;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_snooze);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	// OnetimeAlarmReceiver hands the id on as the intent's type. A missing type or key gives
        	// an id of 0 and empty title and note, which are then used as the alarm's id, title and note.
        	mChecklistId = getIntent().getType() != null 
					? Long.valueOf(getIntent().getType()):0L;
			mTitle = extras != null && extras.containsKey("Title") 
							? extras.getString("Title"): "";
			mNote = extras != null && extras.containsKey("Text") 
							? extras.getString("Text"): "";
        }
        
        TextView vwTitle = (TextView)findViewById(R.id.alarmsnooze_textview_title);
        if(mTitle != null){
        	vwTitle.setText(mTitle);
        }
        
        // Must run after setContentView so the delay views exist. It also highlights the default
        // five-minute choice.
        setOnClickHandler();

        Button btnSnooze = (Button)findViewById(R.id.app_btn_snooze);
        btnSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The result is set before finish so a caller that started this screen for a
				// result receives RESULT_OK.
				setResult(RESULT_OK);
				snoozeTask();
				finish();
			}
        });
        
        Button btnCancel = (Button)findViewById(R.id.app_btn_dismiss);
        btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
        });
    }
    
    
    private void setOnClickHandler(){
        View vwSnooze = findViewById(R.id.alarmsnooze_textview_fivemins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 5;
				setActiveSnoozeView(v);
			}
        });
        // Only the five-minute view is highlighted at start, matching the initial mSnoozeMins of
        // 5.
        setActiveSnoozeView(vwSnooze);

        vwSnooze = findViewById(R.id.alarmsnooze_textview_tenmins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 10;
				setActiveSnoozeView(v);
			}
        });

        vwSnooze = findViewById(R.id.alarmsnooze_textview_fifteenmins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 15;
				setActiveSnoozeView(v);
			}
        });
        
        vwSnooze = findViewById(R.id.alarmsnooze_textview_twentymins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 20;
				setActiveSnoozeView(v);
			}
        });
        
        vwSnooze = findViewById(R.id.alarmsnooze_textview_twentyfivemins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 25;
				setActiveSnoozeView(v);
			}
        });
        
        vwSnooze = findViewById(R.id.alarmsnooze_textview_thirtymins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 30;
				setActiveSnoozeView(v);
			}
        });
        
        vwSnooze = findViewById(R.id.alarmsnooze_textview_fortyfivemins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 45;
				setActiveSnoozeView(v);
			}
        });
        
        vwSnooze = findViewById(R.id.alarmsnooze_textview_sixtymins);
        vwSnooze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSnoozeMins = 60;
				setActiveSnoozeView(v);
			}
        });
    }
    
    /**
     * Moves the highlight. The previous active view gets a transparent background and black text,
     * and the given view gets the ActiveView colour and white text. Every delay view passed here
     * is cast to TextView, so each must be one in the layout.
     */
    private void setActiveSnoozeView(View vwActive){
        TextView txtActiveSnooze = ((TextView)vwActive);
        if(txtActiveSnooze != null){
        	// clear out previous active view
        	if(mActiveSnoozeView != null){
        		mActiveSnoozeView.setBackgroundResource(android.R.color.transparent);
        		mActiveSnoozeView.setTextColor(Color.rgb(0, 0 , 0));
        	}
        	// set active
        	mActiveSnoozeView = txtActiveSnooze;
        	mActiveSnoozeView.setBackgroundResource(R.color.ActiveView);
        	mActiveSnoozeView.setTextColor(Color.rgb(255, 255 , 255));
        }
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
 
    /**
     * Snooze the item for the specified snooze time
     */
    private void snoozeTask(){
		// Example: at 14:50 with the 15-minute choice, Calendar.add gives 15:05, carrying into the
		// hour and, if needed, the day.
		Calendar cal = Calendar.getInstance();
    	// Update by adding the snooze time
    	cal.add(Calendar.MINUTE, mSnoozeMins);
    	// Registers the alarm again under the same id, as a string, with the original title and
    	// note, so the snoozed alarm carries the same data.
    	AlarmServiceManager.setAlarm(getApplicationContext(), mChecklistId.toString(), mTitle, mNote, cal, false);      
    }
}
