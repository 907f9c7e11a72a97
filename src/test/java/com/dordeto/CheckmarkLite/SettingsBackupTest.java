/*
 * Tests database backup and restore: to a folder on a mounted SD card from settings, the automatic
 * backup at launch that rotates through three files, and the platform backup agent. deviceDatabase
 * prepares shared state: a mounted external directory with an emptied Checkmark folder, a copy of
 * the test database at the device path, and async tasks run inline, so each test can compare file
 * bytes right after a click. Restores go through DatabaseManager's file-list dialog and the
 * confirm, alertMessage and idle helpers of SettingsTestBase.
 */
package com.dordeto.CheckmarkLite;

import android.app.backup.BackupDataOutput;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.DbAdapter.DatabaseManager;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S7, D21, B1: backups to the SD card and through the backup agent. */
public class SettingsBackupTest extends SettingsTestBase {
	/**
	 * Set by deviceDatabase; tests that skip it leave the SD card unmounted and never read this.
	 */
	private File sdCheckmark;

	/**
	 * The host's part: the SD card mounted under target/, the database where a device keeps it
	 * (the data folder is target/android-data through the test JVM's ANDROID_DATA).
	 */
	private File deviceDatabase() throws Exception {
		File data = Environment.getDataDirectory();
		// Guards the cleanup below, so files are only deleted under the working directory.
		assertTrue(data.getAbsolutePath().startsWith(new File("").getAbsolutePath()));
		// Places the SD card as a sibling of the data folder.
		ShadowEnvironment.setExternalStorageDirectory(data.toPath().resolveSibling("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdCheckmark = new File(Environment.getExternalStorageDirectory(), "Checkmark");
		File[] old = sdCheckmark.listFiles();
		// Clears old backups so the restore list and the slot count start empty; listFiles gives
		// null when the folder does not exist.
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// The constant is appended to the data folder path as text, giving the path the app reads
		// and writes for its database.
		File dev = new File(data + DatabaseManager.DATABASE_CHECKMARKLITE);
		dev.getParentFile().mkdirs();
		// Copies the test database to that path, so backups copy real bytes.
		FileUtils.copyFile(app.getDatabasePath("Checkmark"), dev);
		// Async tasks run on the calling thread, so their results are in place when the click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return dev;
	}

	@Test
	public void liteBackupRowReadsAsUpgradeAndStillBacksUpToTheSdCard() throws Exception {
		File dev = deviceDatabase();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(a.getString(R.string.settings_upgrade), ((TextView) a.findViewById(R.id.settings_textview_backup)).getText());
		assertEquals(View.GONE, a.findViewById(R.id.settings_layout_restorepanel).getVisibility());
		a.findViewById(R.id.settings_layout_backup).performClick();
		confirm();
		// The backup file is named by today's date in MMDDYY form.
		String name = "Checkmark_" + DateTimeFormatter.getMMDDYYDateFormat() + ".db";
		assertEquals("The data has been successfully backed up to " + name + ".", alertMessage());
		// The backup must match the device database byte for byte.
		assertArrayEquals(Files.readAllBytes(dev.toPath()), Files.readAllBytes(new File(sdCheckmark, name).toPath()));
	}

	/** A restore (Pro's entry, run through DatabaseManager): a backup that can't be read keeps the data. */
	@Test
	public void restoreReplacesTheDataAndAFailedCopyKeepsIt() throws Exception {
		File dev = deviceDatabase();
		byte[] original = Files.readAllBytes(dev.toPath());
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		FileUtils.copyFile(dev, new File(sdCheckmark, "Good.db"));
		// Overwrites the device database with three junk bytes, so only a restore can bring the
		// original back.
		FileOutputStream changed = new FileOutputStream(dev);
		changed.write(new byte[] {1, 2, 3});
		changed.close();
		restore(a, "Good.db");
		assertEquals("The data has been successfully restored. Please restart Checkmark program.", alertMessage());
		assertArrayEquals(original, Files.readAllBytes(dev.toPath()));

		new File(sdCheckmark, "Good.db").delete();
		// A directory under a .db name is still listed but cannot be copied, so the restore fails.
		new File(sdCheckmark, "Unreadable.db").mkdir();
		restore(a, "Unreadable.db");
		assertTrue(alertMessage().startsWith("Failed to restore data - "));
		// The failed restore leaves the database restored just before unchanged.
		assertArrayEquals(original, Files.readAllBytes(dev.toPath()));
	}

	private void restore(SettingsActivity a, String name) {
		// importDatabase opens a dialog listing the backup files; it holds exactly one because the
		// folder was emptied.
		new DatabaseManager(a).importDatabase();
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.optionlist_layout);
		assertEquals(1, rows.getChildCount());
		assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.optionlistrow_textview_name)).getText().toString());
		rows.getChildAt(0).performClick();
		confirm();
		// Runs the work the confirmation posted, so the result alert exists when read.
		idle();
	}

	@Test
	public void backupsNeedTheSdCard() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.settings_layout_backup).performClick();
		confirm();
		// Without deviceDatabase the SD card is not mounted, so the backup fails with this
		// message.
		assertEquals("Failed to backup data: The SD card is unavailable.", alertMessage());
		// The automatic backup also reports false when the card is unavailable.
		assertFalse(new DatabaseManager(a).autoSaveDatabase((short) 1));
	}

	@Test
	public void autoBackupAtLaunchRotatesThroughThreeSlots() throws Exception {
		File dev = deviceDatabase();
		// the dashboard's own step after the licence check, run on an instance stopped by the check
		CheckmarkActivity dashboard = Robolectric.buildActivity(CheckmarkActivity.class).setup().get();
		Method autoSave = CheckmarkActivity.class.getDeclaredMethod("autoSaveDatabase");
		autoSave.setAccessible(true);
		// Each call writes the next slot in turn, wrapping from 03 back to 01; deleting the file
		// first shows that this call created it.
		String[] slots = {"Autosave02.db", "Autosave03.db", "Autosave01.db", "Autosave02.db"};
		for (int i = 0; i < slots.length; i++) {
			new File(sdCheckmark, slots[i]).delete();
			autoSave.invoke(dashboard);
			assertArrayEquals(Files.readAllBytes(dev.toPath()), Files.readAllBytes(new File(sdCheckmark, slots[i]).toPath()));
		}
		// Four saves leave only three files, since the fourth reuses slot 02.
		assertEquals(3, sdCheckmark.list().length);
		SettingsData s = reloaded();
		// After the fourth save the stored slot counter reads 1 and a save date has been recorded.
		assertEquals(1, (short) s.mAutoSaveNum);
		assertFalse(s.mAutoSaveDate.equals(""));
	}

	@Test
	public void backupAgentCopiesTheDatabaseOutAndBackIn() throws Exception {
		File dev = deviceDatabase();
		byte[] original = Files.readAllBytes(dev.toPath());
		GoogleCloudFileBackupAgent agent = Robolectric.setupBackupAgent(GoogleCloudFileBackupAgent.class);
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// No old or new state is needed; the agent writes the database as one entity.
		agent.onBackup(null, out, null);
		BackupDataEntity entity = shadowOf(out).getEntities().get(0);
		// The entity holds the whole database file under the key CheckmarkDB.
		assertEquals("CheckmarkDB", entity.key());
		assertArrayEquals(original, entity.data());

		FileOutputStream damaged = new FileOutputStream(dev);
		damaged.write(new byte[] {1, 2, 3});
		damaged.close();
		agent.onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create("Other", "skipped")).addEntity(entity).build(), 66, null);
		// The damaged file is replaced by the backed-up bytes.
		assertTrue(Arrays.equals(original, Files.readAllBytes(dev.toPath())));
	}
}
