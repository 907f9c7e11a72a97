package com.dordeto.CheckmarkLite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the checklist screen, started as the dashboard starts it, on the seeded sample checklists. */
public class ChecklistViewTest extends TestBase {
	static final long DAILY = 2, MOVIES = 3;	// sample checklists of a new database
	ActivityController<ChecklistViewActivity> ctl;
	ChecklistViewActivity act;

	void open(long id) {
		Intent i = new Intent(app, ChecklistViewActivity.class).putExtra("_id", id)
				.putExtra("Type", ChecklistViewActivity.CHECKLIST_TYPE).putExtra("TemplateType", (short) 0);
		ctl = Robolectric.buildActivity(ChecklistViewActivity.class, i).setup();
		act = ctl.get();
	}

	@After
	public void closeScreen() {
		if (ctl != null) ctl.destroy();	// closes the screen's own database adapter
	}

	/** Visible rows as "indent title[state]": C checked, U unchecked, F flagged, then the quantity. */
	String screen() {
		StringBuilder sb = new StringBuilder();
		ViewGroup list = act.findViewById(R.id.checklist_detail_layout_list);
		for (int k = 0; k < list.getChildCount(); k++) {
			View v = list.getChildAt(k);
			TextView t = text(v);
			if (v.getVisibility() != View.VISIBLE || t == null) continue;
			String bg = act.getResources().getResourceEntryName(
					shadowOf(v.findViewById(R.id.checklist_detail_button_check).getBackground()).getCreatedFromResId());
			View flag = v.findViewById(R.id.checklist_detail_button_flag), qty = v.findViewById(R.id.checklist_detail_layout_quantity);
			sb.append(v.getPaddingLeft() > 0 ? "  " : "").append(t.getText()).append(bg.contains("unchecked") ? "[U" : "[C")
					.append(flag != null && flag.getVisibility() == View.VISIBLE && shadowOf(flag.getBackground()).getCreatedFromResId()
							== (act.findViewById(R.id.checklistdetail_layout_editbar).isShown() ? R.drawable.button_flagged : R.drawable.img_flagged) ? "F" : "")
					.append(qty != null && qty.getVisibility() == View.VISIBLE ? " " + ((TextView) qty.findViewById(R.id.checklist_detail_textview_quantity)).getText() : "")
					.append("]\n");
		}
		return sb.toString();
	}

	static TextView text(View v) {
		for (int id : new int[] {R.id.checklist_detail_textview_item, R.id.checklist_detail_textview_category, R.id.checklistrow_textview_title})
			if (v.findViewById(id) != null) return v.findViewById(id);
		return null;
	}

	/** The tappable row (the layout holding the context menu) whose title starts with the text. */
	View row(String title) {
		ViewGroup list = act.findViewById(R.id.checklist_detail_layout_list);
		for (int k = 0; k < list.getChildCount(); k++) {
			View v = list.getChildAt(k);
			if (text(v) != null && text(v).getText().toString().startsWith(title)) {
				View item = v.findViewById(R.id.checklist_detail_layout_item);
				return item != null ? item : v.findViewById(R.id.checklist_detail_layout_category);
			}
		}
		throw new AssertionError("no row " + title);
	}

	View title() {
		return act.findViewById(R.id.checklist_detail_layout_title);
	}

	String total() {
		return ((TextView) act.findViewById(R.id.checklist_detail_button_total)).getText().toString();
	}

	/** Long-presses the view and picks the entry (null only lists the menu); returns all the entries. */
	String contextMenu(View v, String entry) {
		assertTrue(v.performLongClick());
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = dlg.getListView();
		StringBuilder sb = new StringBuilder();
		int pos = -1;
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			sb.append(k > 0 ? "|" : "").append(lv.getAdapter().getItem(k));
			if (lv.getAdapter().getItem(k).toString().equals(entry)) pos = k;
		}
		if (entry == null) dlg.dismiss();
		else shadowOf(lv).performItemClick(pos);
		ShadowLooper.idleMainLooper();
		return sb.toString();
	}

	/** Presses OK on the latest alert (or only closes it) and returns its title and message. */
	static String confirm(boolean ok) {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		String s = shadowOf(dlg).getTitle() + ": " + shadowOf(dlg).getMessage();
		if (ok) dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else dlg.dismiss();
		ShadowLooper.idleMainLooper();
		return s;
	}

	static String confirm() {
		return confirm(true);
	}

	int request;
	ActivityController<CreateChecklistItemActivity> edCtl;

	/** The item editor the screen started for a result, set up as Android would. */
	CreateChecklistItemActivity editor() {
		ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CreateChecklistItemActivity.class.getName(), next.intent.getComponent().getClassName());
		request = next.requestCode;
		edCtl = Robolectric.buildActivity(CreateChecklistItemActivity.class, next.intent).setup();
		return edCtl.get();
	}

	/** Hands the finished editor's result back to the screen. */
	void result(CreateChecklistItemActivity ed) {
		assertTrue(ed.isFinishing());
		act.onActivityResult(request, shadowOf(ed).getResultCode(), null);
	}

	static void type(android.app.Activity owner, int id, String s) {
		((EditText) owner.findViewById(id)).setText(s);
	}

	ChecklistData saved(long id) {
		ChecklistData d = new ChecklistData();
		d.mChecklistId = id;
		db.mDbaChecklist.fetchChecklistWithXmlData(d);
		return d;
	}

	// C1
	@Test
	public void showsTheTreeWithLinkedTasksAndSavesOnPause() {
		ChecklistData task = new ChecklistData();
		task.mTitle = "Renew passport";
		task.mType = 1;
		task.mNote = "at the town hall";
		long taskId = db.mDbaChecklist.createChecklist(task);
		ChecklistData list = saved(DAILY);
		list.mXmlData = list.mXmlData.replace("</Checklist>", "<Child0 Type='1' ItemId='" + taskId + "' /></Checklist>");
		db.mDbaChecklist.updateChecklistXmlData(list);

		open(DAILY);
		assertEquals("(Sample) Daily to do list", ((TextView) act.findViewById(R.id.checklist_detail_textview_title)).getText().toString());
		assertEquals("Daily chores (0/2)[U]\n  Go to see doctor[U]\n  Pick up kids from school[U]\n"
				+ "Things to do before leaving for work (0/3)[U]\n  Pickup keys[U]\n  Turn off lights[U]\n  Get mobile phone[U]\n"
				+ "Things to do before leaving for home (0/3)[U]\n  Pickup keys[U]\n  Turn off computer[U]\n  Get mobile phone[U]\n"
				+ "Renew passport[U]\n", screen());
		assertEquals("at the town hall", ((TextView) ((View) row("Renew passport").getParent())
				.findViewById(R.id.checklistrow_textview_note)).getText().toString());
		assertEquals("0/9", total());

		row("Turn off lights").performClick();
		row("Renew passport").findViewById(R.id.checklist_detail_button_check).performClick();
		ctl.pause();
		ChecklistData d = saved(DAILY);
		assertEquals(2, d.mTotalCheckedItem);
		assertEquals(9, d.mTotalItem);
		assertTrue(d.mXmlData.contains("Title=\"Turn off lights\" Note=\"\" Checked=\"1\""));
		assertTrue(d.mXmlData.contains("<Child0 Type=\"1\" ItemId=\"" + taskId + "\""));
		task.mChecklistId = taskId;
		db.mDbaChecklist.fetchChecklist(task);
		assertEquals("linked task is finished with its row", 1, task.mTotalCheckedItem);
	}

	// C2
	@Test
	public void checkingItemsMovesParentsAndTotals() {
		open(DAILY);
		row("Go to see doctor").performClick();
		assertEquals("1/8", total());
		assertTrue(screen().startsWith("Daily chores (1/2)[U]\n  Go to see doctor[C]\n  Pick up kids from school[U]\n"));
		row("Pick up kids").findViewById(R.id.checklist_detail_button_check).performClick();
		assertTrue(screen().startsWith("Daily chores (2/2)[C]\n  Go to see doctor[C]\n  Pick up kids from school[C]\n"));
		row("Things to do before leaving for work").findViewById(R.id.checklist_detail_button_check).performClick();
		row("Daily chores").findViewById(R.id.checklist_detail_button_check).performClick();
		assertTrue(screen().startsWith("Daily chores (0/2)[U]\n  Go to see doctor[U]\n  Pick up kids from school[U]\n"
				+ "Things to do before leaving for work (3/3)[C]\n  Pickup keys[C]\n"));
		assertEquals("3/8", total());

		assertEquals("Check all|Uncheck all|Show unchecked|Show checked|Show flagged|Show flagged and unchecked|Expand all|Collapse all",
				contextMenu(title(), "Check all"));
		assertEquals("Check all: Are you sure you want to check all items for the checklist?", confirm());
		assertEquals("8/8", total());
		assertFalse(screen().contains("[U"));
		act.findViewById(R.id.checklist_detail_button_total).performClick();
		assertEquals("100%", total());
		contextMenu(title(), "Uncheck all");
		confirm();
		assertEquals("0%", total());
		assertFalse(screen().contains("[C"));
	}

	// C3
	@Test
	public void flagsFiltersAndExpandCollapse() {
		open(DAILY);
		row("Turn off lights").performClick();
		row("Pick up kids").performClick();
		shadowOf(act).clickMenuItem(R.id.menu_checklist_entereditmode);
		row("Turn off lights").findViewById(R.id.checklist_detail_button_flag).performClick();
		row("Turn off computer").findViewById(R.id.checklist_detail_button_flag).performClick();
		assertTrue(screen().contains("  Turn off lights[CF]\n"));
		contextMenu(title(), "Flag all");
		assertEquals("Flag all: Are you sure you want to flag all items for the checklist?", confirm());
		assertEquals(8, screen().split("F]").length - 1);
		contextMenu(title(), "Unflag all");
		confirm();
		row("Turn off lights").findViewById(R.id.checklist_detail_button_flag).performClick();
		row("Turn off computer").findViewById(R.id.checklist_detail_button_flag).performClick();
		shadowOf(act).clickMenuItem(R.id.menu_checklist_exiteditmode);

		contextMenu(title(), "Show checked");
		assertEquals("Daily chores (1/2)[U]\n  Pick up kids from school[C]\n"
				+ "Things to do before leaving for work (1/3)[U]\n  Turn off lights[CF]\n", screen());
		contextMenu(title(), "Show unchecked");
		assertFalse(screen().contains("Pick up kids") || !screen().contains("  Turn off computer[UF]\n"));
		contextMenu(title(), "Show flagged");
		assertEquals("Things to do before leaving for work (1/1)[U]\n  Turn off lights[CF]\n"
				+ "Things to do before leaving for home (0/1)[U]\n  Turn off computer[UF]\n", screen());
		assertEquals("1/2", total());
		contextMenu(title(), "Show flagged and unchecked");
		assertEquals("Things to do before leaving for home (0/1)[U]\n  Turn off computer[UF]\n", screen());
		contextMenu(title(), "Show all");
		assertEquals("2/8", total());
		assertEquals(11, screen().split("\n").length);

		row("Daily chores").performClick();
		assertTrue(screen().startsWith("Daily chores (1/2)[U]\nThings to do before leaving for work"));
		row("Daily chores").performClick();
		assertTrue(screen().startsWith("Daily chores (1/2)[U]\n  Go to see doctor"));
		contextMenu(title(), "Collapse all");
		assertEquals("Daily chores (1/2)[U]\nThings to do before leaving for work (1/3)[U]\nThings to do before leaving for home (0/3)[U]\n", screen());
		contextMenu(title(), "Expand all");
		assertEquals(11, screen().split("\n").length);
	}

	// C4
	@Test
	public void editModeAndAddingItems() {
		open(MOVIES);
		View editBar = act.findViewById(R.id.checklistdetail_layout_editbar), addBar = act.findViewById(R.id.checklistdetail_layout_quickaddbar);
		assertFalse(editBar.isShown() || addBar.isShown());
		act.findViewById(R.id.checklistdetail_imageview_editmode).performClick();
		assertTrue(editBar.isShown() && addBar.isShown());
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_checklist_entereditmode).isVisible());
		assertTrue(menu.findItem(R.id.menu_checklist_exiteditmode).isVisible() && menu.findItem(R.id.menu_checklist_hideeditbar).isVisible());
		shadowOf(act).clickMenuItem(R.id.menu_checklist_hideeditbar);
		assertFalse(editBar.isShown());
		shadowOf(act).clickMenuItem(R.id.menu_checklist_showeditbar);
		assertTrue(editBar.isShown());

		shadowOf(act).clickMenuItem(R.id.menu_checklist_additem);
		CreateChecklistItemActivity ed = editor();
		assertEquals("New Item", ((TextView) ed.findViewById(R.id.app_titlebar_textview_title)).getText().toString());
		assertFalse(ed.findViewById(R.id.app_btn_save).isEnabled());
		type(ed, R.id.checklist_edit_edittext_title, "Dune");
		assertTrue(ed.findViewById(R.id.app_btn_save).isEnabled());
		type(ed, R.id.checklist_edit_edittext_note, "IMAX");
		type(ed, R.id.checklist_edit_edittext_quantity, "99999999999");
		ed.findViewById(R.id.app_btn_save).performClick();
		assertEquals("Error: The quantity is too large.", confirm(false));
		assertFalse(ed.isFinishing());
		type(ed, R.id.checklist_edit_edittext_unit, "tickets");
		edCtl.pause().resume();	// the screen turned off and on: typed text stays
		type(ed, R.id.checklist_edit_edittext_quantity, "2");
		ed.findViewById(R.id.checklist_edit_button_duedate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2031, 4, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("May 17, 2031", ((TextView) ed.findViewById(R.id.checklist_edit_button_duedate)).getText().toString());
		ed.findViewById(R.id.checklistitem_layout_action).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout)).getChildAt(1).performClick();
		Dialog actions = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) actions.findViewById(R.id.actionlist_layout)).getChildAt(4).findViewById(R.id.actionlistrow_edittext_name)).setText("dune.example.org");
		actions.findViewById(R.id.app_btn_save).performClick();
		assertEquals(1, ((ViewGroup) ed.findViewById(R.id.checklistitem_layout_action)).getChildCount());
		ed.findViewById(R.id.app_btn_save).performClick();
		result(ed);
		assertTrue(screen().endsWith("  The Hurt Locker[U]\nDune[U 2 tickets]\n"));
		View dune = (View) row("Dune").getParent();
		assertEquals("IMAX", ((TextView) dune.findViewById(R.id.checklistrow_textview_note)).getText().toString());
		assertTrue(dune.findViewById(R.id.checklistrow_textview_duedate).isShown());
		assertTrue(dune.findViewById(R.id.checklistdetail_imageview_action).isShown());
		assertEquals("0/5", total());

		row("Avatar").performClick();	// adds go under the active row's category
		shadowOf(act).clickMenuItem(R.id.menu_checklist_additem);
		ed = editor();
		type(ed, R.id.checklist_edit_edittext_title, "Up");
		ed.findViewById(R.id.app_btn_saveadd).performClick();
		assertEquals("", ((EditText) ed.findViewById(R.id.checklist_edit_edittext_title)).getText().toString());
		assertFalse(ed.findViewById(R.id.app_btn_saveadd).isEnabled());
		type(ed, R.id.checklist_edit_edittext_title, "Heat");
		ed.findViewById(R.id.app_btn_saveadd).performClick();
		ed.findViewById(R.id.app_btn_back).performClick();
		result(ed);
		assertTrue(screen().startsWith("In Theater (0/4)[U]\n  Avatar[U]\n  Alice in the Wonderland[U]\n  Up[U]\n  Heat[U]\nIn Video"));

		EditText quick = act.findViewById(R.id.addbar_edittext_title);
		quick.setText("Arrival");
		act.findViewById(R.id.addbar_imageview_add).performClick();
		assertEquals("", quick.getText().toString());
		assertTrue(screen().contains("  Heat[U]\n  Arrival[U]\nIn Video"));
		assertEquals("0/8", total());

		String pro = "Warning: This feature is available in the Pro version only.";
		act.findViewById(R.id.addbar_imageview_type).performClick();
		assertEquals("Add a task", quick.getHint().toString());
		quick.setText("Buy tickets");
		act.findViewById(R.id.addbar_imageview_add).performClick();
		assertEquals(pro, confirm(false));
		act.findViewById(R.id.addbar_imageview_type).performClick();
		assertEquals("Add a category", quick.getHint().toString());
		act.findViewById(R.id.addbar_imageview_add).performClick();
		assertEquals(pro, confirm(false));
		for (int id : new int[] {R.id.menu_checklist_addtask, R.id.menu_checklist_addcategory}) {
			shadowOf(act).clickMenuItem(id);
			assertEquals(pro, confirm(false));
		}
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		assertEquals("0/8", total());
	}

	// C5
	@Test
	public void editDeleteMoveSortAndCopy() {
		open(DAILY);
		assertEquals("Edit item|Delete item", contextMenu(row("Turn off lights"), "Edit item"));
		CreateChecklistItemActivity ed = editor();
		assertEquals("Edit Item", ((TextView) ed.findViewById(R.id.app_titlebar_textview_title)).getText().toString());
		assertEquals("Turn off lights", ((EditText) ed.findViewById(R.id.checklist_edit_edittext_title)).getText().toString());
		type(ed, R.id.checklist_edit_edittext_title, "Turn off all lights");
		type(ed, R.id.checklist_edit_edittext_quantity, "3");
		ed.findViewById(R.id.app_btn_save).performClick();
		result(ed);
		assertTrue(screen().contains("  Turn off all lights[U 3]\n"));
		contextMenu(row("Go to see doctor"), "Delete item");
		assertEquals("Delete item: Are you sure you want to delete the item?", confirm());
		assertTrue(screen().startsWith("Daily chores (0/1)[U]\n  Pick up kids from school[U]\n"));
		assertEquals("0/7", total());

		shadowOf(act).clickMenuItem(R.id.menu_checklist_entereditmode);
		row("Turn off computer").performClick();
		act.findViewById(R.id.editbar_imageview_movefirst).performClick();
		act.findViewById(R.id.editbar_imageview_movedown).performClick();
		act.findViewById(R.id.editbar_imageview_movedown).performClick();
		assertTrue(screen().endsWith("home (0/3)[U]\n  Pickup keys[U]\n  Get mobile phone[U]\n  Turn off computer[U]\n"));
		act.findViewById(R.id.editbar_imageview_moveup).performClick();
		assertTrue(screen().endsWith("home (0/3)[U]\n  Pickup keys[U]\n  Turn off computer[U]\n  Get mobile phone[U]\n"));
		act.findViewById(R.id.editbar_imageview_movelast).performClick();
		assertTrue(screen().endsWith("  Get mobile phone[U]\n  Turn off computer[U]\n"));
		contextMenu(row("Things to do before leaving for home"), "Sort");
		confirm();
		assertTrue(screen().endsWith("home (0/3)[U]\n  Get mobile phone[U]\n  Pickup keys[U]\n  Turn off computer[U]\n"));

		row("Turn off computer").performClick();
		act.findViewById(R.id.editbar_imageview_movetocategory).performClick();
		ViewGroup targets = ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		assertEquals("(Sample) Daily to do list", ((TextView) targets.getChildAt(0).findViewById(R.id.optionlistrow_textview_name)).getText().toString());
		assertEquals(3, targets.getChildCount());	// the top level and the two other categories
		targets.getChildAt(1).performClick();
		assertTrue(screen().startsWith("Daily chores (0/2)[U]\n  Pick up kids from school[U]\n  Turn off computer[U]\n"));

		assertEquals("Edit item|Copy|Move first|Move up|Delete item", contextMenu(row("Turn off computer"), "Copy"));
		contextMenu(title(), "Paste");
		assertTrue(screen().endsWith("  Pickup keys[U]\nTurn off computer[U]\n"));
		assertEquals("0/8", total());

		row("Pick up kids").performClick();
		act.findViewById(R.id.editbar_imageview_delete).performClick();
		confirm();
		assertFalse(screen().contains("Pick up kids"));
		row("Turn off all lights").findViewById(R.id.checklist_detail_button_check).performClick();
		shadowOf(act).clickMenuItem(R.id.menu_checklist_exiteditmode);
		row("Get mobile phone").performClick();
		row("Turn off computer").performClick();
		shadowOf(act).clickMenuItem(R.id.menu_checklist_entereditmode);
		contextMenu(title(), "Delete checked items");
		assertEquals("Delete checked item(s): This will permanently delete all the checked items from the checklist. "
				+ "Are you sure you want to continue?", confirm());
		assertEquals("Daily chores [U]\nThings to do before leaving for work (0/1)[U]\n  Pickup keys[U]\n"
				+ "Things to do before leaving for home (0/2)[U]\n  Get mobile phone[U]\n  Pickup keys[U]\nTurn off computer[U]\n", screen());
		assertEquals("0/4", total());
	}

	// C6
	@Test
	public void searchAndRunActions() {
		ChecklistData list = saved(MOVIES);
		list.mXmlData = list.mXmlData.replace("Title='Avatar'",
				"Title='Avatar' ActionInfo=\"&lt;ActionItems&gt;&lt;ActionItem Type='0' Data='555 0101' /&gt;&lt;/ActionItems&gt;\"")
				.replace("Title='Up in the Air'", "Title='Up in the Air' ActionInfo=\"&lt;ActionItems&gt;&lt;ActionItem Type='2' Data='a@example.org' /&gt;"
						+ "&lt;ActionItem Type='1' Data='555 0102' /&gt;&lt;ActionItem Type='3' Data='1 Main St' /&gt;&lt;ActionItem Type='4' Data='example.org' /&gt;&lt;/ActionItems&gt;\"");
		db.mDbaChecklist.updateChecklistXmlData(list);
		open(MOVIES);

		ctl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "IN THE"));
		// "In Theater" matches too, and its children are still searched
		assertEquals("In Theater (0/2)[U]\n  Alice in the Wonderland[U]\nIn Video (0/2)[U]\n  Up in the Air[U]\n", screen());
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_checklist_exitsearchmode).isVisible());
		assertFalse(menu.findItem(R.id.menu_checklist_entereditmode).isVisible());
		shadowOf(act).clickMenuItem(R.id.menu_checklist_exitsearchmode);
		assertEquals(6, screen().split("\n").length);

		row("Avatar").findViewById(R.id.checklistdetail_imageview_action).performClick();
		assertEquals(Intent.ACTION_DIAL + " tel:555 0101 null", run());
		String[] expected = {Intent.ACTION_CHOOSER + " null null", Intent.ACTION_VIEW + " null 555 0102",
				Intent.ACTION_VIEW + " geo:0,0?q=1%20Main%20St null", Intent.ACTION_VIEW + " http://example.org null"};
		for (int k = 0; k < 4; k++) {
			row("Up in the Air").findViewById(R.id.checklistdetail_imageview_action).performClick();
			ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
			assertEquals(4, options.getChildCount());
			options.getChildAt(k).performClick();
			assertEquals(expected[k], run());
		}
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// a search that starts the screen runs once the screen is built
		ctl.destroy();
		ctl = Robolectric.buildActivity(ChecklistViewActivity.class, new Intent(Intent.ACTION_SEARCH).setClass(app, ChecklistViewActivity.class)
				.putExtra("_id", MOVIES).putExtra("Type", ChecklistViewActivity.CHECKLIST_TYPE).putExtra(SearchManager.QUERY, "avatar")).setup();
		act = ctl.get();
		assertEquals("In Theater (0/2)[U]\n  Avatar[U]\n", screen());
	}

	Intent chooser;

	/** The activity the action started: action, data and SMS address. */
	String run() {
		Intent i = shadowOf(act).getNextStartedActivity();
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser = i;
		return i.getAction() + " " + i.getData() + " " + i.getStringExtra("address");
	}

	// C7
	@Test
	public void actionsByHandAndCategoryColour() {
		ChecklistData list = saved(MOVIES);
		list.mXmlData = list.mXmlData.replace("Title='Avatar'",
				"Title='Avatar' ActionInfo=\"&lt;ActionItems&gt;&lt;ActionItem Type='0' Data='555 0101' /&gt;&lt;ActionItem Type='2' Data='a@example.org' /&gt;&lt;/ActionItems&gt;\"");
		db.mDbaChecklist.updateChecklistXmlData(list);
		open(MOVIES);
		contextMenu(row("Avatar"), "Edit item");
		CreateChecklistItemActivity ed = editor();
		ViewGroup icons = ed.findViewById(R.id.checklistitem_layout_action);
		assertEquals("the item's own actions are shown", 2, icons.getChildCount());
		icons.performClick();
		ViewGroup ways = ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		assertEquals("Import from contacts (Pro version only)", ((TextView) ways.getChildAt(0).findViewById(R.id.optionlistrow_textview_name)).getText().toString());
		assertFalse(ways.getChildAt(0).isClickable());
		ways.getChildAt(1).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ViewGroup rows = dlg.findViewById(R.id.actionlist_layout);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < rows.getChildCount(); k++) {
			EditText t = rows.getChildAt(k).findViewById(R.id.actionlistrow_edittext_name);
			sb.append(t.getText().length() > 0 ? t.getText() : t.getHint()).append('|');
		}
		assertEquals("555 0101|a@example.org|Enter phone number|Enter postal address|Enter web address|", sb.toString());
		assertEquals("e-mail rows take text with the e-mail keyboard", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) rows.getChildAt(1).findViewById(R.id.actionlistrow_edittext_name)).getInputType());
		rows.getChildAt(0).findViewById(R.id.actionlistrow_imageview_name).performLongClick();	// clears the phone
		rows.getChildAt(1).findViewById(R.id.actionlistrow_imageview_name).performClick();	// one more e-mail row under it
		((EditText) rows.getChildAt(2).findViewById(R.id.actionlistrow_edittext_name)).setText("b@example.org");
		dlg.findViewById(R.id.app_btn_save).performClick();
		assertFalse(dlg.isShowing());
		assertEquals(2, icons.getChildCount());
		ed.findViewById(R.id.app_btn_save).performClick();
		result(ed);
		row("Avatar").findViewById(R.id.checklistdetail_imageview_action).performClick();
		ViewGroup choice = ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		assertEquals("b@example.org", ((TextView) choice.getChildAt(1).findViewById(R.id.optionlistrow_textview_name)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		contextMenu(row("In Video"), "Edit category");
		ed = editor();
		assertEquals("Edit Category", ((TextView) ed.findViewById(R.id.app_titlebar_textview_title)).getText().toString());
		assertFalse(ed.findViewById(R.id.checklistitem_layout_quantity).isShown() || ed.findViewById(R.id.checklistitem_tablerow_action).isShown());
		TextView colour = ed.findViewById(R.id.checklist_edit_textview_color);
		assertEquals("None", colour.getText().toString());
		colour.performClick();
		Dialog colours = ShadowDialog.getLatestDialog();
		colours.findViewById(R.id.settings_colorchoose_layout_7).performClick();
		assertTrue("colours other than Default are Pro only", colours.isShowing());
		colours.findViewById(R.id.settings_colorchoose_layout_default).performClick();
		assertFalse(colours.isShowing());
		assertEquals("None", colour.getText().toString());
		type(ed, R.id.checklist_edit_edittext_title, "On video");
		((android.widget.CheckBox) ed.findViewById(R.id.checklistitem_checkbox_showtotal)).setChecked(true);
		ed.findViewById(R.id.app_btn_save).performClick();
		result(ed);
		assertTrue(screen().contains("On video (0/2)[U]\n"));
		ctl.pause();
		assertTrue(saved(MOVIES).mXmlData.contains("Title=\"On video\" Note=\"\" Color=\"-1\" ShowTotal=\"true\""));
	}

	// C8
	@Test
	public void templateItemsAreReadOnly() {
		Intent i = new Intent(app, ChecklistViewActivity.class).putExtra("_id", 1L)
				.putExtra("Type", ChecklistViewActivity.TEMPLATELIST_TYPE).putExtra("TemplateType", (short) 0);
		ctl = Robolectric.buildActivity(ChecklistViewActivity.class, i).setup();
		act = ctl.get();
		assertEquals("Moving Checklist", ((TextView) act.findViewById(R.id.checklist_detail_textview_title)).getText().toString());
		assertEquals("51", total());
		assertFalse(act.findViewById(R.id.checklistdetail_imageview_editmode).isShown());
		assertTrue(screen().startsWith("Two Months Before Move (0/4)[U]\n  Set up moving date[U]\n"));
		View check = row("Set up moving date").findViewById(R.id.checklist_detail_button_check);
		assertFalse(check.isClickable());
		assertEquals(R.drawable.btn_unchecked_grayed, shadowOf(check.getBackground()).getCreatedFromResId());
		assertFalse(row("Set up moving date").findViewById(R.id.checklist_detail_button_flag).isShown());
		row("Two Months Before Move").performClick();
		assertTrue(screen().startsWith("Two Months Before Move (0/4)[U]\nOne Month Before Move"));
		ctl.pause();
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}
}
