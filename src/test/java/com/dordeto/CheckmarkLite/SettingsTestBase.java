/*
 * Shared Robolectric helpers for the settings-area tests: they press views, inspect the newest
 * dialog through Robolectric shadows, and run the main looper so posted work finishes before
 * asserts. reloaded() reads the settings back as a fresh start would.
 */
package com.dordeto.CheckmarkLite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the settings area's tests (templates, settings, categories, backups, help). */
public abstract class SettingsTestBase extends TestBase {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses v, returns its context menu's titles (empty when none shows) and picks one. */
	static List<String> contextMenu(View v, String pick) {
		// The dialog from before the long press tells a new menu from an older one. With no new
		// dialog, or one that is not a list alert, the titles stay empty.
		Dialog before = ShadowDialog.getLatestDialog();
		v.performLongClick();
		List<String> titles = new ArrayList<String>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == before || !(d instanceof AlertDialog) || ((AlertDialog) d).getListView() == null)
			return titles;
		ListAdapter items = ((AlertDialog) d).getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(items.getItem(i).toString());
		// A pick not among the titles, including null, dismisses the menu, so callers can just
		// list its items.
		if (titles.contains(pick))
			shadowOf((AlertDialog) d).clickOnItem(titles.indexOf(pick));
		else
			d.dismiss();
		idle();
		return titles;
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String image(View v) {
		ImageView img = (ImageView) v;
		// Gives the resource entry name the drawable came from, e.g. "btn_fontsize_huge".
		return v.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	/** The settings as the next start reads them from the Settings row. */
	static SettingsData reloaded() {
		// Replacing the object before loading drops values held in memory, so only what was saved
		// comes back.
		SettingsDataManager.getInstance().mSettingsData = new SettingsData();
		SettingsDataManager.getInstance().getDataFromDatabase();
		return SettingsDataManager.getInstance().mSettingsData;
	}
}
