/*
 * Drives the dashboard's menus as a user would, then checks the files, dialogs, intents and remote
 * task lists that result. The launched activity stops at the licence alert, so dashboard() builds
 * the dashboard view group on it by hand over the test database. Tests reach that view group
 * through the shared builder and handler fields. Rows are added before dashboard() is called, and
 * refreshChecklistView is called after a later change. Each menu pick is followed by idle() so
 * that posted work runs, and the option helpers act on whichever dialog opened last. The sync
 * tests set an account and token in the shadow account manager, wait for the sync worker, and read
 * the results back with a Tasks client.
 */
package com.dordeto.CheckmarkLite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistViewGroupMenuHandler;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, export, import and Google Tasks sync, from the dashboard built behind the licence check. */
public class OutsideDashboardTest extends TestBase {
	/**
	 * Four nodes: a Type 0 node titled Clothes holds a checked and an unchecked Type 1 item,
	 * followed by one top-level item. The sync tests expect four remote tasks, with the checked
	 * child completed and parented to Clothes.
	 */
	private static final String ITEMS = "<Checklist><Child0 Type='0' Title='Clothes'><Child1 Type='1' Title='Shirt' Checked='1'/>"
			+ "<Child1 Type='1' Title='Socks' Checked='0'/></Child0><Child0 Type='1' Title='Passport' Checked='0'/></Checklist>";
	private static final String ACCOUNT = "me@example.com";

	private CheckmarkActivity activity;
	private ChecklistViewGroupBuilder builder;
	private ChecklistViewGroupMenuHandler handler;
	private File folder;

	@Before
	public void mountCard() {
		// Each test starts with external storage mounted. The folder is the directory that export
		// writes into and import lists from, and the test does not create it except where it
		// writes a file there itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "checkmark");
	}

	private long add(String title, String account) {
		// The category, note and priority are set so that a copy made by import can be compared
		// field by field. An update time a minute in the past lets tests mark the row as changed
		// by giving it a later time, and a null account keeps the row out of sync.
		ChecklistData data = new ChecklistData();
		data.mTitle = title;
		data.mCategoryId = 1;
		data.mNote = "for the trip";
		data.mPriority = 2;
		data.mXmlData = ITEMS;
		data.mGTaskAccount = account;
		data.mUpdatedDate = System.currentTimeMillis() - 60000;
		return db.mDbaChecklist.createChecklist(data);
	}

	private ChecklistData fetch(long id) {
		ChecklistData data = new ChecklistData();
		data.mChecklistId = id;
		db.mDbaChecklist.fetchChecklistWithXmlData(data);
		return data;
	}

	/** What CheckmarkActivity.onCreate builds after the licence check. */
	private void dashboard() {
		// The builder is constructed on the activity with the test database, and initializeViews
		// builds the rows and menus. The handler is the builder's menu handler, cast to the
		// concrete class the tests call into.
		activity = Robolectric.buildActivity(CheckmarkActivity.class).setup().get();
		builder = new ChecklistViewGroupBuilder(activity, db, null);
		builder.initializeViews();
		handler = (ChecklistViewGroupMenuHandler) builder.getMenuHandler();
	}

	/**
	 * Runs every task already queued on the main looper, so that dialogs, clicks and refreshes
	 * posted by the code under test take effect before the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the checklist's row and picks the menu item with the given title. */
	private void contextMenu(long id, int title) {
		// The row view comes from the builder's id-to-view map, so the checklist must already be
		// on the dashboard; an unknown id gives null and a NullPointerException.
		View row = builder.mChecklistDataMgr.mIdToViewMap.get(id).findViewById(R.id.checklist_listrow);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		handler.onCreateContextMenu(menu, row);
		// Menu items are matched by their displayed title against the string resource. Every match
		// is selected, and if none matches nothing happens and the caller's checks fail.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(title)))
				handler.onContextItemSelected(item);
		}
		idle();
	}

	private View option(int index) {
		// Options are the children of the option list in the most recent dialog, taken by
		// position.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout)).getChildAt(index);
	}

	private String optionName(int index) {
		return ((TextView) option(index).findViewById(R.id.optionlistrow_textview_name)).getText().toString();
	}

	private void choose(int index) {
		option(index).performClick();
		idle();
	}

	private void answer(int button) {
		// The button is one of AlertDialog's BUTTON_ constants, clicked on the most recent alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A .cmk file: the checklist's detail and items XML, in Base64. */
	private ChecklistData readCmk(File file) throws Exception {
		ChecklistData data = new ChecklistData();
		// Reads the whole file, undoes the Base64, and parses the result into a new object as the
		// combined detail and items XML.
		data.readFromXmlString(new String(Base64.decodeBase64(java.nio.file.Files.readAllBytes(file.toPath()))));
		return data;
	}

	@Test
	public void exportWritesACmkFileAndAsksBeforeOverwriting() throws Exception {
		long id = add("Packing", null);
		dashboard();
		contextMenu(id, R.string.checklist_export);
		assertEquals("Export to Checkmark format", optionName(0));
		assertEquals("Export to CSV format (Pro version only)", optionName(1));
		// The second option is listed but cannot be clicked in this build.
		assertFalse(option(1).isClickable());
		choose(0);
		// The export is named after the checklist title with a .cmk extension, inside the folder.
		File file = new File(folder, "Packing.cmk");
		assertTrue(message().startsWith("The checklist has been successully exported to file " + file.getPath()));
		assertEquals("Packing", readCmk(file).mTitle);
		assertEquals(ITEMS, readCmk(file).mXmlData);

		// Replacing the file with three plain bytes makes both outcomes visible: declining the
		// overwrite leaves those bytes, and accepting it writes a valid .cmk file again.
		FileOutputStream out = new FileOutputStream(file);
		out.write("old".getBytes());
		out.close();
		contextMenu(id, R.string.checklist_export);
		choose(0);
		assertEquals("The checklist already exists. Do you want to overwrite?", message());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("old", new String(java.nio.file.Files.readAllBytes(file.toPath())));
		contextMenu(id, R.string.checklist_export);
		choose(0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ITEMS, readCmk(file).mXmlData);
	}

	@Test
	public void shareAttachesTheCmkFileToAnEmail() throws Exception {
		long id = add("Packing", null);
		dashboard();
		contextMenu(id, R.string.checklist_share);
		assertEquals("Email as Checkmark file", optionName(0));
		assertEquals("Email as HTML file(Pro version only)", optionName(1));
		assertFalse(option(1).isClickable());
		choose(0);

		// The email goes out as a chooser that wraps an ACTION_SEND, whose subject names the
		// checklist and whose stream points at the written .cmk file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Checkmark checklist: Packing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(attachment.getPath().endsWith("/Packing.cmk"));
		assertEquals(ITEMS, readCmk(new File(attachment.getPath())).mXmlData);
	}

	@Test
	public void importAddsACmkFileAsANewChecklist() throws Exception {
		folder.mkdirs();
		// Detail and Data are attributes whose values are escaped XML, the same shape that readCmk
		// parses, and the file holds the Base64 of this text.
		String xml = "<Checkmark Detail=\"&lt;DetailData Title='Trip' Type='0' CategoryId='1' TotalItem='1' /&gt;\""
				+ " Data=\"&lt;Checklist&gt;&lt;Child0 Type='1' Title='Tent' Checked='0'/&gt;&lt;/Checklist&gt;\" />";
		FileOutputStream out = new FileOutputStream(new File(folder, "Trip.cmk"));
		out.write(Base64.encodeBase64(xml.getBytes()));
		out.close();
		// An empty .csv file placed beside it is also listed, but only as a disabled option.
		new File(folder, "Budget.csv").createNewFile();
		dashboard();
		int before = builder.mChecklistDataMgr.mChecklistDataMap.size();

		handler.onMenuItemSelected(new RoboMenuItem(R.id.menu_dashboard_importlist));
		// The listing order of the two files is not relied on. Instead the names are gathered into
		// a set, with disabled ones marked, and the .cmk option is chosen by its name.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 2; i++)
			names.add(optionName(i) + (option(i).isClickable() ? "" : " disabled"));
		assertTrue(names.contains("Budget.csv(Pro version only) disabled"));
		choose(optionName(0).equals("Trip.cmk") ? 0 : 1);

		assertTrue(message().startsWith("The checklist has been successully imported"));
		// Import adds one checklist to the builder's map, and the new row is then found by its
		// title and reloaded to read its stored items.
		assertEquals(before + 1, builder.mChecklistDataMgr.mChecklistDataMap.size());
		ChecklistData imported = null;
		for (ChecklistData data : builder.mChecklistDataMgr.mChecklistDataMap.values())
			if (data.mTitle.equals("Trip"))
				imported = fetch(data.mChecklistId);
		assertTrue(imported.mXmlData.contains("Title='Tent'"));
	}

	@Test
	public void anExportedFileImportsAsACopy() throws Exception {
		long id = add("Packing", null);
		dashboard();
		contextMenu(id, R.string.checklist_export);
		choose(0);
		handler.onMenuItemSelected(new RoboMenuItem(R.id.menu_dashboard_importlist));
		// The file just exported is the first import option.
		assertEquals("Packing.cmk", optionName(0));
		choose(0);

		ChecklistData original = fetch(id), copy = null;
		// The copy is the row with the same title but a different id, which shows that import
		// creates a new row rather than overwriting the source.
		for (ChecklistData data : builder.mChecklistDataMgr.mChecklistDataMap.values())
			if (data.mTitle.equals("Packing") && data.mChecklistId != id)
				copy = fetch(data.mChecklistId);
		assertNotNull(copy);
		assertEquals(original.mNote, copy.mNote);
		assertEquals(original.mPriority, copy.mPriority);
		assertEquals(original.mCategoryId, copy.mCategoryId);
		assertEquals(original.mXmlData, copy.mXmlData);
	}

	@Test
	public void withoutACardOrFilesTheUserIsTold() throws Exception {
		long id = add("Packing", null);
		dashboard();
		handler.onMenuItemSelected(new RoboMenuItem(R.id.menu_dashboard_importlist));
		// Storage is mounted but nothing has been exported, so import reports that there is
		// nothing to import and names the folder.
		assertEquals("There is no checklist to import in SD card under " + folder.getPath(), message());

		// Pointing external storage at a directory that does not exist makes import, export and
		// share each report that no card is available, and share starts no activity.
		ShadowEnvironment.setExternalStorageDirectory(new File(folder, "no-card").toPath());
		handler.onMenuItemSelected(new RoboMenuItem(R.id.menu_dashboard_importlist));
		assertEquals("No SD card available.", message());
		contextMenu(id, R.string.checklist_export);
		choose(0);
		assertEquals("No SD card available.", message());
		contextMenu(id, R.string.checklist_share);
		choose(0);
		assertEquals("No SD card available.", message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// Google Tasks

	private Account account() {
		// Registers the account with the shadow account manager and makes it the sync account in
		// the settings singleton.
		Account account = new Account(ACCOUNT, "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = ACCOUNT;
		return account;
	}

	/** Picks the sync menu item, then waits for the sync worker and the refresh it posts. */
	private void sync() throws InterruptedException {
		// Threads alive before the menu pick are recorded, so that only threads started by the
		// pick are joined. Java names unnamed threads Thread-N, and that prefix is how the sync
		// worker is recognized.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		handler.onMenuItemSelected(new RoboMenuItem(R.id.menu_dashboard_syncwithgtasks));
		idle();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
				thread.join(10000);
		idle();
	}

	private List<Task> remoteTasks(String listId) throws Exception {
		// A Tasks client built with null arguments reads back the lists that the sync wrote.
		// Setting maxResults to 100 returns the at most 25 tasks these tests create in a single
		// call.
		Tasks.TasksOperations.List list = new Tasks(null, null, null).tasks.list(listId);
		list.maxResults = 100L;
		return list.execute().items;
	}

	@Test
	public void syncPushesChecklistsOfTheAccountAndKeepsTheirIds() throws Exception {
		// All the sync tests store a token under the type "cl" before syncing, except the consent
		// test, which deliberately leaves it unset.
		AccountManager.get(app).setAuthToken(account(), "cl", "token");
		long id = add("Packing", ACCOUNT);
		long unsynced = add("Private", null);
		dashboard();

		sync();
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		ChecklistData data = fetch(id);
		// The new remote list's id is stored as the checklist's mGTaskId and used as its key in
		// the builder's map, while the row with no account gets no id.
		assertNotNull(data.mGTaskId);
		assertNull(fetch(unsynced).mGTaskId);
		assertTrue(builder.mChecklistDataMgr.mGTaskIdToDataMap.containsKey(data.mGTaskId));
		List<Task> tasks = remoteTasks(data.mGTaskId);
		// The four nodes of ITEMS arrive in document order: Clothes comes first, and its checked
		// child is completed with Clothes as parent. Every remote id is written back into the
		// items XML as a GTaskId attribute.
		assertEquals(4, tasks.size());
		assertEquals("Clothes", tasks.get(0).title);
		assertEquals("Shirt", tasks.get(1).title);
		assertEquals(tasks.get(0).id, tasks.get(1).parent);
		assertEquals("completed", tasks.get(1).status);
		for (Task task : tasks)
			assertTrue(data.mXmlData.contains("GTaskId=\"" + task.id + "\""));
	}

	@Test
	public void aSyncLeavesTheChecklistsOfAnotherAccountAlone() throws Exception {
		AccountManager.get(app).setAuthToken(account(), "cl", "token");
		TaskList list = new TaskList();
		list.title = "Work";
		String listId = new Tasks(null, null, null).tasklists.insert(list).execute().id;
		// The other account's checklist already has a remote list id and a newer update time, so
		// only the account check keeps the sync from pushing it. Its list stays empty, and the
		// second row of that account gets no id.
		ChecklistData work = fetch(add("Work", "other@example.com"));
		work.mGTaskId = listId;
		work.mUpdatedDate = System.currentTimeMillis() + 60000;
		db.mDbaChecklist.updateChecklistDetail(work);
		long chores = add("Chores", "other@example.com");
		dashboard();
		sync();
		assertTrue(remoteTasks(listId).isEmpty());
		assertNull(fetch(chores).mGTaskId);
	}

	@Test
	public void aSecondSyncAddsNothingNewAndALocalChangeReplacesTheTasks() throws Exception {
		Account account = account();
		AccountManager.get(app).setAuthToken(account, "cl", "token");
		long id = add("Packing", ACCOUNT);
		dashboard();
		sync();
		String listId = fetch(id).mGTaskId;
		// The number of remote lists and the first task's id are recorded to show that a second
		// sync without local changes creates and replaces nothing.
		int lists = new Tasks(null, null, null).tasklists.list().execute().items.size();
		String firstTask = remoteTasks(listId).get(0).id;

		// Each sync drops the used token and asks the account manager for a new one
		AccountManager.get(app).setAuthToken(account, "cl", "token 2");
		sync();
		assertEquals(lists, new Tasks(null, null, null).tasklists.list().execute().items.size());
		assertEquals(listId, fetch(id).mGTaskId);
		assertEquals(firstTask, remoteTasks(listId).get(0).id);

		ChecklistData data = fetch(id);
		// Moving the update time a minute ahead and refreshing the builder marks the row as
		// changed. The next sync then replaces its tasks in the same list: there are still four,
		// with new ids written back.
		data.mUpdatedDate = System.currentTimeMillis() + 60000;
		db.mDbaChecklist.updateChecklistDetail(data);
		builder.refreshChecklistView(true, true);
		AccountManager.get(app).setAuthToken(account, "cl", "token 3");
		sync();
		assertEquals(lists, new Tasks(null, null, null).tasklists.list().execute().items.size());
		assertEquals(4, remoteTasks(listId).size());
		assertNotEquals(firstTask, remoteTasks(listId).get(0).id);
		assertTrue(fetch(id).mXmlData.contains("GTaskId=\"" + remoteTasks(listId).get(0).id + "\""));
	}

	@Test
	public void aPushReplacesEveryPageOfALongList() throws Exception {
		Account account = account();
		AccountManager.get(app).setAuthToken(account, "cl", "token");
		ChecklistData data = fetch(add("Groceries", ACCOUNT));
		// Twenty-five items are written straight into the items XML, so this pushed list is the
		// long one that the later read-back spans.
		data.mXmlData = "<Checklist>";
		for (int i = 1; i <= 25; i++)
			data.mXmlData += "<Child0 Type='1' Title='Item " + i + "' Checked='0'/>";
		data.mXmlData += "</Checklist>";
		db.mDbaChecklist.updateChecklistXmlData(data);
		dashboard();
		sync();
		String listId = fetch(data.mChecklistId).mGTaskId;
		assertEquals(25, remoteTasks(listId).size());

		// The remote list spans two pages; a newer local checklist replaces all of it
		data = fetch(data.mChecklistId);
		data.mUpdatedDate = System.currentTimeMillis() + 60000;
		db.mDbaChecklist.updateChecklistDetail(data);
		builder.refreshChecklistView(true, true);
		AccountManager.get(app).setAuthToken(account, "cl", "token 2");
		sync();
		// Exactly 25 tasks after the replacement means that no task from either page was left over
		// or duplicated.
		assertEquals(25, remoteTasks(listId).size());
	}

	@Test
	public void theConsentScreenResultReachesTheAccountManager() throws Exception {
		Account account = account();
		// With an authenticator registered and no token set, the sync starts a consent activity
		// for a result under INTENT_ACCOUNTAUTHENTICATE and pushes nothing.
		shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
		long id = add("Packing", ACCOUNT);
		dashboard();
		sync();
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ChecklistViewGroupMenuHandler.INTENT_ACCOUNTAUTHENTICATE, consent.requestCode);
		assertNull(fetch(id).mGTaskId);

		// The user grants access
		AccountManager.get(app).setAuthToken(account, "cl", "granted");
		// The handler receives the result as the activity would. The token it then fetches is
		// stored in the settings, and the next sync pushes the list.
		handler.onActivityResult(consent.requestCode, Activity.RESULT_OK, null);
		idle();
		assertEquals("granted", SettingsDataManager.getInstance().mSettingsData.mGTasksSettingData.mAuthToken);
		sync();
		assertNotNull(fetch(id).mGTaskId);
	}

	/** The host's part: the account chooser, where the user picks the first account of the type. */
	@Implements(AccountManager.class)
	public static class AccountChooser extends ShadowAccountManager {
		/**
		 * Takes the first account of the requested type, throwing ArrayIndexOutOfBoundsException
		 * if there is none. It passes the same token type, options, activity, callback and handler
		 * on to getAuthToken.
		 */
		@Implementation
		protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features,
				Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions, AccountManagerCallback<Bundle> callback, Handler handler) {
			return getAuthToken(getAccountsByType(accountType)[0], authTokenType, getAuthTokenOptions, activity, callback, handler);
		}
	}

	@Test
	@Config(shadows = AccountChooser.class)
	public void theAccountPickedInTheChooserIsTheOneSyncUses() throws Exception {
		// This test runs with the AccountChooser shadow and leaves the sync account unset, so it
		// adds the account and token by hand instead of through account().
		Account account = new Account(ACCOUNT, "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "cl", "picked");
		long id = add("Packing", ACCOUNT);
		dashboard();
		// No sync account is set yet, so the result opens the chooser, where the only account is picked
		handler.onActivityResult(ChecklistViewGroupMenuHandler.INTENT_ACCOUNTAUTHENTICATE, Activity.RESULT_OK, null);
		idle();
		assertEquals(ACCOUNT, SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount);
		sync();
		assertNotNull(fetch(id).mGTaskId);
	}
}
