/*
 * Checks that the app's launch intent resolves to CheckmarkActivity, and that a full setup of that
 * activity shows a "License Expired" alert. The same launch must leave the static database helper
 * unset and must not inflate the main dashboard layout.
 */
package com.dordeto.CheckmarkLite;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsLicenceExpiredAndBuildsNoDashboard() {
		// The static is cleared first, so the null check below shows that this launch set no
		// helper, whatever an earlier test left in it.
		CheckmarkActivity.mDbHelper = null;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dordeto.CheckmarkLite");
		assertEquals(CheckmarkActivity.class.getName(), launch.getComponent().getClassName());
		CheckmarkActivity activity = Robolectric.buildActivity(CheckmarkActivity.class, launch).setup().get();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License Expired", shadowOf(dlg).getTitle().toString());
		assertNull(CheckmarkActivity.mDbHelper);
		assertNull(activity.findViewById(R.id.app_layout_main));
	}
}
