package com.dordeto.CheckmarkLite;

import android.app.Application;

import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests behind the licence check: opens CheckmarkActivity.mDbHelper on a new database
 * and loads the settings and categories, as CheckmarkActivity.onCreate does after the check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	protected Application app;
	protected CheckmarkDbAdapter db;

	@Before
	public void openBehindLicenceCheck() {
		app = RuntimeEnvironment.getApplication();
		db = new CheckmarkDbAdapter(app);
		db.open();
		CheckmarkActivity.mDbHelper = db;
		SettingsDataManager.getInstance().mSettingsData = new SettingsData();
		SettingsDataManager.getInstance().getDataFromDatabase();
		ChecklistCategoryDataManager.getInstance().getDataFromDatabase(db);
	}

	@After
	public void closeDatabase() {
		db.close();
		CheckmarkActivity.mDbHelper = null;
	}
}
