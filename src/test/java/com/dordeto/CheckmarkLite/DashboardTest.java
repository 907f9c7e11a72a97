/*
 * Drives the dashboard screen end to end under Robolectric by opening the activity, wiring a
 * freshly built view builder into it, and then clicking rows, menus, dialogs and headers as a user
 * would. Helpers locate rows by their shown title, read the live data object behind a row, open
 * context menus through the activity, and confirm alert dialogs so that posted work runs before
 * each assertion. Most tests seed the shared database before openDashboard, because rows only
 * appear when the builder loads them or a refresh or activity result reloads them. The last two
 * tests skip the UI and feed an in-memory ChecklistDataManager directly to check bucket membership
 * and due-date grouping.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataRepeatInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistGroupData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Help.ReleaseNotesDlg;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistViewContextMenuData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard jobs, each run behind the licence check: the launcher activity stops at the check,
 * then the test builds the dashboard into it as CheckmarkActivity.onCreate does after the check.
 */
public class DashboardTest extends TestBase {
	/**
	 * Titles of rows seeded into a new database; tests find rows by these exact strings, so they
	 * must match the seeded titles character for character.
	 */
	private static final String DAILY = "(Sample) Daily to do list";
	private static final String SHOPPING = "(Sample) Weekly shopping list";
	private static final String GUIDE = "(Tutorial) Finish Checkmark user's guide!";
	private static final String GROUPCONFIG = "(Tutorial) Group configuration";

	/**
	 * Rebuilt by each openDashboard call; every helper reads views through it.
	 */
	private CheckmarkActivity act;
	/**
	 * The same builder instance is injected into the activity, so tests can inspect its manager
	 * and call refreshChecklistView on what the activity shows.
	 */
	private ChecklistViewGroupBuilder builder;

	/**
	 * Any data a test wants loaded at startup must be written to db before this runs, because
	 * initializeViews reads the rows at this point.
	 */
	private void openDashboard() throws Exception {
		// setup runs onCreate, which stops at the licence check, so the dashboard views are not
		// populated yet.
		act = Robolectric.buildActivity(CheckmarkActivity.class).setup().get();
		builder = new ChecklistViewGroupBuilder(act, db, null);
		builder.initializeViews();
		// The field is private, so reflection sets it; without this the activity's context-menu
		// and activity-result handlers would not reach the builder the test inspects.
		Field f = CheckmarkActivity.class.getDeclaredField("mViewBuilder");
		f.setAccessible(true);
		f.set(act, builder);
		// Hiding the splash screen and setting the help handler and title finish the steps
		// onCreate performs after a passed check.
		act.findViewById(R.id.app_splashscreen).setVisibility(View.GONE);
		act.setHelpOnClickHandler(false);
		act.setAppTitle(R.string.app_title_dashboard);
	}

	private View view(int id) {
		return act.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	/** Titles of the shown rows, group by group: "Group: title, title". */
	private List<String> shown() {
		// Groups whose header is hidden are skipped, so an empty group adds nothing; a "Today"
		// group holding rows A and B yields "Today: A, B".
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) view(R.id.checklist_view_linearlayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			View grp = list.getChildAt(i);
			if (grp.findViewById(R.id.checklist_group_header).getVisibility() != View.VISIBLE)
				continue;
			StringBuilder sb = new StringBuilder(text(grp, R.id.checklist_textview_group) + ":");
			ViewGroup rows = (ViewGroup) grp.findViewById(R.id.checklist_listview);
			for (int j = 0; j < rows.getChildCount(); j++)
				sb.append(j == 0 ? " " : ", ").append(text(rows.getChildAt(j), R.id.checklistrow_textview_title));
			out.add(sb.toString());
		}
		return out;
	}

	/**
	 * Returns the first row in any group whose title text matches, or null; tests use null to
	 * assert that a row left the current view.
	 */
	private View row(String title) {
		ViewGroup list = (ViewGroup) view(R.id.checklist_view_linearlayout);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup rows = (ViewGroup) list.getChildAt(i).findViewById(R.id.checklist_listview);
			for (int j = 0; j < rows.getChildCount(); j++)
				if (text(rows.getChildAt(j), R.id.checklistrow_textview_title).equals(title))
					return rows.getChildAt(j);
		}
		return null;
	}

	/**
	 * Reads the shown text of a child TextView, so assertions check what the user sees rather than
	 * the data.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The row's tag holds the object the handlers act on, so setting a field here, such as
	 * mPasswordProtected, changes later clicks without any database write.
	 */
	private ChecklistData data(String title) {
		return ((ChecklistViewContextMenuData) row(title).findViewById(R.id.checklist_listrow).getTag()).mChecklistData;
	}

	/** Opens the context menu of v through the activity and picks the item with this title. */
	private void contextItem(View v, String title) {
		// createContextMenu fills the builder from the activity's context-menu callback, the same
		// path a long press takes.
		ContextMenuBuilder menu = new ContextMenuBuilder(act);
		v.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// The activity must report the item as handled, otherwise the test fails here.
				assertTrue(act.onContextItemSelected(item));
				return;
			}
		}
		// Reached only when no item has the wanted title, which names the missing entry in the
		// failure.
		fail("no context item " + title);
	}

	private void rowMenu(String row, String item) {
		contextItem(row(row).findViewById(R.id.checklist_listrow), item);
	}

	/**
	 * Clicks the positive button of the latest alert dialog and returns its message so callers can
	 * assert both the question and its effect.
	 */
	private String confirm() {
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(dlg).getMessage());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-looper work lets the button's deferred actions finish before the
		// caller inspects the rows.
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	/**
	 * Opens the category list first, since its entries are only tapped while it is shown; the
	 * choice also closes the list again.
	 */
	private void chooseCategory(String name) {
		click(R.id.checklist_layout_choosecategory);
		ViewGroup cats = (ViewGroup) view(R.id.dashboard_layout_category);
		for (int i = 0; i < cats.getChildCount(); i++)
			if (text(cats.getChildAt(i), R.id.categorylist_textview_category).trim().equals(name)) {
				cats.getChildAt(i).findViewById(R.id.categorylist_layout_category).performClick();
				return;
			}
		fail("no category " + name);
	}

	/**
	 * Robolectric hands back each started intent once and then moves on, so a null result means
	 * nothing new was started.
	 */
	private Intent started() {
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Inserts through the database layer and stores the generated id; rows added after
	 * openDashboard show only after a refresh or an activity result.
	 */
	private ChecklistData newRow(String title, short type, int category) {
		ChecklistData d = new ChecklistData();
		d.mTitle = title;
		d.mType = type;
		d.mCategoryId = category;
		d.mChecklistId = db.mDbaChecklist.createChecklist(d);
		return d;
	}

	/**
	 * Gives a saved-format date offset from today, so day(8) is one week after day(1) and day(-10)
	 * is ten days ago.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return DateTimeFormatter.getDateForSave(c);
	}

	// D1
	@Test
	public void newDatabaseShowsSeededSamplesGroupedByDueDateWithCountsAndIcons() throws Exception {
		// Priority 3 with the password flag on should show the high-priority colour and the lock
		// icon; category 2 is expected to display as "Business".
		ChecklistData high = newRow("Pay rent", (short) 1, 2);
		high.mPriority = 3;
		high.mPasswordProtected = true;
		db.mDbaChecklist.updateChecklistDetail(high);
		// A password must be set for the lock icon check below; it is set before opening so the
		// first build sees it.
		SettingsDataManager.getInstance().mSettingsData.mPassword = "pw";
		openDashboard();

		assertEquals("Checkmark", act.mTitle);
		assertEquals("All", text(act.getWindow().getDecorView(), R.id.checklist_textview_category).trim());
		// Four tutorial and sample items fall due today; the rest, including the new row, have no
		// due date.
		assertEquals(List.of("Today: " + GUIDE + ", (Tutorial) Getting started with Checkmark, " + GROUPCONFIG,
				"No Due Date: Pay rent, " + DAILY + ", (Sample) Movies I would like to watch, " + SHOPPING), shown());
		// Child 1 is expected to be the Today group; child 0 is a group the helper above finds
		// hidden.
		View today = ((ViewGroup) view(R.id.checklist_view_linearlayout)).getChildAt(1);
		// Today holds two checklists and one task, and the header shows the two counts separately.
		assertEquals("2", text(today, R.id.checklist_textview_checklistcount));
		assertEquals("1", text(today, R.id.checklist_textview_taskcount));
		// The total reads checked over all items: none of eight checked.
		assertEquals("0/8", text(row(DAILY), R.id.checklistrow_button_total));
		// Only the guide row has a quick action, so only its action icon shows.
		assertEquals(View.VISIBLE, row(GUIDE).findViewById(R.id.checklistrow_imageview_action).getVisibility());
		assertEquals(View.GONE, row(DAILY).findViewById(R.id.checklistrow_imageview_action).getVisibility());
		assertEquals(act.getResources().getColor(R.color.PriorityHigh),
				((ColorDrawable) row("Pay rent").findViewById(R.id.checklistrow_view_priority).getBackground()).getColor());
		assertEquals(View.VISIBLE, row("Pay rent").findViewById(R.id.checklistrow_imageview_passwordprotected).getVisibility());
		assertEquals(View.GONE, row(DAILY).findViewById(R.id.checklistrow_imageview_passwordprotected).getVisibility());
		assertEquals("Business", text(row("Pay rent"), R.id.checklistrow_textview_category));
	}

	// D2
	@Test
	public void choosingACategoryShowsItsRowsAndCounts() throws Exception {
		openDashboard();
		// Tapping the selector toggles the category list; each entry reads name, checklist count
		// and task count as "name c/t".
		click(R.id.checklist_layout_choosecategory);
		assertEquals(View.VISIBLE, view(R.id.dashboard_scrollview_category).getVisibility());
		ViewGroup cats = (ViewGroup) view(R.id.dashboard_layout_category);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cats.getChildCount(); i++)
			names.add(text(cats.getChildAt(i), R.id.categorylist_textview_category).trim() + " "
					+ text(cats.getChildAt(i), R.id.categorylist_textview_checklistcount) + "/"
					+ text(cats.getChildAt(i), R.id.categorylist_textview_taskcount));
		// All counts 5 checklists and 1 task; Personal, with 3 and 1, is the category chosen next.
		assertEquals(List.of("All 5/1", "Favorites 2/1", "Entertainment 1/0", "Personal 3/1", "Shopping 1/0"), names);
		click(R.id.checklist_layout_choosecategory);

		chooseCategory("Personal");
		// Personal is expected to have id 1, matching the category new quick-add items get.
		assertEquals(1, builder.mSelectedCategoryId);
		assertEquals("Personal", text(act.getWindow().getDecorView(), R.id.checklist_textview_category));
		assertEquals(View.GONE, view(R.id.dashboard_scrollview_category).getVisibility());
		assertEquals(List.of("Today: " + GUIDE + ", (Tutorial) Getting started with Checkmark, " + GROUPCONFIG,
				"No Due Date: " + DAILY), shown());
		// The status button is expected to show while a named category is selected.
		assertEquals(View.VISIBLE, row(DAILY).findViewById(R.id.checklistrow_button_status).getVisibility());
	}

	// D3
	@Test
	public void headerTapHidesAndShowsTheQuickAddBar() throws Exception {
		openDashboard();
		assertEquals(View.VISIBLE, view(R.id.dashboard_layout_quickaddbar).getVisibility());
		// The category header toggles the quick-add bar, and the choice is written to settings.
		click(R.id.checklist_category_header);
		assertEquals(View.GONE, view(R.id.dashboard_layout_quickaddbar).getVisibility());
		// Reloading settings from the database proves the hidden state was saved, not only held in
		// memory.
		SettingsDataManager.getInstance().getDataFromDatabase();
		assertFalse(SettingsDataManager.getInstance().mSettingsData.mShowDashboardQuickAddBar);
		click(R.id.checklist_category_header);
		assertEquals(View.VISIBLE, view(R.id.dashboard_layout_quickaddbar).getVisibility());
	}

	// D4, and a new ChecklistData shows under All
	@Test
	public void quickAddAddsATaskAndAChecklistButNotAnEmptyTitle() throws Exception {
		openDashboard();
		TextView title = (TextView) view(R.id.addbar_edittext_title);
		// Counting the manager's map before and after shows an empty title adds no row.
		int before = builder.mChecklistDataMgr.mChecklistDataMap.size();
		click(R.id.addbar_imageview_add);
		assertEquals(before, builder.mChecklistDataMgr.mChecklistDataMap.size());

		assertEquals("Add a task", title.getHint().toString());
		title.setText("Buy milk");
		click(R.id.addbar_imageview_add);
		// The type button flips the bar between task and checklist mode, which the hint text
		// reflects.
		click(R.id.addbar_imageview_type);
		assertEquals("Add a checklist", title.getHint().toString());
		title.setText("Party");
		click(R.id.addbar_imageview_add);

		// A successful add clears the field for the next entry.
		assertEquals("", title.getText().toString());
		// Type 1 is a task and type 0 a checklist; quick-add items land in category 1 with no due
		// date.
		assertEquals(1, data("Buy milk").mType);
		assertEquals(0, data("Party").mType);
		assertEquals(1, data("Party").mCategoryId);
		// Group index 1 is No Due Date: the new task leads it and the checklist appears later in
		// the same group.
		assertTrue(shown().get(1).startsWith("No Due Date: Buy milk, "));
		assertTrue(shown().get(1).contains(", Party"));
		// Rebuilding from stored data and still finding the row shows the add was written to the
		// database.
		builder.refreshChecklistView(true, true);
		assertNotNull("saved", row("Party"));

		// a long press hands the typed title to the editor
		title.setText(" Picnic ");
		// A long press opens the full editor instead of adding; the title arrives trimmed, so "
		// Picnic " becomes "Picnic".
		view(R.id.addbar_imageview_add).performLongClick();
		Intent edit = started();
		assertEquals(CreateChecklistActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Picnic", edit.getStringExtra("Title"));
	}

	// D5
	@Test
	public void newTaskAndChecklistGoThroughTheEditorAndTheNewRowShowsOnReturn() throws Exception {
		openDashboard();
		// Shopping is expected to have id 4, which becomes the editor's default category.
		chooseCategory("Shopping");
		shadowOf(act).clickMenuItem(R.id.menu_dashboard_newtask);
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CreateChecklistActivity.class.getName(), req.intent.getComponent().getClassName());
		// A new task request carries Type 1 and the selected category.
		assertEquals(1, req.intent.getShortExtra("Type", (short) -1));
		assertEquals(4, req.intent.getIntExtra("Category", -1));
		// what the editor does on Save
		CreateChecklistActivity.mTaskIdLst.add(newRow("Buy bread", (short) 1, 4).mChecklistId);
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals(List.of("No Due Date: Buy bread, " + SHOPPING), shown());

		// The category icon's context menu offers a new checklist, sent as Type 0 with the same
		// category.
		contextItem(view(R.id.checklist_imageview_category), "New Checklist");
		req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(0, req.intent.getShortExtra("Type", (short) -1));
		assertEquals(4, req.intent.getIntExtra("Category", -1));
		// A cancelled edit must leave the rows as they were.
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("No Due Date: Buy bread, " + SHOPPING), shown());
	}

	// D6
	@Test
	public void rowTapOpensTheChecklist() throws Exception {
		openDashboard();
		// A checklist row opens the checklist screen, passing its id as "_id".
		row(DAILY).findViewById(R.id.checklist_listrow).performClick();
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ChecklistViewActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(data(DAILY).mChecklistId, req.intent.getLongExtra("_id", -1));
		// the checklist screen checked an item
		ChecklistData d = data(DAILY);
		// Writing 3 to the database and then zeroing the in-memory copy shows the result handler
		// reloads the row from storage.
		d.mTotalCheckedItem = 3;
		db.mDbaChecklist.updateChecklistDetail(d);
		d.mTotalCheckedItem = 0;
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals("3/8", text(row(DAILY), R.id.checklistrow_button_total));
	}

	// D7
	@Test
	public void taskTapEditsTheTaskAndTheRowFollowsTheEdit() throws Exception {
		openDashboard();
		// A task row opens the editor with Type 1 instead of the checklist screen.
		row(GUIDE).findViewById(R.id.checklist_listrow).performClick();
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CreateChecklistActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(1, req.intent.getShortExtra("Type", (short) -1));
		ChecklistData d = new ChecklistData();
		d.mChecklistId = data(GUIDE).mChecklistId;
		// Loads the stored row, renames it and saves it, acting as the editor would.
		db.mDbaChecklist.fetchChecklist(d);
		d.mTitle = "Read the guide";
		db.mDbaChecklist.updateChecklistDetail(d);
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
		// The row must now show the new title, so the old one is gone.
		assertNull(row(GUIDE));
		assertNotNull(row("Read the guide"));
	}

	// D6, D7 with a password; and the refusal of a wrong one
	@Test
	public void protectedItemsAskThePasswordFirstAndAWrongOneIsRefused() throws Exception {
		// The password is set before opening, and the flags are set on the live row data after, so
		// no database write is needed.
		SettingsDataManager.getInstance().mSettingsData.mPassword = "secret";
		openDashboard();
		data(DAILY).mPasswordProtected = true;
		data(GUIDE).mPasswordProtected = true;

		row(DAILY).findViewById(R.id.checklist_listrow).performClick();
		// No screen starts until the password dialog is answered.
		assertNull(started());
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.enterpassword_edittext_password)).setText("guess");
		dlg.findViewById(R.id.app_btn_ok).performClick();
		// A wrong entry shows an error and leaves the password dialog open for another try.
		assertEquals("The password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(started());
		assertTrue(dlg.isShowing());
		((TextView) dlg.findViewById(R.id.enterpassword_edittext_password)).setText("secret");
		dlg.findViewById(R.id.app_btn_ok).performClick();
		// The correct entry closes the dialog and performs the action the tap asked for.
		assertFalse(dlg.isShowing());
		assertEquals(ChecklistViewActivity.class.getName(), started().getComponent().getClassName());

		row(GUIDE).findViewById(R.id.checklist_listrow).performClick();
		dlg = ShadowDialog.getLatestDialog();
		// Back dismisses the dialog and nothing starts.
		dlg.findViewById(R.id.app_btn_back).performClick();
		assertNull(started());
		row(GUIDE).findViewById(R.id.checklist_listrow).performClick();
		dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.enterpassword_edittext_password)).setText("secret");
		dlg.findViewById(R.id.app_btn_ok).performClick();
		Intent edit = started();
		// For a protected task the action after the password is the editor, with the task's id.
		assertEquals(CreateChecklistActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(data(GUIDE).mChecklistId, edit.getLongExtra("_id", -1));

		// a context menu action waits for the password too
		rowMenu(DAILY, "Copy");
		// The copy must not exist until the password is entered.
		assertNull(row(DAILY + " - Copy"));
		dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.enterpassword_edittext_password)).setText("secret");
		dlg.findViewById(R.id.app_btn_ok).performClick();
		assertNotNull(row(DAILY + " - Copy"));
	}

	// D8: edit, copy, save as template, set finished / unfinished
	@Test
	public void rowContextMenuEditsCopiesSavesAsTemplateAndFinishes() throws Exception {
		openDashboard();
		rowMenu(DAILY, "Edit");
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CreateChecklistActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(data(DAILY).mChecklistId, req.intent.getLongExtra("_id", -1));

		rowMenu(DAILY, "Copy");
		// A copy gets the suffix " - Copy" and keeps the item counts, still 0/8.
		assertEquals("0/8", text(row(DAILY + " - Copy"), R.id.checklistrow_button_total));

		rowMenu(DAILY, "Save as template");
		assertEquals("The checklist has been saved as template successfully.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		android.database.Cursor cr = db.mDbaTemplate.fetchAllTemplate();
		boolean found = false;
		// The template table is scanned by title because the new template's id is not returned.
		while (cr.moveToNext())
			found |= DAILY.equals(cr.getString(cr.getColumnIndex("Title")));
		cr.close();
		assertTrue(found);

		rowMenu(DAILY, "Set as finished");
		// Finishing a checklist with unchecked items asks first; once confirmed the row leaves
		// All.
		assertEquals("There are still unfinished item(s) in the checklist? Do you want to continue?", confirm());
		assertNull(row(DAILY));
		chooseCategory("Finished");
		// Finished today, it shows under Today in the Finished view.
		assertEquals(List.of("Today: " + DAILY), shown());
		rowMenu(DAILY, "Set as unfinished");
		assertEquals("Are you sure you want to mark the item as unfinished?", confirm());
		// Unfinishing removes it from Finished and returns it to All.
		assertEquals(List.of(), shown());
		chooseCategory("All");
		assertNotNull(row(DAILY));
	}

	// D8: delete to the recycle bin, restore, then delete for good
	@Test
	public void deleteMovesToTheRecycleBinWhereRestoreAndDeleteForGoodWork() throws Exception {
		openDashboard();
		long id = data(DAILY).mChecklistId;
		rowMenu(DAILY, "Delete");
		// The first delete only moves the row to the recycle bin.
		assertEquals("Move the checklist to the recycle bin?", confirm());
		assertNull(row(DAILY));

		chooseCategory("Trash");
		// The Trash view shows its delete toolbar.
		assertEquals(View.VISIBLE, view(R.id.dashboard_layout_delete).getVisibility());
		assertEquals(List.of("No Due Date: " + DAILY), shown());
		// Rows shown in the trash carry no total-button click handler.
		assertFalse(row(DAILY).findViewById(R.id.checklistrow_button_total).hasOnClickListeners());
		rowMenu(DAILY, "Restore");
		assertEquals(List.of(), shown());
		chooseCategory("All");
		// the restored row is built again, with its click handlers
		View total = row(DAILY).findViewById(R.id.checklistrow_button_total);
		total.performClick();
		// A click toggles the total to a percentage; 0 of 8 checked gives "0%".
		assertEquals("0%", ((TextView) total).getText().toString());

		rowMenu(DAILY, "Delete");
		confirm();
		chooseCategory("Trash");
		rowMenu(DAILY, "Delete");
		// Deleting from the trash asks again and then removes the row for good.
		assertEquals("Delete the item for good? This cannot be undone.", confirm());
		assertEquals(List.of(), shown());
		android.database.Cursor cr = db.mDbaChecklist.fetchAllChecklist();
		while (cr.moveToNext())
			assertNotEquals(id, cr.getLong(0));
		cr.close();
	}

	// D9
	@Test
	public void taskCheckButtonFinishesAndUnfinishesAfterConfirming() throws Exception {
		openDashboard();
		// A task's total button finishes it at once, with no confirmation, and moves it to
		// Finished.
		row(GUIDE).findViewById(R.id.checklistrow_button_total).performClick();
		assertNull(row(GUIDE));
		chooseCategory("Finished");
		assertEquals(List.of("Today: " + GUIDE), shown());
		// Finishing a task records one checked item.
		assertEquals(1, data(GUIDE).mTotalCheckedItem);

		row(GUIDE).findViewById(R.id.checklistrow_button_total).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Undo Finish", shadowOf(dlg).getTitle().toString());
		// The negative button cancels the undo, so the row stays in Finished.
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(row(GUIDE));
		row(GUIDE).findViewById(R.id.checklistrow_button_total).performClick();
		confirm();
		assertEquals(List.of(), shown());
		chooseCategory("All");
		// Undoing the finish resets the checked count to 0.
		assertEquals(0, data(GUIDE).mTotalCheckedItem);
	}

	// E4: a weekly task ticked on the dashboard comes back a week later with its alarm set
	@Test
	public void finishingARepeatingTaskMovesItToItsNextOccurrence() throws Exception {
		ChecklistData d = new ChecklistData();
		d.mTitle = "Put the bins out";
		d.mType = 1;
		d.mCategoryId = 3;
		// Due tomorrow at 20:00 with a relative alarm and weekly repeat.
		d.mEndDate = day(1);
		d.mEndTime = "20:0";
		d.mAlarmInfo.mType = ChecklistDataAlarmInfo.RELATIVETYPE;
		d.mRepeatInfo.mType = ChecklistDataRepeatInfo.WEEKLY;
		d.mChecklistId = db.mDbaChecklist.createChecklist(d);
		openDashboard();
		// Ticking a repeating task reschedules it instead of finishing it.
		row("Put the bins out").findViewById(R.id.checklistrow_button_total).performClick();

		ChecklistData back = data("Put the bins out");
		// Tomorrow plus seven days equals day(8).
		assertEquals(day(8), back.mEndDate);
		assertEquals("", back.mFinishDate);
		assertEquals(0, back.mTotalCheckedItem);
		// Fetching again shows the new date was stored, not only set in memory.
		db.mDbaChecklist.fetchChecklist(back);
		assertEquals(day(8), back.mEndDate);
		assertTrue(back.isActive());
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly one alarm should be scheduled after the move.
		assertEquals(1, alarms.size());
		// Times are compared in whole minutes, so seconds and milliseconds do not matter.
		assertEquals(back.mAlarmInfo.getAlarmCalendar(back.mEndDate, back.mEndTime).getTimeInMillis() / 60000, alarms.get(0).triggerAtTime / 60000);
	}

	// D10
	@Test
	public void totalButtonTogglesBetweenCountAndPercent() throws Exception {
		// Three items with two checked, so the total starts as "2/3".
		ChecklistData d = newRow("Packing", (short) 0, 3);
		d.mTotalItem = 3;
		d.mTotalCheckedItem = 2;
		db.mDbaChecklist.updateChecklistDetail(d);
		openDashboard();
		TextView total = (TextView) row("Packing").findViewById(R.id.checklistrow_button_total);
		assertEquals("2/3", total.getText().toString());
		total.performClick();
		// 2 of 3 shows as 66%, a whole number with the fraction dropped.
		assertEquals("66%", total.getText().toString());
		// Tapping the row's side area also switches the total, here back to the count.
		row("Packing").findViewById(R.id.checklistrow_layout_side).performClick();
		assertEquals("2/3", total.getText().toString());
	}

	// D11
	@Test
	public void statusButtonCyclesInactiveActiveFavourite() throws Exception {
		// Verbose mode makes the status change show a toast, checked below.
		SettingsDataManager.getInstance().mSettingsData.mVerbose = true;
		openDashboard();
		chooseCategory("Personal");
		View status = row(GROUPCONFIG).findViewById(R.id.checklistrow_button_status);
		ChecklistData d = data(GROUPCONFIG);
		// Status cycles active, favourite, inactive, active; the button drawable tracks each step.
		assertEquals(R.drawable.btn_status_active, shadowOf(status.getBackground()).getCreatedFromResId());
		status.performClick();
		assertEquals(R.drawable.btn_status_favorite, shadowOf(status.getBackground()).getCreatedFromResId());
		// Bucket -1 is expected to hold favourites.
		assertTrue(builder.mChecklistDataMgr.mCategoryToChecklistMap.get(-1).mChecklistDataList.contains(d));
		status.performClick();
		assertEquals(R.drawable.btn_status_inactive, shadowOf(status.getBackground()).getCreatedFromResId());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The item is set to be inactive."));
		// Bucket 0 (All) drops the item once it is inactive.
		assertFalse(builder.mChecklistDataMgr.mCategoryToChecklistMap.get(0).mChecklistDataList.contains(d));
		status.performClick();
		assertEquals(R.drawable.btn_status_active, shadowOf(status.getBackground()).getCreatedFromResId());
		ChecklistData saved = new ChecklistData();
		saved.mChecklistId = d.mChecklistId;
		db.mDbaChecklist.fetchChecklist(saved);
		// After the full cycle the stored active type is 1, the same value as at the start.
		assertEquals(1, saved.mActiveType);
		// the shown rows still act on the listed data
		row(GUIDE).findViewById(R.id.checklistrow_button_total).performClick();
		assertNull(row(GUIDE));
	}

	// D12
	@Test
	public void rowQuickActionRunsTheRowsAction() throws Exception {
		openDashboard();
		// The action icon runs the row's stored action, here a view intent for a web address.
		row(GUIDE).findViewById(R.id.checklistrow_imageview_action).performClick();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://guide.listmaker.example", web.getDataString());
	}

	// D13
	@Test
	public void groupHeaderCollapsesAndExpandsAndTheStateIsKept() throws Exception {
		openDashboard();
		// The row's parent is the list and its grandparent is the group view.
		View group = (View) row(DAILY).getParent().getParent();
		View rows = group.findViewById(R.id.checklist_listview);
		group.findViewById(R.id.checklist_group_header).performClick();
		assertEquals(View.GONE, rows.getVisibility());
		// The collapsed state survives a rebuild of the view.
		builder.refreshChecklistView(false, true);
		assertEquals(View.GONE, rows.getVisibility());
		group.findViewById(R.id.checklist_group_header).performClick();
		assertEquals(View.VISIBLE, rows.getVisibility());
	}

	// D14
	@Test
	public void sortDialogAndSortMenuRegroupTheRows() throws Exception {
		// A high-priority item in Shopping, so it leads when sorted by priority.
		ChecklistData d = newRow("Zebra food", (short) 1, 4);
		d.mPriority = 3;
		db.mDbaChecklist.updateChecklistDetail(d);
		openDashboard();
		click(R.id.checklist_imageview_sort);
		ViewGroup opts = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		View byPriority = null;
		// The sort dialog lists options by name; the "By priority" row is picked by its shown
		// text.
		for (int i = 0; i < opts.getChildCount(); i++)
			if (text(opts.getChildAt(i), R.id.optionlistrow_textview_name).equals("By priority"))
				byPriority = opts.getChildAt(i);
		byPriority.performClick();
		// Sort option 1 is priority; rows regroup under priority headings with High first.
		assertEquals(1, (short) SettingsDataManager.getInstance().mSettingsData.mSortOptions);
		assertEquals("High: Zebra food", shown().get(0));
		// The sort button's icon follows the chosen mode.
		assertEquals(R.drawable.btn_sort_priority,
				shadowOf(((android.widget.ImageView) view(R.id.checklist_imageview_sort)).getDrawable()).getCreatedFromResId());

		// The sort area's context menu changes the mode too; by category groups rows under
		// category names.
		contextItem(view(R.id.checklist_category_layout_sort), "By category");
		assertEquals(List.of("Entertainment: (Sample) Movies I would like to watch",
				"Personal: " + GUIDE + ", " + DAILY + ", (Tutorial) Getting started with Checkmark, " + GROUPCONFIG,
				"Shopping: Zebra food, " + SHOPPING), shown());
		SettingsDataManager.getInstance().getDataFromDatabase();
		// Sort option 5 is by category, and reloading settings shows it was saved.
		assertEquals(5, (short) SettingsDataManager.getInstance().mSettingsData.mSortOptions);
	}

	// D15
	@Test
	public void emptyTheRecycleBinAndDeleteFinishedItemsByAge() throws Exception {
		openDashboard();
		rowMenu(SHOPPING, "Delete");
		confirm();
		// Moves one item to the trash and finishes four, the guide being finished through its task
		// button below.
		for (String t : new String[] {DAILY, GROUPCONFIG, "(Tutorial) Getting started with Checkmark"}) {
			rowMenu(t, "Set as finished");
			confirm();
		}
		row(GUIDE).findViewById(R.id.checklistrow_button_total).performClick();
		chooseCategory("Trash");
		// The trash has no delete-by-age buttons, only empty all.
		assertEquals(View.GONE, view(R.id.dashboard_imageview_deleteweek).getVisibility());
		click(R.id.dashboard_imageview_deleteall);
		// Emptying the bin removes the shopping list for good.
		assertEquals("Delete every item in the recycle bin for good?", confirm());
		assertEquals(List.of(), shown());

		chooseCategory("Finished");
		// Ageing two finished rows in memory: ten days ago lands in Last Month and sixty in
		// History.
		data(DAILY).mFinishDate = day(-10);
		data(GROUPCONFIG).mFinishDate = day(-60);
		builder.refreshChecklistView(false, true);
		assertEquals(List.of("Today: " + GUIDE + ", (Tutorial) Getting started with Checkmark",
				"Last Month: " + DAILY, "History: " + GROUPCONFIG), shown());
		// Only items older than a month go, so History disappears and two groups remain.
		click(R.id.dashboard_imageview_deletemonth);
		assertEquals("Delete the finished items for good?", confirm());
		assertEquals(2, shown().size());
		// The week option then removes the ten-day-old item.
		contextItem(view(R.id.checklist_imageview_category), "Delete finished items older than a week");
		confirm();
		assertEquals(List.of("Today: " + GUIDE + ", (Tutorial) Getting started with Checkmark"), shown());
		click(R.id.dashboard_imageview_deleteall);
		confirm();
		assertEquals(List.of(), shown());
		android.database.Cursor cr = db.mDbaChecklist.fetchAllChecklist();
		// Of the six seeded rows, one was deleted from the trash and four finished ones were
		// cleared, leaving one.
		assertEquals(1, cr.getCount());
		cr.close();
	}

	// D17
	@Test
	public void calendarMenuOpensTheCompanionAppElseOffersTheMarketSearch() throws Exception {
		openDashboard();
		shadowOf(act).clickMenuItem(R.id.menu_dashboard_calendar);
		// With no companion calendar app installed, the menu asks first and then opens a store
		// search.
		assertEquals("Checkmark Calendar is not installed. Do you want to get the app from marketplace?", confirm());
		assertEquals("market://search?q=checkmark calendar", started().getDataString());

		ComponentName cal = new ComponentName("com.dordeto.CheckmarkCalendarLite",
				"com.dordeto.CheckmarkCalendarLite.CheckmarkCalendarActivity");
		// Registering an activity with a MAIN, DEFAULT filter makes the app look installed.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(cal);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(cal, main);
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(act).clickMenuItem(R.id.menu_dashboard_calendar);
		assertEquals(cal, started().getComponent());
		// Once it is found, it starts directly and no new dialog appears.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	// D18
	@Test
	public void searchShowsMatchingTitlesAndFullViewShowsAllAgain() throws Exception {
		openDashboard();
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		// The dashboard menu has nine items; full view is hidden until a search narrows the list.
		assertEquals(9, menu.size());
		assertFalse(menu.findItem(R.id.menu_dashboard_fullview).isVisible());
		assertFalse(menu.findItem(R.id.menu_dashboard_syncwithgtasks).isVisible());

		assertTrue(shadowOf(act).clickMenuItem(R.id.menu_dashboard_search));
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.putExtra(SearchManager.QUERY, "TUTORIAL");
		// The search intent arrives as a new intent; matching ignores case, so "TUTORIAL" finds
		// "(Tutorial)" titles.
		act.onNewIntent(search);
		assertEquals(List.of("Today: " + GUIDE + ", (Tutorial) Getting started with Checkmark, " + GROUPCONFIG), shown());
		// While filtered, a full-view icon shows and the full-view menu item becomes visible.
		assertEquals(View.VISIBLE, view(R.id.dashboard_imageview_fullview).getVisibility());
		act.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_dashboard_fullview).isVisible());

		// Full view drops the filter, restoring both groups and the hidden rows.
		shadowOf(act).clickMenuItem(R.id.menu_dashboard_fullview);
		assertEquals(View.GONE, view(R.id.dashboard_imageview_fullview).getVisibility());
		assertEquals(2, shown().size());
		assertNotNull(row(DAILY));
	}

	// D19
	@Test
	public void templatesAndSettingsMenusOpenTheirScreensAndRefreshOnReturn() throws Exception {
		openDashboard();
		shadowOf(act).clickMenuItem(R.id.menu_dashboard_template);
		IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TemplateViewActivity.class.getName(), req.intent.getComponent().getClassName());
		// A row written while the templates screen is open appears once the OK result refreshes
		// the dashboard.
		newRow("From template", (short) 0, 1);
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertNotNull(row("From template"));

		shadowOf(act).clickMenuItem(R.id.menu_dashboard_settings);
		req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), req.intent.getComponent().getClassName());
	}

	// D22
	@Test
	public void releaseNotesAreShownOnceAsOnCreateDoesAfterTheCheck() throws Exception {
		openDashboard();
		// A new database starts with release version 0, so the notes are due.
		assertEquals(0, (int) SettingsDataManager.getInstance().mSettingsData.mReleaseVersion);
		// the release-notes step of onCreate
		if (66 > SettingsDataManager.getInstance().mSettingsData.mReleaseVersion) {
			new ReleaseNotesDlg(act).show();
			SettingsDataManager.getInstance().mSettingsData.mReleaseVersion = 66;
			SettingsDataManager.getInstance().saveDataToDatabase();
		}
		Dialog notes = ShadowDialog.getLatestDialog();
		assertEquals("Version 5.3 Release Notes", text(notes.getWindow().getDecorView(), R.id.releasenotesdlg_textview_title));
		// The OK button closes the dialog; reloading settings confirms the version was stored.
		notes.findViewById(R.id.contexthelp_button_ok).performClick();
		assertFalse(notes.isShowing());
		SettingsDataManager.getInstance().getDataFromDatabase();
		assertEquals(66, (int) SettingsDataManager.getInstance().mSettingsData.mReleaseVersion);
	}

	// Rule: the bucket a row lands in
	@Test
	public void eachRowLandsInTheBucketsOfItsState() {
		// Works on a bare manager with no database or views, filling its map directly.
		ChecklistDataManager mgr = new ChecklistDataManager();
		// Deleted and finished at once: it goes only to the trash bucket, -2.
		ChecklistData deletedFinished = put(mgr, 1, 2, 4);
		deletedFinished.mIsDeleted = true;
		deletedFinished.mFinishDate = day(0);
		// Active and finished: only the Finished bucket, -3.
		put(mgr, 2, 1, 4).mFinishDate = day(0);
		// A favourite shows in -1, in All (0) and in its own category.
		put(mgr, 3, 2, 4);
		// An active checklist shows in All and its category, where it counts as a checklist, not a
		// task.
		put(mgr, 4, 1, 5).mType = 0;
		// Inactive: kept out of All but still listed under its category, which gives category 5
		// one task and one checklist.
		put(mgr, 5, 0, 5);
		mgr.refreshCategoryToChecklistMap();
		assertEquals(List.of(1L), ids(mgr, -2));
		assertEquals(List.of(2L), ids(mgr, -3));
		assertEquals(List.of(3L), ids(mgr, -1));
		assertEquals(List.of(3L, 4L), ids(mgr, 0));
		assertEquals(List.of(3L), ids(mgr, 4));
		assertEquals(List.of(4L, 5L), ids(mgr, 5));
		assertEquals(1, mgr.mCategoryToChecklistMap.get(5).mTaskCount);
		assertEquals(1, mgr.mCategoryToChecklistMap.get(5).mChecklistCount);
	}

	// Rule: grouping by due date
	@Test
	public void rowsAreGroupedByDueDate() {
		ChecklistDataManager mgr = new ChecklistDataManager();
		// Yesterday is past due, tomorrow gets its own group, three days ahead is within a week
		// and thirty is in the future.
		put(mgr, 1, 1, 1).mEndDate = day(-1);
		put(mgr, 2, 1, 1).mEndDate = day(0);
		put(mgr, 3, 1, 1).mEndDate = day(1);
		put(mgr, 4, 1, 1).mEndDate = day(3);
		put(mgr, 5, 1, 1).mEndDate = day(30);
		put(mgr, 6, 1, 1);
		// An unparseable date is expected to leave the row out of every group.
		put(mgr, 7, 1, 1).mEndDate = "someday";
		// due a minute ago: today, unless that was before midnight
		ChecklistData pastToday = put(mgr, 8, 1, 1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -1);
		pastToday.mEndDate = DateTimeFormatter.getDateForSave(c);
		pastToday.mEndTime = DateTimeFormatter.getTimeForSave(c);
		mgr.refreshCategoryToChecklistMap();
		mgr.sortDataByDueDate(0);
		List<String> groups = new ArrayList<String>();
		for (ChecklistGroupData g : mgr.mGroupData) {
			StringBuilder sb = new StringBuilder(g.mTitle);
			for (ChecklistData d : g.mlstTaskData)
				sb.append(' ').append(d.mChecklistId);
			groups.add(sb.toString());
		}
		// Id 7 appears nowhere, and groups come in date order with No Due Date last.
		assertEquals(List.of("Past Due 1 8", "Today 2", "Tomorrow 3", "In a Week 4", "Future 5", "No Due Date 6"), groups);
	}

	/**
	 * Builds an in-memory row only, defaulting to a task; callers change type or dates on the
	 * returned object.
	 */
	private static ChecklistData put(ChecklistDataManager mgr, long id, int activeType, int category) {
		ChecklistData d = new ChecklistData();
		d.mChecklistId = id;
		d.mType = 1;
		d.mActiveType = (short) activeType;
		d.mCategoryId = category;
		mgr.mChecklistDataMap.put(id, d);
		return d;
	}

	/**
	 * Sorted because the test checks bucket membership, not the order rows are listed in.
	 */
	private static List<Long> ids(ChecklistDataManager mgr, int bucket) {
		List<Long> out = new ArrayList<Long>();
		for (ChecklistData d : mgr.mCategoryToChecklistMap.get(bucket).mChecklistDataList)
			out.add(d.mChecklistId);
		java.util.Collections.sort(out);
		return out;
	}
}
