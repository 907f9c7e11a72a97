/*
 * Checks the about screen, the list of other apps and the context help dialogs that each screen's
 * title bar opens, by building activities with Robolectric and clicking their views. The help
 * dialogs share a layout of foldable sections; sections() reduces a dialog to its visible sections
 * and the number of help lines in each, so one list comparison pins down a dialog's contents. The
 * help startup switch is checked through the settings that reloaded() reads back.
 */
package com.dordeto.CheckmarkLite;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.ChecklistDetailContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.CheckmarkContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.EditItemContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.ReleaseNotesDlg;
import com.dordeto.CheckmarkLite.Help.SettingsContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.TemplateContextHelpDlg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S8: about, more apps and the context help of each screen's title bar. */
public class SettingsAboutHelpTest extends SettingsTestBase {
	@Test
	public void aboutShowsTheVersionAndTheReleaseNotes() {
		// setup runs the activity through create, start and resume, so its views exist and can be
		// found.
		CheckmarkAboutActivity a = Robolectric.buildActivity(CheckmarkAboutActivity.class).setup().get();
		assertEquals("Checkmark Lite", ((TextView) a.findViewById(R.id.app_about_textview_productname)).getText());
		assertEquals("5.3", ((TextView) a.findViewById(R.id.app_about_textview_version)).getText());
		assertEquals(View.GONE, a.findViewById(R.id.app_about_layout_email).getVisibility());
		a.findViewById(R.id.app_about_button_releasenotes).performClick();
		// The most recently shown dialog, here the release notes opened by the click above.
		Dialog notes = ShadowDialog.getLatestDialog();
		assertTrue(notes instanceof ReleaseNotesDlg && notes.isShowing());
		assertEquals("Version 5.3 Release Notes", ((TextView) notes.findViewById(R.id.releasenotesdlg_textview_title)).getText());
		// The OK button dismisses the notes dialog.
		notes.findViewById(R.id.contexthelp_button_ok).performClick();
		assertFalse(notes.isShowing());
	}

	@Test
	public void moreAppsOpenTheirMarketPages() {
		AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
		ViewGroup list = a.findViewById(R.id.applist_layout_listview);
		// Six app rows; index 2 is the third row.
		assertEquals(6, list.getChildCount());
		assertEquals("List Wizard", ((TextView) list.getChildAt(2).findViewById(R.id.applistrow_textview_appname)).getText());
		list.getChildAt(2).findViewById(R.id.applistrow_layout_data).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		// Tapping a row sends ACTION_VIEW for that app's store details page.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dordeto.ListPro", market.getDataString());
	}

	/** The visible sections of a help dialog and, for each, the number of help lines it holds. */
	private static List<String> sections(Dialog d) {
		List<String> out = new ArrayList<String>();
		// A fixed order, so every result list reads menu options, context menu, symbols, buttons,
		// fields.
		int[] ids = {R.id.app_help_layout_menu_options, R.id.app_help_layout_menu_context, R.id.app_help_layout_symbols,
				R.id.app_help_layout_buttons, R.id.app_help_layout_fields};
		for (int id : ids) {
			View s = d.findViewById(id);
			// isShown is false when the view or any ancestor is not visible, so hidden sections
			// are left out.
			if (s.isShown()) {
				ViewGroup contents = s.findViewById(R.id.app_help_layout_contents);
				// Help lines are counted in the first child of the contents group, not in the
				// group itself.
				ViewGroup part = (ViewGroup) contents.getChildAt(0);
				// substring(16) strips the 16-character app_help_layout_ prefix, so
				// app_help_layout_symbols with 3 lines gives symbols:3.
				out.add(s.getResources().getResourceEntryName(id).substring(16) + ":" + part.getChildCount());
			}
		}
		return out;
	}

	/**
	 * Shows the dialog and returns it, so a dialog built inline can go straight into sections.
	 */
	private static Dialog show(BaseContextHelpDlg d) {
		d.show();
		return d;
	}

	@Test
	public void eachScreensTitleBarOpensItsContextHelp() {
		TemplateViewActivity templates = Robolectric.buildActivity(TemplateViewActivity.class).setup().get();
		templates.findViewById(R.id.app_titlebar_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TemplateContextHelpDlg);
		assertEquals("Templates", ((TextView) d.findViewById(R.id.app_help_textview_title)).getText());
		assertEquals(Arrays.asList("menu_context:2", "symbols:3"), sections(d));
		// a section header folds its contents; the startup switch is saved
		View symbols = d.findViewById(R.id.app_help_layout_symbols);
		// Clicking a section header folds its contents out of view.
		symbols.performClick();
		assertFalse(symbols.findViewById(R.id.app_help_layout_contents).isShown());
		d.findViewById(R.id.app_help_button_showatstartup).performClick();
		// reloaded reads the settings back, so false here means the switch was saved.
		assertFalse(reloaded().mShowHelpAtStartup);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.app_titlebar_layout).performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SettingsContextHelpDlg);
		assertEquals(Arrays.asList("symbols:2", "fields:8"), sections(d));

		// the dashboard's, the checklist's and the editors' dialogs, on a screen with a title bar
		assertEquals(Arrays.asList("menu_options:6", "menu_context:4", "symbols:8"),
				sections(show(new CheckmarkContextHelpDlg(templates))));
		assertEquals(Arrays.asList("menu_options:4", "menu_context:4", "symbols:5"),
				sections(show(new ChecklistDetailContextHelpDlg(templates))));
		// The two flags choose which field lines show: with the first true the category line shows
		// and quantity is hidden; with it false the reverse holds.
		d = show(new EditItemContextHelpDlg(templates, true, true));
		assertEquals(Arrays.asList("buttons:3", "fields:6"), sections(d));
		assertTrue(d.findViewById(R.id.app_help_fields_category).isShown());
		assertFalse(d.findViewById(R.id.app_help_fields_quantity).isShown());
		d = show(new EditItemContextHelpDlg(templates, false, true));
		assertTrue(d.findViewById(R.id.app_help_fields_quantity).isShown());
		assertFalse(d.findViewById(R.id.app_help_fields_category).isShown());
	}
}
