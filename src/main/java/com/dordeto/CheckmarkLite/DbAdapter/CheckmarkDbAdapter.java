package com.dordeto.CheckmarkLite.DbAdapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database manager class to handle all database access, including create, update of database tables
 * for checklist, template, checklist category and settings data.
 * 
 */
public class CheckmarkDbAdapter {
	
	/**
	 * Must match the last segment of the file paths in DatabaseManager, which back up and restore
	 * this database by copying the raw file.
	 */
	private static final String DATABASE_NAME = "Checkmark";
	/**
	 * Raising this makes the next open run onUpgrade, where each step is keyed on oldVersion being
	 * below the version that added it.
	 */
	private static final int DATABASE_VERSION = 5;
    public ChecklistDbAdapter mDbaChecklist;
    public TemplateDbAdapter mDbaTemplate;
    public ChecklistCategoryDbAdapter mDbaChecklistCategory;
    public SettingsDbAdapter mDbaSettings;    	

	private CheckmarkDbHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private static final String LOG_TAG = "CheckmarkDbAdapter";

	/**
	 * Database helper class
	 *
	 */
	private class CheckmarkDbHelper extends SQLiteOpenHelper {
		
		/**
		 * The four table adapters exist only once a helper has been built, so open() must run
		 * before any of the public adapter fields are used.
		 */
		CheckmarkDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mDbaChecklist = new ChecklistDbAdapter();
			mDbaTemplate = new TemplateDbAdapter();
			mDbaChecklistCategory = new ChecklistCategoryDbAdapter();			
			mDbaSettings = new SettingsDbAdapter();
		}

		@Override
    	public void onCreate(SQLiteDatabase db) {
	    	// All four tables are created in one transaction. An SQLException is logged and not
	    	// rethrown, and without setTransactionSuccessful the whole create rolls back.
	    	db.beginTransaction();
	    	try {
	    		//create the tables
	    		mDbaChecklist.createTable(db);
	    		mDbaTemplate.createTable(db);
	    		mDbaChecklistCategory.createTable(db);
	    		mDbaSettings.createTable(db);
	    		
	    		db.setTransactionSuccessful();
		    } catch (SQLException ex) {
		        Log.e(LOG_TAG, ex.getMessage(), ex);
		    }
	    	finally {
		    	db.endTransaction();
		    }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			db.beginTransaction();
	    	try {
	    		// The steps are cumulative and run in order, so a version 1 database passes
	    		// through every block. The Settings table may already exist, hence the existence
	    		// check.
	    		if(oldVersion<2){
		    		//add the Settings table
		    		if(!doesTableExist(db, SettingsDbAdapter.TABLE_SETTINGS))
		    			mDbaSettings.createTable(db);		    			    			
		    			
		    		//add Visible column to the Category table
		    		mDbaChecklistCategory.addVisibleColumn(db);
	    		}
	    		
	    		if(oldVersion<3)
	    		{
		    		//add Default column to the Template table
		    		mDbaTemplate.addDefaultColumn(db);
		    		
		    		//add Alarm column to the Checklist table
		    		mDbaChecklist.addAlarmTimeColumn(db);
	    		}
	    		
	    		//added detail column to the Checklist table
	    		if(oldVersion<4)
	    			mDbaChecklist.addDetailColumn(db);
	    		
	    		//insert the category config for the checklists
	    		if(oldVersion<5)
	    			mDbaChecklist.insertCategoryConfig(db);
	    		
	    		//repopulate all the templates data
	    		mDbaTemplate.recreateTemplateData(db);
	    			    		
	    		// Reached only if every step succeeded; any SQLException rolls back all upgrade
	    		// steps together.
	    		db.setTransactionSuccessful();
	    	}
	    	catch (SQLException ex) {
		        Log.e(LOG_TAG, ex.getMessage(), ex);
		    }
	    	finally {
		    	db.endTransaction();
		    }

		}
		
	}

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param context the Context within which to work
	 */
	public CheckmarkDbAdapter(Context context) {
		this.mCtx = context;
	}
    private final Context mCtx;
    
    /**
     * Open the Checkmark database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
	public CheckmarkDbAdapter open() throws SQLException {
    	// Each open builds a new helper and new table adapters, replacing the previous ones.
    	// getWritableDatabase runs onCreate for a missing file or onUpgrade for an older version,
    	// and can throw SQLException.
    	mDbHelper = new CheckmarkDbHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        mDbaChecklist.setmDb(mDb);
        mDbaTemplate.setmDb(mDb);
        mDbaChecklistCategory.setmDb(mDb);
        mDbaSettings.setmDb(mDb);
        return this;
    }

	/**
	 * Close the database
	 */
    public void close() {
        // Requires a prior open(), since mDbHelper is set only there.
        mDbHelper.close();
    }
    
    /**
     * Check whether a table exists
     * 
     * @param db database
     * @param strTable table name
     * @return true if table exists; false, otherwise 
     */
	private Boolean doesTableExist(SQLiteDatabase db, String strTable)
    {
    	// Matches any sqlite_master entry by name, so an index or view with that name also counts
    	// as the table.
    	String strSql = "SELECT name FROM sqlite_master WHERE name=?";
    	Cursor cr = db.rawQuery(strSql, new String[]{String.valueOf(strTable)});
    	boolean bExists = cr!=null && cr.moveToFirst();
    	if(cr!=null)
    		cr.close();
    	return bExists;
    }
    
	/**
	 * Reset the connection to the database
	 */
	public void resetDbConnection(){
	    // Called after a restore replaces the database file, so later queries open the new file.
	    // Reopening runs onUpgrade if the restored backup has an older version.
	    if (mDbHelper != null) { 
	    	mDbHelper.close(); 
	    }
	    open();
	}

}
