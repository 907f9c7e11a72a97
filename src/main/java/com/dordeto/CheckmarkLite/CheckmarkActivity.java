/*
 * Starts the app's dashboard: after a license check it opens one shared database adapter, loads
 * settings and categories, and builds the checklist view through ChecklistViewGroupBuilder. It may
 * then show a one-second splash, startup help and release notes. Menu, context-menu, search and
 * activity-result events are all forwarded to the builder's menu handler, so they rely on onCreate
 * having got past initializeViews. Each successful start also rotates an automatic database backup
 * and records its slot and date in the settings.
 */
package com.dordeto.CheckmarkLite;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dordeto.CheckmarkLite.Builder.BaseViewBuilder;
import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.DbAdapter.DatabaseManager;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.CheckmarkContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.ReleaseNotesDlg;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.Calendar;

public class CheckmarkActivity extends BaseActivity {

	// Splash Screen
	public static final String CHECKMARK_SHOWSPLASH = "com.dordeto.Checkmark.CheckmarkActivity.ShowSplash";

	// Ids for Activity Params Stored
	public static final String CHECKMARK_CHECKLISTID  = "ID";
	public static final String CHECKMARK_FROMNOTIFICATION  = "FromNotification";

	/**
	 * Delay after which splashHandler hides the splash image and reveals the main layout.
	 */
	private static final long SPLASHTIME = 1000; // 1 second
	private static final int STOPSPLASH = 0;

	/**
	 * Static, so it spans every instance in the process: the first onCreate that shows the splash
	 * clears it, and later re-creations in the same process skip the splash.
	 */
	private static boolean mShowSplashScreen = true;
	private ImageView mSplashScreen;

	/**
	 * Static, and opened once per process by the first onCreate that gets past the license check;
	 * later instances reuse the already open adapter.
	 */
	public static CheckmarkDbAdapter mDbHelper;

	private BaseViewBuilder mViewBuilder;
	
	/**
	 * Optional checklist from the launching intent; it is handed to the view builder and, when the
	 * launch came from a notification, also serves as the notification id to cancel.
	 */
	private Long mChecklistId = null;
	private Boolean mFromNotification = false;

	// Message Handler 
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				mSplashScreen.setVisibility(View.GONE);
				findViewById(R.id.app_layout_main).setVisibility(View.VISIBLE);
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check License Verification
		if (!AppInfo.instance().checkLicense(this))
		{
			// A failed license check leaves the activity with no database, builder or views set
			// up.
			return;			
		}

		// Open Database
		if (mDbHelper == null)
		{
			mDbHelper = new CheckmarkDbAdapter(this);
			mDbHelper.open();				
		}

		boolean bShowSplashScreen = true;
		{
			// Each extra is read only when present; missing ones keep the defaults of no
			// checklist, not from a notification, and splash allowed.
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				mChecklistId = bundle != null && bundle.containsKey(CHECKMARK_CHECKLISTID)? bundle.getLong(CHECKMARK_CHECKLISTID) : null;
				mFromNotification = bundle != null && bundle.containsKey(CHECKMARK_FROMNOTIFICATION)? bundle.getBoolean(CHECKMARK_FROMNOTIFICATION) : false;
				bShowSplashScreen = bundle != null && bundle.containsKey(CHECKMARK_SHOWSPLASH)? bundle.getBoolean(CHECKMARK_SHOWSPLASH) : true;
			}

		}		

		// Any exception while loading settings, categories or views shows one error message and
		// returns before the splash, title, help and release notes are set up.
		try 
		{			
			// Read in User Settings
			SettingsDataManager.getInstance().getDataFromDatabase();
			
			// Read in Categories
			ChecklistCategoryDataManager.getInstance().getDataFromDatabase(mDbHelper);

			mViewBuilder = new ChecklistViewGroupBuilder(this, mDbHelper, mChecklistId);        
	        mViewBuilder.initializeViews();
	        // A search that starts the dashboard runs once the builder is built.
	        handleIntent(getIntent());

	        // Cancel notification if fired from notification
			if(mChecklistId != null && mFromNotification)
			{			
			    NotificationManager manger = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
			    // The id is the checklist id narrowed to int, so this cancels only a notification
			    // posted under that same id.
			    manger.cancel(mChecklistId.intValue()); 
			}
			
			// Backup Database
			autoSaveDatabase();
		}
	    catch (NullPointerException npe)
	    {
	    	MessageBox.showMessageBox(this, "Error", "There is a problem in loading the database. Try restart the app or restore database from earlier backup.");			
	    	return;
	    }
	    catch (Throwable e) 
		{
	    	MessageBox.showMessageBox(this, "Error", "There is a problem in loading the database. Try restart the app or restore database from earlier backup.");			
	    	return;
		}		

		mSplashScreen = ((ImageView) findViewById(R.id.app_splashscreen));		
		// The splash needs all four conditions: full version, the intent not turning it off, first
		// showing in this process, and the user setting. Otherwise the image is hidden at once.
		if(AppInfo.instance().IsFullVersion() && bShowSplashScreen && mShowSplashScreen && SettingsDataManager.getInstance().mSettingsData.mShowSplashScreen)
		{				
			View vw = findViewById(R.id.app_layout_main);
			vw.setVisibility(View.GONE);

			mShowSplashScreen = false;	

			//	Splash Screen for 1 Second
			Message msg = new Message();
			msg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
		else
		{						
			mSplashScreen.setVisibility(View.GONE);
		}

		setHelpOnClickHandler(false);
		setAppTitle(R.string.app_title_dashboard);

		// The dashboard's title bar is hidden, so its help shows at start while that setting is on.
		if (SettingsDataManager.getInstance().mSettingsData.mShowHelpAtStartup)
		{
			createHelpDlg().show();
		}
		
		// Release notes show once per newer version code: storing VERSION_CODE and saving it makes
		// this check false on later starts until the code rises again.
		if(AppInfo.VERSION_CODE > SettingsDataManager.getInstance().mSettingsData.mReleaseVersion)
		{
			ReleaseNotesDlg dlgReleaseNotes = new ReleaseNotesDlg(this);
			dlgReleaseNotes.show();
			
			SettingsDataManager.getInstance().mSettingsData.mReleaseVersion = AppInfo.VERSION_CODE;
			SettingsDataManager.getInstance().saveDataToDatabase();
		}
	}    

	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent calls see the newest launch, such as a
		// repeated search.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String strQuery = intent.getStringExtra(SearchManager.QUERY);
			mViewBuilder.getMenuHandler().performSearch(strQuery);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The handler's result is ignored; the menu is always shown.
		if( mViewBuilder.getMenuHandler().onCreateOptionsMenu(menu) )
		{

		}		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mViewBuilder.getMenuHandler().onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if( mViewBuilder.getMenuHandler().onMenuItemSelected(item) )
		{
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		mViewBuilder.getMenuHandler().onCreateContextMenu(menu, v);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if( mViewBuilder.getMenuHandler().onContextItemSelected(item) )
		{
			return true;
		}

		return super.onContextItemSelected(item);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mViewBuilder.getMenuHandler().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected BaseContextHelpDlg createHelpDlg()
	{
		return new CheckmarkContextHelpDlg(this);
	}
	
	/**
	 * Backups rotate through three slots. The stored counter cycles 0, 1, 2, and the slot passed
	 * is the counter plus one. For example, a stored 2 wraps to 0 and writes slot 1, and a stored
	 * 0 becomes 1 and writes slot 2.
	 */
	private void autoSaveDatabase() {	
		short nAutoSaveNum = SettingsDataManager.getInstance().mSettingsData.mAutoSaveNum;
		if(nAutoSaveNum == 2){
			nAutoSaveNum = 0;
		}
		else {
			nAutoSaveNum ++;
		}

		DatabaseManager dbMgr = new DatabaseManager(this);
		// The counter and date are saved only when the backup succeeds, so a failed backup targets
		// the same slot on the next start.
		if(dbMgr.autoSaveDatabase((short)(nAutoSaveNum + 1))){
			SettingsDataManager.getInstance().mSettingsData.mAutoSaveNum = nAutoSaveNum;

			Calendar calToday = Calendar.getInstance();	    	
			SettingsDataManager.getInstance().mSettingsData.mAutoSaveDate = DateTimeFormatter.getDateForSave(calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH),calToday.get(Calendar.DATE));

			SettingsDataManager.getInstance().saveDataToDatabase();
		}		
	}
}
