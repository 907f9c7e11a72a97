/*
 * Robolectric tests drive the checklist editor, its alarm, repeat and action dialogs, and the
 * alarm, snooze and boot code, then check the rows stored through the inherited db and the alarms
 * held by the shadow AlarmManager. Each test builds a fresh CreateChecklistActivity with start,
 * acts on its views through click, type, pickDate and pickTime, and reads results back through
 * row, last, count and alarms. The helpers accept an Activity or a Dialog as the view owner, so
 * the same calls reach both the editor and the dialogs it opens. Dates pass as Calendar fields
 * with zero-based months, and the stored date strings keep that month index: picking (2031, 1, 20)
 * stores "2031-01-20".
 */
package com.dordeto.CheckmarkLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataRepeatInfo;
import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Dialog.EditRepeatSettingDlg;
import com.dordeto.CheckmarkLite.Utility.BootCompletedReceiver;
import com.dordeto.CheckmarkLite.Utility.OnetimeAlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Jobs E1-E5 (CreateChecklistActivity and its dialogs) and A1-A3 (alarm, snooze, boot). */
public class EditorTest extends TestBase {

	/**
	 * The editor reads the "Type" extra as a short, so nType keeps that type; without an id the
	 * editor opens empty, with one it loads that row.
	 */
	private Activity start(short nType, Long id) {
		Intent i = new Intent(app, CreateChecklistActivity.class);
		i.putExtra("Type", nType);
		if (id != null)
			i.putExtra("_id", id.longValue());
		return Robolectric.buildActivity(CreateChecklistActivity.class, i).setup().get();
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Looks the id up in whichever owner is given; any owner that is not an Activity is cast to
	 * Dialog.
	 */
	private static void click(Object owner, int nId) {
		View v = owner instanceof Activity ? ((Activity) owner).findViewById(nId) : ((Dialog) owner).findViewById(nId);
		v.performClick();
		// Runs the work that the click posted to the main looper, so dialogs and saves are
		// complete before the caller asserts.
		idle();
	}

	/**
	 * Sets text without idling, so a following click does the idling.
	 */
	private static void type(Object owner, int nId, String str) {
		((EditText) (owner instanceof Activity ? ((Activity) owner).findViewById(nId) : ((Dialog) owner).findViewById(nId))).setText(str);
	}

	private static String text(Object owner, int nId) {
		return ((TextView) (owner instanceof Activity ? ((Activity) owner).findViewById(nId) : ((Dialog) owner).findViewById(nId))).getText().toString();
	}

	/** Clicks a date button and picks the date in the picker it opens. */
	private static void pickDate(Object owner, int nId, int y, int m, int d) {
		click(owner, nId);
		// The click above has just opened the picker, so the newest dialog is that picker.
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m, d);
		dlg.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void pickTime(Object owner, int nId, int h, int min) {
		click(owner, nId);
		TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateTime(h, min);
		dlg.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ChecklistData row(long id) {
		ChecklistData data = new ChecklistData();
		data.mChecklistId = id;
		// Fails the test at once if no row has this id, instead of returning an empty object.
		assertTrue(db.mDbaChecklist.fetchChecklist(data));
		return data;
	}

	/** The newest row (the highest id). */
	private ChecklistData last() {
		// Takes column 0 of the first row as the id, so this relies on the query listing the
		// highest id first.
		Cursor cr = db.mDbaChecklist.fetchAllChecklistWithDetail();
		cr.moveToFirst();
		long id = cr.getLong(0);
		cr.close();
		return row(id);
	}

	private int count() {
		// The row count lets tests prove that a refused or edited save adds no row.
		Cursor cr = db.mDbaChecklist.fetchAllChecklist();
		int n = cr.getCount();
		cr.close();
		return n;
	}

	private List<ScheduledAlarm> alarms() {
		// Returns every alarm still scheduled in the shadow AlarmManager, including ones left by
		// earlier steps of the same test.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * The month is zero-based as in GregorianCalendar, and seconds and milliseconds are zero, so
	 * tests round real trigger times down before comparing.
	 */
	private static long millis(int y, int m, int d, int h, int min) {
		return new GregorianCalendar(y, m, d, h, min).getTimeInMillis();
	}

	/**
	 * Inserts a task (type 1) straight into the database with a due date and time and a 15-minute
	 * alarm, then returns the new row id.
	 */
	private long task(String strTitle, String strDue, String strDueTime, short nAlarmType) {
		ChecklistData data = new ChecklistData();
		data.mType = 1;
		data.mTitle = strTitle;
		data.mCategoryId = 1;
		data.mEndDate = strDue;
		data.mEndTime = strDueTime;
		data.mAlarmInfo.mType = nAlarmType;
		data.mAlarmInfo.mNumber = 15;
		data.mAlarmInfo.mDateType = ChecklistDataAlarmInfo.MINUTES;
		return db.mDbaChecklist.createChecklist(data);
	}

	// E1: a new checklist with every field; an empty title is refused.
	@Test
	public void createChecklist() {
		Intent i = new Intent(app, CreateChecklistActivity.class);
		i.putExtra("Type", (short) 0);
		i.putExtra("Category", 3);
		Activity a = Robolectric.buildActivity(CreateChecklistActivity.class, i).setup().get();
		assertEquals("New Checklist", text(a, R.id.app_titlebar_textview_title));
		assertFalse(a.findViewById(R.id.app_btn_save).isEnabled());
		assertFalse(a.findViewById(R.id.app_btn_saveadd).isEnabled());
		int nRows = count();
		// With an empty title this save must neither add a row nor close the editor.
		click(a, R.id.app_btn_save);
		assertFalse(a.isFinishing());
		assertEquals(nRows, count());

		// The spaces around the title are trimmed on save, giving "Groceries".
		type(a, R.id.checklist_edit_edittext_title, " Groceries ");
		assertTrue(a.findViewById(R.id.app_btn_save).isEnabled());
		type(a, R.id.checklist_edit_edittext_note, "milk");
		click(a, R.id.checklist_edit_layout_priority_high);
		// Opening the date tab hides the general layout, so the date buttons are shown before they
		// are picked.
		click(a, R.id.checklistedit_tab_date);
		assertEquals(View.GONE, a.findViewById(R.id.checklistedit_layout_general).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.checklistedit_layout_date).getVisibility());
		pickDate(a, R.id.checklist_edit_button_startdate, 2031, 1, 20);
		pickTime(a, R.id.checklist_edit_button_starttime, 8, 0);
		pickDate(a, R.id.checklist_edit_button_duedate, 2031, 2, 5);
		pickTime(a, R.id.checklist_edit_button_duetime, 10, 30);
		click(a, R.id.app_btn_save);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ChecklistData d = last();
		assertEquals("Groceries", d.mTitle);
		assertEquals(0, d.mType);
		assertEquals(3, d.mCategoryId);
		assertEquals("milk", d.mNote);
		assertEquals(3, d.mPriority);
		// Dates are stored zero-padded and times unpadded, so 8:00 becomes "8:0".
		assertEquals("2031-01-20 8:0 2031-02-05 10:30", d.mStartDate + " " + d.mStartTime + " " + d.mEndDate + " " + d.mEndTime);
	}

	// E1: Save & Add saves and clears the form; Back then returns RESULT_OK without saving.
	@Test
	public void saveAndAddThenBack() {
		Activity a = start((short) 1, null);
		assertEquals("New Task", text(a, R.id.app_titlebar_textview_title));
		int nRows = count();
		type(a, R.id.checklist_edit_edittext_title, "Pay rent");
		// Save & Add stores the row and empties the title while the editor stays open.
		click(a, R.id.app_btn_saveadd);
		assertEquals(nRows + 1, count());
		assertEquals("", text(a, R.id.checklist_edit_edittext_title));
		assertFalse(a.isFinishing());

		type(a, R.id.checklist_edit_edittext_title, "Not saved");
		// Back after Save & Add still reports RESULT_OK, because a row was saved, but the unsaved
		// title "Not saved" is dropped.
		click(a, R.id.app_btn_back);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(nRows + 1, count());
		assertEquals("Pay rent", last().mTitle);
		assertEquals(1, last().mType);
	}

	// E2: an existing task is shown and saved back into the same row.
	@Test
	public void editTask() {
		long id = task("Call Bob", "2031-2-5", "9:15", ChecklistDataAlarmInfo.RELATIVETYPE);
		int nRows = count();
		Activity a = start((short) 1, id);
		assertEquals("Edit Task", text(a, R.id.app_titlebar_textview_title));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.app_btn_saveadd).getVisibility());
		assertEquals("Call Bob", text(a, R.id.checklist_edit_edittext_title));
		// The due time 9:15 is shown as "09:15am", and the alarm set by task appears as "15 mins
		// before".
		assertEquals("09:15am", text(a, R.id.checklist_edit_button_duetime));
		assertEquals("15 mins before", text(a, R.id.checklist_edit_button_alarm));

		type(a, R.id.checklist_edit_edittext_title, " ");
		// Saving instance state with a blank title must not write the blank title into the row.
		new Instrumentation().callActivityOnSaveInstanceState(a, new Bundle());	// the screen turns
		assertEquals("a blank title is not saved", "Call Bob", row(id).mTitle);
		type(a, R.id.checklist_edit_edittext_title, "Call Bob back");
		// Low priority is stored as 1, and high priority as 3 in createChecklist.
		click(a, R.id.checklist_edit_layout_priority_low);
		click(a, R.id.app_btn_save);
		assertTrue(a.isFinishing());
		assertEquals(nRows, count());
		ChecklistData d = row(id);
		assertEquals("Call Bob back", d.mTitle);
		assertEquals(1, d.mPriority);
		assertEquals("2031-02-05", d.mEndDate);
		assertEquals(ChecklistDataAlarmInfo.RELATIVETYPE, d.mAlarmInfo.mType.shortValue());
	}

	// E3: relative alarm (only with a due time), then absolute, then none: set and cancelled on save.
	@Test
	public void alarmSetAndRemoved() {
		Activity a = start((short) 1, null);
		type(a, R.id.checklist_edit_edittext_title, "Dentist");
		click(a, R.id.checklist_edit_button_alarm);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("Set Alarm", shadowOf(dlg).getTitle());
		// Relative alarms count back from the due time, so that option stays disabled until a due
		// time is set.
		assertFalse(dlg.findViewById(R.id.alarmsetup_radiobutton_relative).isEnabled());
		click(dlg, R.id.app_btn_back);

		pickDate(a, R.id.checklist_edit_button_duedate, 2031, 2, 5);
		pickTime(a, R.id.checklist_edit_button_duetime, 10, 0);
		click(a, R.id.checklist_edit_button_alarm);
		dlg = ShadowDialog.getLatestDialog();
		click(dlg, R.id.alarmsetup_radiobutton_relative);
		// An empty number is refused with a message, and the dialog stays open.
		type(dlg, R.id.alarmsetup_edittext_number, "");
		click(dlg, R.id.app_btn_save);
		assertEquals("Please enter the number of units before the due time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(dlg.isShowing());
		type(dlg, R.id.alarmsetup_edittext_number, "2");
		((Spinner) dlg.findViewById(R.id.alarmsetup_spinner_datetype)).setSelection(ChecklistDataAlarmInfo.HOURS);
		click(dlg, R.id.app_btn_save);
		assertFalse(dlg.isShowing());
		assertEquals("2 hours before", text(a, R.id.checklist_edit_button_alarm));
		click(a, R.id.app_btn_save);
		long id = last().mChecklistId;
		assertEquals(2, last().mAlarmInfo.mNumber.intValue());
		assertEquals(1, alarms().size());
		// Due 2031-2-5 10:00 minus 2 hours gives 8:00; division then multiplication by 60000 drops
		// the seconds and milliseconds before comparing.
		assertEquals(millis(2031, 2, 5, 8, 0), alarms().get(0).triggerAtTime / 60000 * 60000);
		Intent fire = shadowOf(alarms().get(0).operation).getSavedIntent();
		// The alarm intent carries the row id as its type and the title as an extra, which is the
		// format fireAlarm sends to OnetimeAlarmReceiver.
		assertEquals(Long.toString(id), fire.getType());
		assertEquals("Dentist", fire.getStringExtra("Title"));

		a = start((short) 1, id);
		click(a, R.id.checklist_edit_button_alarm);
		dlg = ShadowDialog.getLatestDialog();
		// The absolute alarm date and time are picked inside the alarm dialog, so the picker
		// helpers get the dialog as owner.
		click(dlg, R.id.alarmsetup_radiobutton_absolute);
		pickDate(dlg, R.id.alarmsetup_button_date, 2031, 2, 4);
		pickTime(dlg, R.id.alarmsetup_button_time, 18, 30);
		click(dlg, R.id.app_btn_save);
		type(a, R.id.checklist_edit_edittext_title, "Dentist, moved");
		click(a, R.id.app_btn_save);
		assertEquals("2031-02-04 18:30", row(id).mAlarmInfo.mAbsoluteDate + " " + row(id).mAlarmInfo.mAbsoluteTime);
		// After rescheduling, only one alarm is left, set for the absolute 18:30 time and carrying
		// the new title.
		assertEquals(1, alarms().size());
		assertEquals(millis(2031, 2, 4, 18, 30), alarms().get(0).triggerAtTime / 60000 * 60000);
		assertEquals("the alarm shows the new title", "Dentist, moved", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("Title"));

		a = start((short) 1, id);
		click(a, R.id.checklist_edit_button_alarm);
		dlg = ShadowDialog.getLatestDialog();
		// Choosing none and saving cancels the scheduled alarm, so the list ends up empty.
		click(dlg, R.id.alarmsetup_radiobutton_none);
		click(dlg, R.id.app_btn_save);
		assertEquals("", text(a, R.id.checklist_edit_button_alarm));
		click(a, R.id.app_btn_save);
		assertFalse(row(id).hasAlarm());
		assertEquals(0, alarms().size());
	}

	// E4: a weekly repeat every 2 weeks on two weekdays until an end date, saved and shown.
	@Test
	public void repeatWeekly() {
		Activity a = start((short) 1, null);
		type(a, R.id.checklist_edit_edittext_title, "Water plants");
		// Repeat stays disabled until a due date is picked, since the repeat start comes from it.
		assertFalse(a.findViewById(R.id.checklist_edit_button_repeat).isEnabled());
		pickDate(a, R.id.checklist_edit_button_duedate, 2031, 2, 5);
		click(a, R.id.checklist_edit_button_repeat);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Before any choice the dialog shows no repeat and no end date.
		assertEquals("Does not repeat", text(dlg, R.id.repeatsetup_textview_description));
		assertEquals("Never", text(dlg, R.id.repeatsetup_button_enddate));
		((Spinner) dlg.findViewById(R.id.repeatsetup_spinner_type)).setSelection(ChecklistDataRepeatInfo.getRepeatTypePos(ChecklistDataRepeatInfo.WEEKLY));
		idle();
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.repeatsetup_tablerow_repeatweek).getVisibility());
		assertEquals("weeks", text(dlg, R.id.repeatsetup_textview_frequency));
		// Wednesday is already selected from the due date, so clicking Friday gives the two days
		// in the description.
		click(dlg, R.id.repeatsetupweek_textview_fri);
		((Spinner) dlg.findViewById(R.id.repeatsetup_spinner_frequency)).setSelection(1);
		idle();
		pickDate(dlg, R.id.repeatsetup_button_enddate, 2031, 5, 30);
		assertEquals("Every 2 weeks on Wednesday, Friday until Jun 30, 2031", text(dlg, R.id.repeatsetup_textview_description));
		click(dlg, R.id.app_btn_save);
		assertEquals("Every 2 weeks on Wednesday, Friday until Jun 30, 2031", text(a, R.id.checklist_edit_button_repeat));
		click(a, R.id.app_btn_save);

		ChecklistDataRepeatInfo r = last().mRepeatInfo;
		assertEquals(ChecklistDataRepeatInfo.WEEKLY, r.mType);
		assertEquals(2, r.mFrequency);
		// The weekday mask holds one bit per chosen day, here the two bits for Wednesday and
		// Friday.
		assertEquals(0x08 | 0x20, r.mRepeatOnWeekday);
		// The repeat start is the due date, and the end is the picked 2031-5-30, shown in the
		// dialog as Jun 30.
		assertEquals("2031-02-05 2031-05-30", r.mStartDate + " " + r.mEndDate);
		// The stored info's own description gives only the interval, without the weekdays and end
		// date that the dialog showed.
		assertEquals("Every 2 weeks", r.getRepeatDescription(app));
	}

	// E4: the repeat dialog's refusals, the on-completion exception and the monthly by-week choice.
	@Test
	public void repeatDialogRefusals() {
		Activity a = start((short) 1, null);
		// Collects every object passed to onOK, so an empty list shows that no save went through.
		final List<ChecklistDataRepeatInfo> ok = new ArrayList<ChecklistDataRepeatInfo>();
		EditRepeatSettingDlg.OnOKListener listener = new EditRepeatSettingDlg.OnOKListener() {
			public void onOK(Object obj) { ok.add((ChecklistDataRepeatInfo) obj); }
		};
		ChecklistDataRepeatInfo info = new ChecklistDataRepeatInfo();
		info.mType = ChecklistDataRepeatInfo.WEEKLY;
		info.mStartDate = "2031-02-05";
		EditRepeatSettingDlg dlg = new EditRepeatSettingDlg(a, info, listener);
		dlg.show();
		idle();

		// An end date of 2031-01-28 comes before the start 2031-02-05, so save is refused.
		pickDate(dlg, R.id.repeatsetup_button_enddate, 2031, 1, 28);
		click(dlg, R.id.app_btn_save);
		assertEquals("The end date must be later than start date.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A second click on the end date button resets it to "Never".
		click(dlg, R.id.repeatsetup_button_enddate);
		assertEquals("Never", text(dlg, R.id.repeatsetup_button_enddate));
		// Clicking Wednesday turns off the day taken from the start date, leaving no weekday
		// selected.
		click(dlg, R.id.repeatsetupweek_textview_wed);
		click(dlg, R.id.app_btn_save);
		assertEquals("Please specify at least one week day.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(dlg.isShowing());
		assertTrue(ok.isEmpty());
		assertEquals(0, info.mRepeatOnWeekday);

		// With repeat on completion the missing weekday is allowed, and the save goes through.
		click(dlg, R.id.repeatsetup_textview_repeatoncompletion);
		assertEquals("Every week after completion", text(dlg, R.id.repeatsetup_textview_description));
		click(dlg, R.id.app_btn_save);
		assertFalse(dlg.isShowing());
		assertTrue(ok.get(0).mRepeatOnCompletionDate);

		info.mType = ChecklistDataRepeatInfo.MONTHLY;
		dlg = new EditRepeatSettingDlg(a, info, listener);
		dlg.show();
		idle();
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.repeatsetup_tablerow_repeatmonth).getVisibility());
		// Repeating by week of month uses the start date's place in its month: 2031-02-05 is the
		// first Wednesday.
		click(dlg, R.id.repeatsetupmonth_textview_byweek);
		assertEquals("Every month on the first Wednesday", text(dlg, R.id.repeatsetup_textview_description));
		click(dlg, R.id.app_btn_save);
		// By-week monthly repeats store mDayofMonth false and leave the weekday mask at 0.
		assertFalse(ok.get(1).mDayofMonth);
		assertEquals(0, ok.get(1).mRepeatOnWeekday);
	}

	// E5: password, Google Tasks and calendar boxes are shown only once set in settings; saved.
	@Test
	public void passwordTasksAndCalendarBoxes() {
		Activity a = start((short) 0, null);
		// With no password, Google Tasks account or calendar in settings, all three rows are
		// hidden.
		assertEquals(View.GONE, a.findViewById(R.id.checklist_edit_tablerow_passwordprotected).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.checklist_edit_tablerow_syncgtasks).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.checklist_edit_tablerow_synccalendar).getVisibility());

		// Registers CalendarProviderStandIn under the calendar authority, so the event inserted on
		// save is recorded in its inserts list.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		SettingsData settings = SettingsDataManager.getInstance().mSettingsData;
		settings.mPassword = "secret";
		settings.mSyncGTaskAccount = "me@example.com";
		settings.mSyncCalendarId = "7";
		// The settings are read when the editor is created, so a new activity is needed to show
		// the rows.
		a = start((short) 0, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.checklist_edit_tablerow_passwordprotected).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.checklist_edit_tablerow_syncgtasks).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.checklist_edit_tablerow_synccalendar).getVisibility());
		// The calendar box stays disabled until a due date exists.
		assertFalse(a.findViewById(R.id.checklist_edit_checkbox_synctocal).isEnabled());
		type(a, R.id.checklist_edit_edittext_title, "Holiday");
		((CheckBox) a.findViewById(R.id.checklist_edit_checkbox_passwordprotected)).setChecked(true);
		((CheckBox) a.findViewById(R.id.checklist_edit_checkbox_syncgtasks)).setChecked(true);
		pickDate(a, R.id.checklist_edit_button_duedate, 2031, 6, 1);
		((CheckBox) a.findViewById(R.id.checklist_edit_checkbox_synctocal)).setChecked(true);
		click(a, R.id.app_btn_save);

		assertEquals(1, CalendarProviderStandIn.inserts.size());
		assertEquals("Holiday", CalendarProviderStandIn.inserts.get(0).getAsString("title"));
		assertEquals("7", CalendarProviderStandIn.inserts.get(0).getAsString("calendar_id"));
		// No due time was picked, so the calendar event is marked all-day.
		assertEquals(1, CalendarProviderStandIn.inserts.get(0).getAsInteger("allDay").intValue());
		ChecklistData d = last();
		assertTrue(d.mPasswordProtected);
		assertEquals("me@example.com", d.mGTaskAccount);
		assertEquals("1", d.mCalendarUri);
		// For a task (type 1) the Google Tasks row stays hidden even with an account set.
		assertEquals(View.GONE, start((short) 1, null).findViewById(R.id.checklist_edit_tablerow_syncgtasks).getVisibility());
	}

	// E5: the item's actions, edited by hand (import from contacts is Pro only).
	@Test
	public void actionsByHand() {
		Activity a = start((short) 1, null);
		type(a, R.id.checklist_edit_edittext_title, "Plumber");
		// Tapping the title area opens an option list: row 0 is the contacts import, row 1 opens
		// the action editor.
		click(a, R.id.checklistedit_layout_title);
		LinearLayout options = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		assertEquals("Import from contacts (Pro version only)", ((TextView) options.getChildAt(0).findViewById(R.id.optionlistrow_textview_name)).getText());
		assertFalse(options.getChildAt(0).isClickable());
		options.getChildAt(1).performClick();
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		LinearLayout rows = (LinearLayout) dlg.findViewById(R.id.actionlist_layout);
		// The action editor offers five blank rows; only the filled one is saved.
		assertEquals(5, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.actionlistrow_edittext_name)).setText("555-0100");
		click(dlg, R.id.app_btn_save);
		// The saved action is then listed as one child under the title area.
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.checklistedit_layout_title)).getChildCount());
		click(a, R.id.app_btn_save);
		ChecklistData d = last();
		assertEquals(1, d.mActionInfo.mActionItemList.size());
		assertEquals("555-0100", d.mActionInfo.mActionItemList.get(0).mData);
		// An action typed by hand is stored with type 0.
		assertEquals(0, d.mActionInfo.mActionItemList.get(0).mType.shortValue());
	}

	private Intent fireAlarm() {
		Intent intent = new Intent(app, OnetimeAlarmReceiver.class);
		// The receiver reads the item id from the intent type: "42" becomes notification id 42 and
		// the checklist id 42L in the content intent.
		intent.setType("42");
		intent.putExtra("Title", "Pay rent");
		intent.putExtra("Text", "by noon");
		new OnetimeAlarmReceiver().onReceive(app, intent);
		// The snooze screen the receiver starts is returned, so tests can build it.
		return shadowOf(app).getNextStartedActivity();
	}

	// A1: a firing alarm posts the item's notification and opens the snooze screen.
	@Test
	public void alarmFires() {
		Intent snooze = fireAlarm();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertEquals("Pay rent", shadowOf(n).getContentTitle());
		assertEquals("by noon", shadowOf(n).getContentText());
		assertEquals(R.drawable.icon, n.icon);
		// Tapping the notification opens CheckmarkActivity for item 42.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CheckmarkActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(42L, open.getLongExtra(CheckmarkActivity.CHECKMARK_CHECKLISTID, 0));
		assertEquals(AlarmSnoozeActivity.class.getName(), snooze.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(AlarmSnoozeActivity.class, snooze).setup().get();
		assertEquals("Pay rent", text(s, R.id.alarmsnooze_textview_title));
	}

	// A2: snooze sets the alarm again for the same item; dismiss only closes.
	@Test
	public void snoozeAndDismiss() {
		Intent snooze = fireAlarm();
		Activity s = Robolectric.buildActivity(AlarmSnoozeActivity.class, snooze).setup().get();
		click(s, R.id.alarmsnooze_textview_thirtymins);
		// The time is taken just before snoozing, and rounding the difference to whole minutes
		// must give 30.
		long now = System.currentTimeMillis();
		click(s, R.id.app_btn_snooze);
		assertTrue(s.isFinishing());
		assertEquals(1, alarms().size());
		assertEquals(30, Math.round((alarms().get(0).triggerAtTime - now) / 60000.0));
		// The snoozed alarm keeps the item id as type and keeps the title, so it fires for the
		// same item again.
		Intent again = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals("42", again.getType());
		assertEquals("Pay rent", again.getStringExtra("Title"));

		s = Robolectric.buildActivity(AlarmSnoozeActivity.class, snooze).setup().get();
		click(s, R.id.app_btn_dismiss);
		assertTrue(s.isFinishing());
		// Dismiss closes with RESULT_CANCELED and schedules no alarm, so only the one from the
		// earlier snooze remains.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		assertEquals(1, alarms().size());
	}

	// A3: after boot only unfinished, undeleted items with an alarm get it again.
	@Test
	public void bootSetsPendingAlarms() {
		long id = task("Pending", "2031-4-1", "9:15", ChecklistDataAlarmInfo.RELATIVETYPE);
		// This row gets a finish date and the next one is removed, so only the "Pending" row
		// qualifies after boot.
		ChecklistData finished = row(task("Finished", "2031-4-1", "9:15", ChecklistDataAlarmInfo.RELATIVETYPE));
		finished.mFinishDate = "2031-03-30";
		db.mDbaChecklist.updateChecklistDetail(finished);
		db.mDbaChecklist.removeChecklist(task("Deleted", "2031-4-1", "9:15", ChecklistDataAlarmInfo.RELATIVETYPE));
		task("No alarm", "2031-4-1", "9:15", ChecklistDataAlarmInfo.NONETYPE);

		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarms().size());
		Intent fire = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals(Long.toString(id), fire.getType());
		// Due 2031-4-1 9:15 with the 15-minute alarm from task gives 9:00.
		assertEquals(millis(2031, 4, 1, 9, 0), alarms().get(0).triggerAtTime / 60000 * 60000);
	}

	// The alarm time rules: absolute, or a number of units before the due date and time.
	@Test
	public void alarmTimeRules() {
		ChecklistDataAlarmInfo info = new ChecklistDataAlarmInfo();
		info.mType = ChecklistDataAlarmInfo.ABSOLUTETYPE;
		// The absolute date holds a zero-based month, so "2031-0-31" is January 31, and the due
		// date and time passed in are ignored.
		info.mAbsoluteDate = "2031-0-31";
		info.mAbsoluteTime = "23:5";
		assertEquals(millis(2031, 0, 31, 23, 5), info.getAlarmCalendar("", "").getTimeInMillis() / 1000 * 1000);
		info.mAbsoluteTime = "";
		// An absolute alarm with no time yields null.
		assertNull(info.getAlarmCalendar("2031-1-1", "10:0"));

		info.mType = ChecklistDataAlarmInfo.RELATIVETYPE;
		info.mNumber = 3;
		// Due 2031-2-1 0:30 minus 3 units: minutes give 0:27; hours give 2031-1-28 21:30, as 2031
		// is not a leap year; days give the 26th; weeks give 21 days back, the 8th.
		long[] expected = {millis(2031, 2, 1, 0, 27), millis(2031, 1, 28, 21, 30), millis(2031, 1, 26, 0, 30), millis(2031, 1, 8, 0, 30)};
		// The loop uses each unit value as an index into expected, so it needs MINUTES through
		// WEEKS to be 0 to 3 in that order.
		for (short nUnit = ChecklistDataAlarmInfo.MINUTES; nUnit <= ChecklistDataAlarmInfo.WEEKS; nUnit++) {
			info.mDateType = nUnit;
			assertEquals(expected[nUnit], info.getAlarmCalendar("2031-2-1", "0:30").getTimeInMillis() / 1000 * 1000);
		}
		// A relative alarm with no due time yields null.
		assertNull(info.getAlarmCalendar("2031-2-1", ""));
		assertEquals("3 weeks before", info.getInfoText());
	}
}
