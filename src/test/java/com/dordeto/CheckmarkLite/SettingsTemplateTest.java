/*
 * Checks the template list activity against the templates seeded in a new database. It covers
 * grouping by category with counts, opening a template read-only, creating a checklist from one,
 * and deleting a user template. shown() turns the screen into one "Category (count): titles"
 * string per header. row() finds a template row by title across all categories, or gives null.
 */
package com.dordeto.CheckmarkLite;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1-T4: the template screen behind the licence check. */
public class SettingsTemplateTest extends SettingsTestBase {
	private TemplateViewActivity start() {
		return Robolectric.buildActivity(TemplateViewActivity.class).setup().get();
	}

	/** "Category (count): titles" of each shown category header. */
	private static List<String> shown(TemplateViewActivity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = a.findViewById(R.id.checklist_view_linearlayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cat = list.getChildAt(i);
			String s = ((TextView) cat.findViewById(R.id.checklist_textview_category)).getText() + " ("
					+ ((TextView) cat.findViewById(R.id.checklist_textview_checklistcount)).getText() + "):";
			ViewGroup rows = cat.findViewById(R.id.checklist_listview);
			for (int j = 0; j < rows.getChildCount(); j++)
				s += " " + ((TextView) rows.getChildAt(j).findViewById(R.id.checklistrow_textview_title)).getText();
			out.add(s);
		}
		return out;
	}

	private static View row(TemplateViewActivity a, String title) {
		ViewGroup list = a.findViewById(R.id.checklist_view_linearlayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup rows = list.getChildAt(i).findViewById(R.id.checklist_listview);
			for (int j = 0; j < rows.getChildCount(); j++)
				if (((TextView) rows.getChildAt(j).findViewById(R.id.checklistrow_textview_title)).getText().equals(title))
					return rows.getChildAt(j);
		}
		return null;
	}

	@Test
	public void showsTheSeededTemplatesByCategoryWithCounts() {
		TemplateViewActivity a = start();
		// Exactly two headers are expected, so categories without templates show no header.
		assertEquals(Arrays.asList("Personal (2): The Bucket List Moving Checklist",
				"Emergency (1): Earthquake Preparedness Checklist"), shown(a));
		View moving = row(a, "Moving Checklist");
		// The total shows the template's item count, 51 for Moving, the same TotalItem the created
		// checklist gets below.
		assertEquals("51", ((TextView) moving.findViewById(R.id.checklistrow_button_total)).getText());
		assertEquals("Templates", ((TextView) a.findViewById(R.id.app_titlebar_textview_title)).getText());
	}

	@Test
	public void tappingATemplateOpensItsItemsReadOnly() {
		TemplateViewActivity a = start();
		// A plain tap is expected to start ChecklistViewActivity with the template's _id (1 for
		// Moving) and Type set to TEMPLATELIST_TYPE.
		row(a, "Moving Checklist").findViewById(R.id.checklist_listrow).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ChecklistViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1L, i.getLongExtra("_id", 0));
		assertEquals((int) ChecklistViewActivity.TEMPLATELIST_TYPE, i.getIntExtra("Type", -1));
	}

	@Test
	public void createsAChecklistFromATemplate() {
		TemplateViewActivity a = start();
		contextMenu(row(a, "Moving Checklist").findViewById(R.id.checklist_listrow), "Create checklist");
		assertEquals("The checklist has been created successfully.", alertMessage());
		// The first row of fetchAllChecklist is taken to be the checklist just created.
		Cursor c = db.mDbaChecklist.fetchAllChecklist();
		assertTrue(c.moveToFirst());
		assertEquals("Moving Checklist", c.getString(c.getColumnIndex("Title")));
		assertEquals(51, c.getInt(c.getColumnIndex("TotalItem")));
		c.close();
	}

	@Test
	public void deletesAUserTemplateButDefaultsOfferNoDelete() {
		// A user template is written straight through the adapter before start, so the activity
		// lists it with the seeded ones.
		ChecklistData mine = new ChecklistData();
		mine.mTitle = "Mine";
		mine.mCategoryId = 2;
		mine.mNote = "";
		mine.mXmlData = "<Checklist/>";
		long id = db.mDbaTemplate.createTemplate(mine);
		TemplateViewActivity a = start();
		// Seeded templates offer only Create checklist; the null pick just closes the menu.
		assertEquals(Arrays.asList("Create checklist"),
				contextMenu(row(a, "Earthquake Preparedness Checklist").findViewById(R.id.checklist_listrow), null));
		assertEquals(Arrays.asList("Create checklist", "Delete template"),
				contextMenu(row(a, "Mine").findViewById(R.id.checklist_listrow), "Delete template"));
		assertEquals("Delete the selected template?", alertMessage());
		confirm();
		// Deleting the same id again returns false, showing the row is already gone from the
		// database.
		assertFalse(db.mDbaTemplate.deleteTemplate(id));
		// Two headers and no Mine row show the screen was rebuilt after the delete.
		assertEquals(2, shown(a).size());
		assertEquals(null, row(a, "Mine"));
	}
}
