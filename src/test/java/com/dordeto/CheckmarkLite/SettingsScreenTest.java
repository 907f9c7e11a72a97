/*
 * Drives the main settings activity through clicks and dialogs, and checks each change by reading
 * the settings back from the database with reloaded(). Images are compared by the resource entry
 * name of the drawable each ImageView was given. Option dialogs are answered with pickOption. The
 * calendar test registers a content provider under the calendar authority before the activity
 * starts. The Google Tasks test adds a device account and token before the activity starts. The
 * last test checks SettingsData's XML round trip without any activity.
 */
package com.dordeto.CheckmarkLite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1-S5: the settings screen, each change saved in the Settings row and read back. */
public class SettingsScreenTest extends SettingsTestBase {
	/**
	 * Activity from the last start(); click and text read views from it.
	 */
	private SettingsActivity a;

	private SettingsActivity start() {
		return a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks every row in the latest dialog's option list whose name equals name; a name that
	 * matches no row clicks nothing.
	 */
	private static void pickOption(String name) {
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.optionlistrow_textview_name)).getText().equals(name))
				rows.getChildAt(i).performClick();
		// Runs queued main-looper tasks, so effects of the click that are posted rather than done
		// at once are in place before the caller asserts.
		idle();
	}

	@Test
	public void appearanceSettingsAreSavedAndReadBack() {
		start();
		// At start Normal is selected. A selected size or line button shows its plain image and
		// the others their "_gray" image, as the later asserts show.
		assertEquals("btn_fontsize_normal", image(a.findViewById(R.id.settings_imageview_fontsize_normal)));
		click(R.id.settings_imageview_fontsize_huge);
		click(R.id.settings_imageview_notelines_two);
		assertEquals("btn_fontsize_normal_gray", image(a.findViewById(R.id.settings_imageview_fontsize_normal)));
		assertEquals("btn_fontsize_huge", image(a.findViewById(R.id.settings_imageview_fontsize_huge)));
		assertEquals("btn_notelines_two", image(a.findViewById(R.id.settings_imageview_notelines_two)));
		// Each of these rows flips one flag. After one click each, the test expects military time
		// and mixed display on and verbose and splash screen off, which implies verbose and splash
		// screen start on.
		for (int id : new int[] {R.id.settings_layout_militarytimeformat, R.id.settings_layout_verbose,
				R.id.settings_layout_splashscreen, R.id.settings_layout_mixeddisplay})
			click(id);
		assertEquals("img_settings_checked", image(a.findViewById(R.id.settings_imageview_militarytimeformat)));
		SettingsData s = reloaded();
		assertEquals(SettingsData.FONT_HUGE, (short) s.mFontSize);
		assertEquals(SettingsData.NOTE_TWOLINE, (short) s.mNoteLines);
		assertTrue(s.mMilitaryTimeFormat && s.mMixedDisplay);
		assertFalse(s.mVerbose || s.mShowSplashScreen);
	}

	@Test
	public void alarmRingtoneVibrateAndLightsAreSaved() {
		start();
		click(R.id.settings_layout_alarmringtone);
		// The ringtone row starts the system ringtone picker for a result; the test feeds back a
		// picked URI as RESULT_OK.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
		click(R.id.settings_layout_alarmvibrate);
		click(R.id.settings_layout_alarmlights);
		SettingsData s = reloaded();
		assertEquals("content://media/internal/audio/media/7", s.mAlarmRingtoneUri);
		// One click each leaves vibration off and lights on, so vibration starts on and lights
		// start off.
		assertFalse(s.mAlarmVibration);
		assertTrue(s.mAlarmLights);
	}

	@Test
	public void calendarSyncAutoSyncAndAllDayShiftAreSaved() {
		// Must run before start so the activity can list calendars; the provider is expected to
		// offer one named Work with id 7.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		start();
		click(R.id.settings_layout_synccalendar);
		pickOption("Work");
		click(R.id.settings_layout_autosynccalendar);
		// Early, late and no-change are exclusive: choosing one clears the other shift flag in the
		// saved settings.
		click(R.id.settings_textview_synconedayearly);
		SettingsData s = reloaded();
		assertEquals("7", s.mSyncCalendarId);
		assertTrue(s.mAutoSyncCalendar && s.mSyncOneDayEarly);
		assertFalse(s.mSyncOneDayLate);
		assertEquals("Work", text(R.id.settings_textview_calendar));
		click(R.id.settings_textview_synconedaylate);
		s = reloaded();
		assertTrue(s.mSyncOneDayLate && !s.mSyncOneDayEarly);
		click(R.id.settings_textview_syncnochange);
		s = reloaded();
		assertFalse(s.mSyncOneDayLate || s.mSyncOneDayEarly);
		// choosing no calendar clears the calendar's options
		click(R.id.settings_textview_synconedayearly);
		click(R.id.settings_layout_synccalendar);
		pickOption("None");
		s = reloaded();
		// "-1" is the stored calendar id for no calendar.
		assertEquals("-1", s.mSyncCalendarId);
		assertFalse(s.mAutoSyncCalendar || s.mSyncOneDayEarly);
	}

	@Test
	public void withNoCalendarChosenAutoSyncAndAllDayShiftStayOff() {
		start();
		click(R.id.settings_layout_autosynccalendar);
		click(R.id.settings_textview_synconedaylate);
		SettingsData s = reloaded();
		assertEquals("-1", s.mSyncCalendarId);
		assertFalse(s.mAutoSyncCalendar || s.mSyncOneDayLate);
	}

	@Test
	public void googleTasksAccountIsNoneOrAnAccountOnTheDevice() {
		// The account, its authenticator and a token of type "cl" are set up before start, so the
		// account list and token lookup find them.
		Account account = new Account("me@gmail.com", "com.google");
		ShadowAccountManager accounts = shadowOf(AccountManager.get(app));
		accounts.addAccount(account);
		accounts.addAuthenticator("com.google");
		AccountManager.get(app).setAuthToken(account, "cl", "token");
		start();
		click(R.id.settings_layout_syncgtasks);
		pickOption("me@gmail.com");
		assertEquals("me@gmail.com", text(R.id.settings_textview_syncgtasksaccount));
		SettingsData s = reloaded();
		assertEquals("me@gmail.com", s.mSyncGTaskAccount);
		// The token is expected to be copied into the Google Tasks part of the settings when the
		// account is chosen.
		assertEquals("token", s.mGTasksSettingData.mAuthToken);
		click(R.id.settings_layout_syncgtasks);
		pickOption("None");
		// Choosing None stores a null account rather than an empty one.
		assertNull(reloaded().mSyncGTaskAccount);
	}

	/**
	 * Opens the password dialog, fills it and presses OK. The old-password field must be visible
	 * exactly when oldPassword is non-null. The dialog is dismissed afterwards, whatever OK did.
	 */
	private void editPassword(String oldPassword, String password, String confirmation) {
		click(R.id.settings_layout_passwordprotection);
		Dialog d = ShadowDialog.getLatestDialog();
		View old = d.findViewById(R.id.editpassword_layout_oldpassword);
		assertEquals(oldPassword != null, old.getVisibility() == View.VISIBLE);
		if (oldPassword != null)
			((TextView) d.findViewById(R.id.editpassword_edittext_oldpassword)).setText(oldPassword);
		((TextView) d.findViewById(R.id.editpassword_edittext_newpassword)).setText(password);
		((TextView) d.findViewById(R.id.editpassword_edittext_confirmpassword)).setText(confirmation);
		d.findViewById(R.id.app_btn_ok).performClick();
		d.dismiss();
	}

	@Test
	public void passwordIsSetChangedAndRemovedAfterTheChecks() {
		start();
		// A mismatched confirmation shows an alert and saves nothing.
		editPassword(null, "abc", "abd");
		assertEquals("The new password and its confirmation do not match.", alertMessage());
		assertNull(reloaded().mPassword);
		editPassword(null, "abc", "abc");
		assertEquals("abc", reloaded().mPassword);
		// A set password is shown as eight asterisks, not as its text.
		assertEquals("********", text(R.id.settings_textview_password));
		editPassword("xyz", "new", "new");
		assertEquals("The old password is incorrect.", alertMessage());
		assertEquals("abc", reloaded().mPassword);
		editPassword("abc", "new", "new");
		assertEquals("new", reloaded().mPassword);
		// An empty new password and confirmation remove the password: the label clears and the
		// stored value becomes null, not "".
		editPassword("new", "", "");
		assertEquals("", text(R.id.settings_textview_password));
		assertNull(reloaded().mPassword);
	}

	@Test
	public void settingsXmlReadsBackEveryField() {
		// Fills most fields with values set here, writes them to XML, reads that into a fresh
		// object and writes again; equal strings mean each written field survived.
		SettingsData w = new SettingsData();
		w.mReleaseVersion = 66;
		w.mShowHelpAtStartup = false;
		w.mDefaultCategory = 100;
		w.mSortOptions = 3;
		w.mShowEditBar = false;
		w.mShowDashboardQuickAddBar = false;
		w.mSyncCalendarId = "7";
		w.mSyncGTaskAccount = "me@gmail.com";
		w.mAutoSyncCalendar = true;
		w.mSyncOneDayEarly = true;
		w.mAlarmRingtoneUri = "";
		w.mAlarmVibration = false;
		w.mAlarmLights = true;
		w.mAlarmBeforeDueNum = 5;
		w.mAlarmBeforeDueType = 2;
		w.mFontSize = SettingsData.FONT_TINY;
		w.mNoteLines = SettingsData.NOTE_NONE;
		w.mVerbose = false;
		w.mShowSplashScreen = false;
		w.mMixedDisplay = true;
		w.mAutoSaveNum = 2;
		w.mAutoSaveDate = "2011-11-01";
		// Contains & and a double quote, to check they are escaped on write and restored on read.
		w.mPassword = "p&\"w";
		w.mMilitaryTimeFormat = true;
		w.mSecondarySortOptions.put((short) 5, (short) 0);
		w.mGTasksSettingData.mAccountName = "me";
		w.mGTasksSettingData.mAuthToken = "t";
		w.mGTasksSettingData.mGSessionId = "g";
		SettingsData r = new SettingsData();
		r.readDetailXmlString(w.writeXmlString());
		assertEquals(w.writeXmlString(), r.writeXmlString());
		assertEquals("p&\"w", r.mPassword);
		assertTrue(r.mSyncOneDayEarly && r.mAlarmLights && !r.mShowEditBar);
		assertEquals((short) 0, (short) r.mSecondarySortOptions.get((short) 5));
		// presence-only flags go back to their defaults when absent
		w.mShowEditBar = true;
		w.mAlarmLights = false;
		// r is reused and still holds showEditBar false and alarmLights true, so the assert shows
		// that reading resets these flags instead of keeping old values.
		r.readDetailXmlString(w.writeXmlString());
		assertTrue(r.mShowEditBar && !r.mAlarmLights);
	}
}
