/*
 * Shows the app's settings screen and keeps it in step with one shared settings object reached
 * through SettingsDataManager.getInstance().mSettingsData. onCreate inflates the layout, wires the
 * click handlers, then populateFields paints every control from the stored values. Most toggle
 * handlers follow one sequence: change a field on the shared settings, call saveDataToDatabase,
 * then call the matching set... method so that only that control is redrawn. Choices made in
 * another screen or dialog (ringtone picker, Google Tasks account, calendar, password, backup and
 * restore) come back through onActivityResult or the inner listener classes, which follow the same
 * write, save and redraw steps.
 */
package com.dordeto.CheckmarkLite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.DatabaseManager;
import com.dordeto.CheckmarkLite.Dialog.EditPasswordDlg;
import com.dordeto.CheckmarkLite.GTasks.TasksAccountManager;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.SettingsContextHelpDlg;
import com.dordeto.CheckmarkLite.Settings.CalendarSettings;
import com.dordeto.CheckmarkLite.Utility.BackupRestoreOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.CalendarOptionData;
import com.dordeto.CheckmarkLite.Utility.CalendarOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.GTasksAccountOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on setHelpOnClickHandler and setAppTitle, which are inherited because they are not
 * declared here, and supplies its own help dialog through the createHelpDlg override.
 */
public class SettingsActivity extends BaseActivity {
	
	/**
	 * Request code for the ringtone picker started in setAlarmRingTone. onActivityResult tells
	 * results apart only by this value, so it must stay different from REQUEST_GTASKSACCOUNTAUTH.
	 */
	private static int REQUEST_SETRINGTONE = 0;
	
	/**
	 * onActivityResult treats a result with this code as the outcome of Google Tasks account
	 * authorization. The constant is public, so code outside this class can refer to it.
	 */
	public static int REQUEST_GTASKSACCOUNTAUTH = 1;	
	
    /**
     * A static final zero-length array holds no data, so its only use is as an object identity.
     * Every reference to it sees the same instance.
     */
    public static final Object[] sDataLock = new Object[0];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setOnClickHandler and populateFields run, because both
		// look up their views with findViewById, which finds nothing without a content view.
		setContentView(R.layout.settings);
		
		setOnClickHandler();		
		setHelpOnClickHandler(true);
		setAppTitle(R.string.app_title_settings);
		// Runs after the handlers are wired, so every control is painted from the stored settings
		// before the user can touch it.
		populateFields();
	}

	@Override
	protected BaseContextHelpDlg createHelpDlg() {
		return new SettingsContextHelpDlg(this);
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
	 * Reads the shared settings once and paints each control to match. Only onCreate calls it, so
	 * later changes reach the screen through the individual redraw helpers, not through a second
	 * call here.
	 */
	private void populateFields() {
		
		TextView vw = (TextView)findViewById(R.id.settings_textview_calendar);
		String strCalendarId = SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId;
		
		// mSyncCalendarId must be non-null here, because equals is called on it. When it matches
		// CALENDARNONE_ID, the label is blanked instead of looking up a calendar name.
		if (strCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
			vw.setText("");
		} else {
			vw.setText(CalendarSettings.getCalendarNameById(this, strCalendarId));
		}
		
		// Passing true highlights only the stored size. The other font-size and note-line buttons
		// keep whatever image the layout gives them until setFontSize or setNoteLines greys one
		// out.
		setFontSizeImage(SettingsDataManager.getInstance().mSettingsData.mFontSize, true);
		setNoteLinesImage(SettingsDataManager.getInstance().mSettingsData.mNoteLines, true);
		setMilitaryTimeFormat();
		setVerbose();
		setShowSplashScreen();
		setMixedDisplay();
		setAlarmVibration();
		setAlarmLights();
		
		View layout = findViewById(R.id.settings_syncgtasks);
		// ANDROID_VERSION is parsed as an integer, so a non-numeric value would throw
		// NumberFormatException. Below level 7 the Google Tasks row is hidden, and the check in
		// setOnClickHandler skips its click handler, so the two tests must stay in step.
		if (Integer.parseInt(AppInfo.ANDROID_VERSION) < 7) {
			layout.setVisibility(View.GONE);
		} else {
			// With no stored account, the account label keeps its layout text.
			if (SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount != null) {
				TextView vwSyncAccount = (TextView)findViewById(R.id.settings_textview_syncgtasksaccount);
				vwSyncAccount.setText(SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount);
			}
		}
		
		layout = findViewById(R.id.settings_layout_autosynccalendar);
		
		// The auto-sync and sync-all-day rows are disabled whenever no calendar is chosen. The
		// early, no-change and late text views inside the all-day row have their own listeners,
		// and disabling a parent layout does not disable its children, so those handlers test the
		// calendar id again.
		layout.setEnabled(!strCalendarId.equals(CalendarOptionData.CALENDARNONE_ID));
		setAutoSyncCalendarView();
		
		layout = findViewById(R.id.settings_layout_syncallday);
		layout.setEnabled(!strCalendarId.equals(CalendarOptionData.CALENDARNONE_ID));
		setSyncAllDayView();
		
		// The stored password is never shown. Any non-null value is displayed as a fixed mask of
		// eight asterisks.
		if (SettingsDataManager.getInstance().mSettingsData.mPassword != null) {
			TextView vwPassword = (TextView)findViewById(R.id.settings_textview_password);
			vwPassword.setText("********");
		}
		
	}
	
	/**
	 * Attaches a listener to each settings row and button. It needs the content view in place, and
	 * it must run only once, because each call replaces the earlier listeners.
	 */
	private void setOnClickHandler() {
		View layout = findViewById(R.id.settings_layout_categorysetup);
		layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				showCategoryActivity();
			}
		});
		
		View imgFontSize = findViewById(R.id.settings_imageview_fontsize_tiny);
		imgFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each of the five font-size buttons passes its own constant to setFontSize, which
				// ignores a click on the size that is already selected.
				setFontSize(SettingsData.FONT_TINY);
			}
		});			

		imgFontSize = findViewById(R.id.settings_imageview_fontsize_small);
		imgFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setFontSize(SettingsData.FONT_SMALL);
			}
		});	

		imgFontSize = findViewById(R.id.settings_imageview_fontsize_normal);
		imgFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setFontSize(SettingsData.FONT_NORMAL);
			}
		});	

		imgFontSize = findViewById(R.id.settings_imageview_fontsize_big);
		imgFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setFontSize(SettingsData.FONT_BIG);
			}
		});	

		imgFontSize = findViewById(R.id.settings_imageview_fontsize_huge);
		imgFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setFontSize(SettingsData.FONT_HUGE);
			}
		});	
		
		// The note-line buttons follow the same pattern as the font-size buttons, through
		// setNoteLines.
		View imgNoteLines = findViewById(R.id.settings_imageview_notelines_none);
		imgNoteLines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoteLines(SettingsData.NOTE_NONE);
			}
		});					
		
		imgNoteLines = findViewById(R.id.settings_imageview_notelines_one);
		imgNoteLines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoteLines(SettingsData.NOTE_ONELINE);
			}
		});	

		imgNoteLines = findViewById(R.id.settings_imageview_notelines_two);
		imgNoteLines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoteLines(SettingsData.NOTE_TWOLINE);
			}
		});	
		
		imgNoteLines = findViewById(R.id.settings_imageview_notelines_three);
		imgNoteLines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoteLines(SettingsData.NOTE_THREELINE);
			}
		});	

		imgNoteLines = findViewById(R.id.settings_imageview_notelines_all);
		imgNoteLines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNoteLines(SettingsData.NOTE_ALL);
			}
		});	
		
		layout = findViewById(R.id.settings_layout_militarytimeformat);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each boolean toggle flips the shared value, saves it, and then redraws the one
				// checkbox from the new value. The redraw comes last, so the image always matches
				// what was saved.
				SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat = 
					!SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setMilitaryTimeFormat();
			}
		});

		layout = findViewById(R.id.settings_layout_verbose);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsDataManager.getInstance().mSettingsData.mVerbose = 
					!SettingsDataManager.getInstance().mSettingsData.mVerbose;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setVerbose();
			}
		});
		
		layout = findViewById(R.id.settings_layout_splashscreen);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsDataManager.getInstance().mSettingsData.mShowSplashScreen = 
					!SettingsDataManager.getInstance().mSettingsData.mShowSplashScreen;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setShowSplashScreen();
			}
		});
		
		layout = findViewById(R.id.settings_layout_mixeddisplay);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsDataManager.getInstance().mSettingsData.mMixedDisplay = 
					!SettingsDataManager.getInstance().mSettingsData.mMixedDisplay;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setMixedDisplay();
			}
		});
		
		layout = findViewById(R.id.settings_layout_alarmringtone);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setAlarmRingTone();
			}
		});
		
		layout = findViewById(R.id.settings_layout_alarmvibrate);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsDataManager.getInstance().mSettingsData.mAlarmVibration = 
					!SettingsDataManager.getInstance().mSettingsData.mAlarmVibration;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setAlarmVibration();
			}
		});
		
		layout = findViewById(R.id.settings_layout_alarmlights);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsDataManager.getInstance().mSettingsData.mAlarmLights = 
					!SettingsDataManager.getInstance().mSettingsData.mAlarmLights;
				
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				setAlarmLights();
			}
		});	
		
		// This must match the version test in populateFields. Below level 7 the row is hidden and
		// gets no listener.
		if (Integer.parseInt(AppInfo.ANDROID_VERSION) >= 7) {
			layout = findViewById(R.id.settings_layout_syncgtasks);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
									
					List<String> optionList = new ArrayList<String>();
					// The literal "None" entry always comes first.
					// OnGTasksAccountOptionSelectedListener compares against the same literal to
					// clear the account, so the two strings must stay identical. An account whose
					// name is exactly "None" would also be read as clearing the account.
					optionList.add("None");
					
					// Lists the device accounts of type "com.google". If there are none, the
					// dialog offers only the "None" entry.
					Account[] accounts = AccountManager.get(SettingsActivity.this).getAccountsByType("com.google");
					for (int i = 0, size = accounts.length; i < size; i++) {
						Account account = accounts[i];
						optionList.add(account.name);
					}

					String[] itemArray = new String[optionList.size()];
					optionList.toArray(itemArray);
					
					GTasksAccountOptionsDlg dialog = new GTasksAccountOptionsDlg(SettingsActivity.this, itemArray,
							new OnGTasksAccountOptionSelectedListener());
					dialog.show();
				}
			});		
		}
		
		layout = findViewById(R.id.settings_layout_synccalendar);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				List<CalendarOptionData> optionList = new ArrayList<CalendarOptionData>();
				
				// The "no calendar" choice is put first, and getCalendarOptions then appends the
				// available calendars to the same list. The dialog therefore always has at least
				// one entry.
				optionList.add(CalendarOptionData.createNoneCalendar());
				
				CalendarSettings.getCalendarOptions(SettingsActivity.this, optionList);
				
				CalendarOptionData[] itemArray = new CalendarOptionData[optionList.size()];
				optionList.toArray(itemArray);
				
				CalendarOptionsDlg dialog = new CalendarOptionsDlg(SettingsActivity.this, itemArray,
						new OnCalendarOptionSelectedListener());
				dialog.show();
			}
		});	
		
		layout = findViewById(R.id.settings_layout_autosynccalendar);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The row can be disabled, but the handler still checks the calendar id itself.
				// With no calendar chosen, the click changes nothing.
				if (!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
					SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar = 
						!SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar;
					
					SettingsDataManager.getInstance().saveDataToDatabase();
					
					setAutoSyncCalendarView();
				}
			}
		});			
		
		TextView txtOneDayEarly = (TextView)findViewById(R.id.settings_textview_synconedayearly);
		txtOneDayEarly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
					// The three all-day choices are stored as two booleans: early is (true,
					// false), no change is (false, false) and late is (false, true). No handler
					// sets both flags to true, and setSyncAllDayView relies on that when it
					// highlights exactly one choice.
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly = true;
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate = false;
					SettingsDataManager.getInstance().saveDataToDatabase();
					setSyncAllDayView();
				}
			}
		});		
		
		TextView txtNoChange = (TextView)findViewById(R.id.settings_textview_syncnochange);
		txtNoChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly = false;
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate = false;
					SettingsDataManager.getInstance().saveDataToDatabase();
					setSyncAllDayView();
				}
			}
		});	
		
		TextView txtOneDayLate = (TextView)findViewById(R.id.settings_textview_synconedaylate);
		txtOneDayLate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)) {
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly = false;
					SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate = true;
					SettingsDataManager.getInstance().saveDataToDatabase();
					setSyncAllDayView();
				}
			}
		});	
		
		layout = findViewById(R.id.settings_layout_passwordprotection);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The password dialog reports back through OnEditPasswordOKListener, which stores,
				// clears or masks the password.
				EditPasswordDlg dlg = new EditPasswordDlg(SettingsActivity.this, new OnEditPasswordOKListener());
				dlg.show();
			}
		});	
		
		// In the full version, backup and restore get their own handlers. Otherwise the backup row
		// is relabeled and the restore panel is hidden.
		if (AppInfo.instance().IsFullVersion()) {
			layout = findViewById(R.id.settings_layout_backup);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					backupDatabase();
				}
			});	
			
			layout = findViewById(R.id.settings_layout_restore);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					restoreDatabase();
				}
			});		
		} else {
			// Lite version: the backup entry becomes an upgrade hint and restore is hidden
			layout = findViewById(R.id.settings_layout_backup);
			TextView vwBackup = (TextView)layout.findViewById(R.id.settings_textview_backup);
			vwBackup.setText(R.string.settings_upgrade);
			
			TextView vwBackupDesc = (TextView)findViewById(R.id.settings_textview_backup_desc);
			vwBackupDesc.setText(R.string.settings_upgrade_desc);
			
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// In this branch, clicking the relabeled row still runs the SD-card style
					// export directly, with no dialog.
					DatabaseManager mgr = new DatabaseManager(SettingsActivity.this);
					mgr.exportDatabase();
				}
			});	
			
			layout = findViewById(R.id.settings_layout_restorepanel);
			layout.setVisibility(View.GONE);
		}
		
		layout = findViewById(R.id.settings_layout_about);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showAboutActivity();
			}
		});	
		
		layout = findViewById(R.id.settings_layout_moreapps);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showMoreAppsActivity();
			}
		});			
	}

	/**
	 * Opens the about screen. The screens below return here through the normal back stack.
	 */
	private void showAboutActivity() {
		Intent i = new Intent(this, CheckmarkAboutActivity.class);
    	startActivity(i);
	}
	
	private void showMoreAppsActivity() {
		Intent i = new Intent(this, AppListActivity.class);
    	startActivity(i);
	}
	
	private void showCategoryActivity() {    	
    	Intent i = new Intent(this, SettingsCategorySetupActivity.class);
    	startActivity(i);
    }
	
	/**
	 * Android's backup service (android.app.backup) first appeared at API level 8, so level 7 and
	 * below go straight to exportDatabase. Newer versions get a dialog choosing between an SD-card
	 * export and the backup service; the true argument asks it for the backup choices.
	 */
	private void backupDatabase() {
		if (Integer.parseInt(AppInfo.ANDROID_VERSION) <= 7) {
			DatabaseManager mgr = new DatabaseManager(this);
			mgr.exportDatabase();
		} else {
			BackupRestoreOptionsDlg dlg = new BackupRestoreOptionsDlg(this, true,
					new OnBackupOptionSelectedListener());
			dlg.show();		
		}	
	}
	
	/**
	 * Mirrors backupDatabase. Level 7 and below import directly, and newer versions get the same
	 * dialog with false, meaning the restore choices, handled by OnRestoreOptionSelectedListener.
	 */
	private void restoreDatabase() {
		if (Integer.parseInt(AppInfo.ANDROID_VERSION) <= 7) {
			DatabaseManager mgr = new DatabaseManager(this);
			mgr.importDatabase();
		} else {
			BackupRestoreOptionsDlg dlg = new BackupRestoreOptionsDlg(this, false,
					new OnRestoreOptionSelectedListener());
			dlg.show();
		}
	}
	
	/**
	 * Each redraw helper reads the current shared value, so it is correct whenever it is called
	 * after the content view exists. The toggle handlers call it only after saving.
	 */
	private void setMilitaryTimeFormat() {
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_militarytimeformat);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mMilitaryTimeFormat
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);		
	}
	
	private void setVerbose() {
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_verbose);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mVerbose
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}
	
	private void setShowSplashScreen() {
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_splashscreen);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mShowSplashScreen
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}
	
	private void setMixedDisplay() {
		// The checkbox is shown checked when mixed display is off
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_mixeddisplay);
		img.setImageResource(!SettingsDataManager.getInstance().mSettingsData.mMixedDisplay
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}	
	
	private void setAutoSyncCalendarView() {
		TextView txt = (TextView)findViewById(R.id.settings_textview_autosynccalendar);
		// The label is dark grey (70,70,70) when a calendar is chosen and light grey (169,169,169)
		// when it is not, matching the enabled state set on the row.
		txt.setTextColor(!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)
				? Color.rgb(70, 70, 70) : Color.rgb(169, 169, 169));
		
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_autosynccalendar);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}
	
	private void setSyncAllDayView() {
		TextView txt = (TextView)findViewById(R.id.settings_textview_syncallday);
		txt.setTextColor(!SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId.equals(CalendarOptionData.CALENDARNONE_ID)
				? Color.rgb(70, 70, 70) : Color.rgb(169, 169, 169));
		
		TextView txtOneDayEarly = (TextView)findViewById(R.id.settings_textview_synconedayearly);
		txtOneDayEarly.setBackgroundResource(SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly
				? R.drawable.img_settings_syncallday_checked: R.drawable.img_settings_syncallday_unchecked);
		
		TextView txtNoChange = (TextView)findViewById(R.id.settings_textview_syncnochange);
		// The no-change choice is highlighted only when both flags are false. For example,
		// early=false and late=true highlights only the late choice, which is why each tab's image
		// is set separately.
		txtNoChange.setBackgroundResource(!SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly
				&& !SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate
				? R.drawable.img_settings_syncallday_checked: R.drawable.img_settings_syncallday_unchecked);
		
		TextView txtOneDayLate = (TextView)findViewById(R.id.settings_textview_synconedaylate);
		txtOneDayLate.setBackgroundResource(SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate
				? R.drawable.img_settings_syncallday_checked: R.drawable.img_settings_syncallday_unchecked);
	}
	
	private void setAlarmVibration() {
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_alarmvibrate);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mAlarmVibration
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}
	
	private void setAlarmLights() {
		ImageView img = (ImageView)findViewById(R.id.settings_imageview_alarmlights);
		img.setImageResource(SettingsDataManager.getInstance().mSettingsData.mAlarmLights
				? R.drawable.img_settings_checked : R.drawable.img_settings_unchecked);			
	}
	
	/**
	 * Opens the system ringtone picker, offering notification and alarm sounds, with the system
	 * default notification sound as the picker's default entry. A stored null preselects the
	 * default notification sound, and a stored empty string preselects silence. The choice comes
	 * back in onActivityResult under REQUEST_SETRINGTONE.
	 */
	private void setAlarmRingTone() {
		String uri = SettingsDataManager.getInstance().mSettingsData.mAlarmRingtoneUri;
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
		if (uri != null) {
			// An empty stored URI means "silent"
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(uri.equals("") ? null : Uri.parse(uri)));
		} else {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		this.startActivityForResult(intent, REQUEST_SETRINGTONE);		
	}
	
	/**
	 * The old size is captured before the shared field is overwritten, so its button can be greyed
	 * first. The new button is then highlighted and the change saved. Choosing the current size
	 * does nothing and does not save.
	 */
	private void setFontSize(Short nFontSize) {
		short nOldFontSize = SettingsDataManager.getInstance().mSettingsData.mFontSize;
		
		if (nOldFontSize != nFontSize) {
			setFontSizeImage(nOldFontSize, false);
			
			SettingsDataManager.getInstance().mSettingsData.mFontSize = nFontSize;
			setFontSizeImage(nFontSize, true);
			
			SettingsDataManager.getInstance().saveDataToDatabase();
		}
	}
	
	/**
	 * Maps a size constant to its one ImageView and picks the coloured drawable when selected or
	 * the _gray one when not. A value matching none of the five constants changes no image.
	 */
	private void setFontSizeImage(Short nFontSize, boolean bSelected) {

		if (nFontSize == SettingsData.FONT_TINY) {
			ImageView imgFontSize = (ImageView)findViewById(R.id.settings_imageview_fontsize_tiny);
			imgFontSize.setImageResource(bSelected ? R.drawable.btn_fontsize_tiny : R.drawable.btn_fontsize_tiny_gray);					
		} else if (nFontSize == SettingsData.FONT_SMALL) {
			ImageView imgFontSize = (ImageView)findViewById(R.id.settings_imageview_fontsize_small);
			imgFontSize.setImageResource(bSelected ? R.drawable.btn_fontsize_small : R.drawable.btn_fontsize_small_gray);	
		} else if (nFontSize == SettingsData.FONT_NORMAL) {
			ImageView imgFontSize = (ImageView)findViewById(R.id.settings_imageview_fontsize_normal);
			imgFontSize.setImageResource(bSelected ? R.drawable.btn_fontsize_normal : R.drawable.btn_fontsize_normal_gray);
		} else if (nFontSize == SettingsData.FONT_BIG) {
			ImageView imgFontSize = (ImageView)findViewById(R.id.settings_imageview_fontsize_big);
			imgFontSize.setImageResource(bSelected ? R.drawable.btn_fontsize_big : R.drawable.btn_fontsize_big_gray);				
		} else if (nFontSize == SettingsData.FONT_HUGE) {
			ImageView imgFontSize = (ImageView)findViewById(R.id.settings_imageview_fontsize_huge);
			imgFontSize.setImageResource(bSelected ? R.drawable.btn_fontsize_huge : R.drawable.btn_fontsize_huge_gray);				
		}
	}
	
	/**
	 * Same old-then-new order as setFontSize. The previous note-line button is greyed before the
	 * shared value changes, and nothing is saved when the choice is unchanged.
	 */
	private void setNoteLines(Short nNoteLines) {
		short nOldNoteLines = SettingsDataManager.getInstance().mSettingsData.mNoteLines;
		
		if (nOldNoteLines != nNoteLines) {
			setNoteLinesImage(nOldNoteLines, false);
			
			SettingsDataManager.getInstance().mSettingsData.mNoteLines = nNoteLines;
			setNoteLinesImage(nNoteLines, true);
			
			SettingsDataManager.getInstance().saveDataToDatabase();
		}
	}
	
	/**
	 * Same mapping as setFontSizeImage, for the five note-line constants. An unknown value leaves
	 * every image as it was.
	 */
	private void setNoteLinesImage(Short nNoteLines, boolean bSelected) {

		if (nNoteLines == SettingsData.NOTE_NONE) {
			ImageView imgNoteLines = (ImageView)findViewById(R.id.settings_imageview_notelines_none);
			imgNoteLines.setImageResource(bSelected ? R.drawable.btn_notelines_none : R.drawable.btn_notelines_none_gray);					
		} else if (nNoteLines == SettingsData.NOTE_ONELINE) {
			ImageView imgNoteLines = (ImageView)findViewById(R.id.settings_imageview_notelines_one);
			imgNoteLines.setImageResource(bSelected ? R.drawable.btn_notelines_one : R.drawable.btn_notelines_one_gray);	
		} else if (nNoteLines == SettingsData.NOTE_TWOLINE) {
			ImageView imgNoteLines = (ImageView)findViewById(R.id.settings_imageview_notelines_two);
			imgNoteLines.setImageResource(bSelected ? R.drawable.btn_notelines_two : R.drawable.btn_notelines_two_gray);
		} else if (nNoteLines == SettingsData.NOTE_THREELINE) {
			ImageView imgNoteLines = (ImageView)findViewById(R.id.settings_imageview_notelines_three);
			imgNoteLines.setImageResource(bSelected ? R.drawable.btn_notelines_three : R.drawable.btn_notelines_three_gray);				
		} else if (nNoteLines == SettingsData.NOTE_ALL) {
			ImageView imgNoteLines = (ImageView)findViewById(R.id.settings_imageview_notelines_all);
			imgNoteLines.setImageResource(bSelected ? R.drawable.btn_notelines_all : R.drawable.btn_notelines_all_gray);				
		}
	}	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_SETRINGTONE) {
            if (resultCode == Activity.RESULT_OK) {
                // The intent is read only on RESULT_OK, so a cancelled picker leaves the stored
                // ringtone unchanged. A null picked URI means silence was chosen and is stored as
                // "", which setAlarmRingTone turns back into a null existing URI.
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                SettingsDataManager.getInstance().mSettingsData.mAlarmRingtoneUri = (uri == null) ? "" : uri.toString();
                SettingsDataManager.getInstance().saveDataToDatabase();
            }        	
        } else if (requestCode == REQUEST_GTASKSACCOUNTAUTH) {
        	if (resultCode == Activity.RESULT_OK) {
        		// The account was already stored by OnGTasksAccountOptionSelectedListener before
        		// validation, so success only shows it and saves again.
        		TextView vw = (TextView)findViewById(R.id.settings_textview_syncgtasksaccount);
        		vw.setText(SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount);
        		
        		SettingsDataManager.getInstance().saveDataToDatabase();
        	} else {
        		// Authorization was refused: drop the selected account
				TextView vw = (TextView)findViewById(R.id.settings_textview_syncgtasksaccount);
				vw.setText("");

				// Clearing the field to null makes populateFields leave the account label alone
				// next time and removes the account from the saved settings.
				SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = null;
				SettingsDataManager.getInstance().saveDataToDatabase();
			}
        }
    }
    
	/**
	 * A null or empty password turns protection off by storing null, which populateFields reads as
	 * no password. Any other value is stored as typed and only the mask is shown.
	 */
	private class OnEditPasswordOKListener implements EditPasswordDlg.OnOKListener {
		@Override
		public void onOK(String strPassword) {
    		TextView vw = (TextView)findViewById(R.id.settings_textview_password);
    		
    		if (strPassword == null || strPassword.equals("")) {
    			vw.setText("");
    			SettingsDataManager.getInstance().mSettingsData.mPassword = null;
    		} else {
    			vw.setText("********");
    			SettingsDataManager.getInstance().mSettingsData.mPassword = strPassword;
    		}
			
    		SettingsDataManager.getInstance().saveDataToDatabase();
		}
	}    	
	
    /**
     * Stores the chosen calendar id. Choosing "none" also turns off auto-sync and both all-day
     * shift flags, so no calendar option stays on without a calendar. It then re-enables or
     * disables the two dependent rows and redraws them, the same way populateFields does at
     * startup.
     */
    private class OnCalendarOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
    	public void onOptionSelected(Object obj) {
    		
    		CalendarOptionData option = (CalendarOptionData)obj;
    		
    		TextView vw = (TextView)findViewById(R.id.settings_textview_calendar);
    		vw.setText(option.mId.equals(CalendarOptionData.CALENDARNONE_ID) ? "" : option.mName);
    		
    		SettingsDataManager.getInstance().mSettingsData.mSyncCalendarId = option.mId;
    		if (option.mId.equals(CalendarOptionData.CALENDARNONE_ID)) {
            	SettingsDataManager.getInstance().mSettingsData.mAutoSyncCalendar = false;
            	SettingsDataManager.getInstance().mSettingsData.mSyncOneDayEarly = false;
            	SettingsDataManager.getInstance().mSettingsData.mSyncOneDayLate = false;
    		}
			
			SettingsDataManager.getInstance().saveDataToDatabase();
			
			View layout = findViewById(R.id.settings_layout_autosynccalendar);
			layout.setEnabled(!option.mId.equals(CalendarOptionData.CALENDARNONE_ID));
			setAutoSyncCalendarView();
			
			layout = findViewById(R.id.settings_layout_syncallday);
			layout.setEnabled(!option.mId.equals(CalendarOptionData.CALENDARNONE_ID));
			setSyncAllDayView();			
    	}
    }	
    
    /**
     * Choosing "None" clears and saves the account. Any other name is shown, stored and saved
     * before validateAccount runs, because a later REQUEST_GTASKSACCOUNTAUTH result in
     * onActivityResult reads the account back from the shared settings.
     */
    private class OnGTasksAccountOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
    	public void onOptionSelected(Object obj) {
    		
    		String option = (String)obj;
    		TextView vw = (TextView)findViewById(R.id.settings_textview_syncgtasksaccount);
    		
			if (option.equals("None")) {
				vw.setText("");

				SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = null;
				SettingsDataManager.getInstance().saveDataToDatabase();
			} else {
				vw.setText(option);
				
				SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = option;
				SettingsDataManager.getInstance().saveDataToDatabase();
				
				TasksAccountManager tskAcctMgr = new TasksAccountManager(SettingsActivity.this);
				tskAcctMgr.initialize();
				tskAcctMgr.validateAccount(SettingsActivity.this, option);
			}
    	}
    }      
 
    private class OnBackupOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
    	public void onOptionSelected(Object obj) {
    		
    		OptionsDlg.OptionData option = (OptionsDlg.OptionData)obj;
    		// The SD-card option exports the database directly. Any other option calls
    		// BackupManager.dataChanged, which only schedules a backup by Android's backup service
    		// and does not copy anything right away.
    		if (option.mOption == BackupRestoreOptionsDlg.BACKUP_SDCARD) {
    			DatabaseManager mgr = new DatabaseManager(SettingsActivity.this);
    			mgr.exportDatabase();
    		} else {
    			BackupManager backupMgr = new BackupManager(SettingsActivity.this);
    			backupMgr.dataChanged();
    		}
    	}
    }
    
    private class OnRestoreOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
    	public void onOptionSelected(Object obj) {
    		
    		OptionsDlg.OptionData option = (OptionsDlg.OptionData)obj;
    		// The SD-card option imports directly. Any other option asks Android's backup service
    		// to restore, and the outcome is reported to MyRestoreObserver.restoreFinished.
    		if (option.mOption == BackupRestoreOptionsDlg.RESTORE_SDCARD) {
    			DatabaseManager mgr = new DatabaseManager(SettingsActivity.this);
    			mgr.importDatabase();
    		} else {
    			BackupManager backupMgr = new BackupManager(SettingsActivity.this);
    			backupMgr.requestRestore(new MyRestoreObserver());
    		}
    	}
    }	
    
    /**
     * Passed to requestRestore. The service calls restoreFinished when the restore operation ends,
     * with 0 as the error value on success.
     */
    private class MyRestoreObserver extends RestoreObserver {

		@Override
		public void restoreFinished(int error) {
			
		}    	
    }
}
