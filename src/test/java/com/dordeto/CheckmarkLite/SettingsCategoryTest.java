/*
 * Drives the category setup activity under Robolectric and checks its rules against the category
 * data manager and the database. Rows are found by the name text they show. Edits go through a
 * row's edit field and the shared save button. dbName reloads the manager from the database before
 * each lookup, so asserts see stored values rather than screen state. Each test starts a fresh
 * activity; the second one restarts it after inserting a category straight into the database.
 */
package com.dordeto.CheckmarkLite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S6: the category setup screen and its rules. */
public class SettingsCategoryTest extends SettingsTestBase {
	/**
	 * Activity from the last start(); every helper below reads views from it, so start must run
	 * first.
	 */
	private SettingsCategorySetupActivity a;

	private SettingsCategorySetupActivity start() {
		return a = Robolectric.buildActivity(SettingsCategorySetupActivity.class).setup().get();
	}

	private View row(String name) {
		ViewGroup rows = a.findViewById(R.id.settings_categorysetup_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View r = rows.getChildAt(i).findViewById(R.id.settings_categorysetup_layout_row);
			// Runs of spaces are collapsed and the ends trimmed before comparing, so a shown "Yard
			// (Default) " still matches "Yard (Default)".
			if (((TextView) r.findViewById(R.id.settings_categorysetup_textview_name)).getText().toString().replaceAll(" +", " ").trim().equals(name))
				return r;
		}
		// null when no row shows that name; the tests use this to check that a deleted category is
		// gone.
		return null;
	}

	/**
	 * editRow is either the add row or an existing row opened by Rename; the save button belongs
	 * to the activity, not the row.
	 */
	private void save(View editRow, String name) {
		((TextView) editRow.findViewById(R.id.settings_categorysetup_edittext_name)).setText(name);
		a.findViewById(R.id.app_btn_save).performClick();
	}

	private static String dbName(int id) {
		// Reloads first, so the name returned is what was saved in the database, not only what the
		// screen changed.
		ChecklistCategoryDataManager.getInstance().getDataFromDatabase(CheckmarkActivity.mDbHelper);
		return ChecklistCategoryDataManager.getInstance().getCategoryName(id);
	}

	@Test
	public void addRenameMakeDefaultAndDeleteACategory() {
		start();
		View add = a.findViewById(R.id.settings_categorysetup_layout_add);
		add.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.app_savebar).getVisibility());
		// A blank name and a seeded name ("Business") are each rejected with an alert before a
		// valid one is saved.
		save(add, "  ");
		assertEquals("The category name can not be empty.", alertMessage());
		save(add, "Business");
		assertEquals("The category name already exists.", alertMessage());
		save(add, "Garden");
		// The first user category gets id 100, the start of the user range checked in the next
		// test.
		assertEquals("Garden", dbName(100));
		assertEquals(View.GONE, a.findViewById(R.id.app_savebar).getVisibility());

		contextMenu(row("Garden"), "Rename");
		save(row("Garden"), "Yard");
		assertEquals("Yard", dbName(100));

		contextMenu(row("Yard"), "Make default");
		assertEquals(100, (int) reloaded().mDefaultCategory);
		assertTrue(row("All") != null);
		// As default, the row gains the " (Default)" suffix and its menu offers only Rename.
		assertEquals(Arrays.asList("Rename"), contextMenu(row("Yard (Default)"), null));

		// Default moves back to All first, since the default category's menu has no Delete.
		contextMenu(row("All"), "Make default");
		contextMenu(row("Yard"), "Delete");
		confirm();
		// The manager returns an empty name for an id that is no longer stored.
		assertEquals("", dbName(100));
		assertEquals(null, row("Yard"));
	}

	@Test
	public void builtInAndDefaultCategoriesKeepTheirRowsByIdRange() {
		start();
		// 0 and below: built-in views, no visibility switch and no rename
		assertEquals(Collections.emptyList(), contextMenu(row("All (Default)"), null));
		assertEquals(Arrays.asList("Make default"), contextMenu(row("Favorites"), null));
		assertFalse(row("Favorites").findViewById(R.id.settings_categorysetup_button_visible).isEnabled());
		// 1 to 99: seeded, renamed but never deleted
		assertEquals(Arrays.asList("Rename", "Make default"), contextMenu(row("Personal"), null));
		assertEquals(Arrays.asList("Rename", "Make default"), contextMenu(row("Other"), null));
		// 100 and up: user categories are deleted too
		db.mDbaChecklistCategory.createChecklistCategory("Garden");
		// The category is written straight through the adapter, so the manager is reloaded and the
		// activity restarted before its row is looked for.
		ChecklistCategoryDataManager.getInstance().getDataFromDatabase(db);
		start();
		assertEquals(Arrays.asList("Rename", "Make default", "Delete"), contextMenu(row("Garden"), null));
	}

	@Test
	public void showAndHideKeepTheLastVisibleCategory() {
		start();
		// Hides six seeded categories, leaving only Other visible.
		for (String name : new String[] {"Personal", "Business", "Travel", "Shopping", "Entertainment", "Emergency"})
			row(name).findViewById(R.id.settings_categorysetup_button_visible).performClick();
		// Only Other (id 99) remains, and no alert appears because one non-default category is
		// still visible.
		assertEquals(Arrays.asList(99), ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		row("Other").findViewById(R.id.settings_categorysetup_button_visible).performClick();
		assertEquals("Must have at least one visible non-default category.", alertMessage());
		// Showing Travel again gives [3, 99] after a reload, so Travel is id 3 and the refused
		// hide left Other visible.
		row("Travel").findViewById(R.id.settings_categorysetup_button_visible).performClick();
		ChecklistCategoryDataManager.getInstance().getDataFromDatabase(db);
		assertEquals(Arrays.asList(3, 99), ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList());
		assertTrue(ChecklistCategoryDataManager.getInstance().isVisible(99));
	}
}
