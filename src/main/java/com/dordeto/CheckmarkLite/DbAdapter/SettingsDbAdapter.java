package com.dordeto.CheckmarkLite.DbAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Settings are stored as rows with fixed ids: row 1 holds the settings data and row 2 the release
 * version.
 */
public class SettingsDbAdapter {
	
	/**
	 * The Settings table
	 */
	public static final String TABLE_SETTINGS = "Settings"; 		//table name
	public static final String COLUMN_ID = "_id"; 			
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_DATA = "Data";
	
	
	private SQLiteDatabase mDb;
	
	/**
	 * Table Creation SQL statements
	 */
	private static final String DATABASE_CREATETABLE_SETTINGS = "create table "
		+ TABLE_SETTINGS
		+ "(" + COLUMN_ID + " integer primary key autoincrement, "
		+ COLUMN_NAME + " text not null, "
		+ COLUMN_DATA + " text not null);";	
	
	/**
	 * Must be set before updateSettingData or fetchSettingsData. createTable takes its own db
	 * because it runs from the open helper before this is set.
	 */
	public void setmDb(SQLiteDatabase mDb) {
		this.mDb = mDb;
	}
	
    /**
     * Create the Settings table
     * 
     * @param db the database
     */
    public void createTable(SQLiteDatabase db)
    {
    	//create table Settings
    	db.execSQL(DATABASE_CREATETABLE_SETTINGS);

    	//create rows for default entries
    	createDefaultSetting(db, 1, "SettingsData", "");
    	// Data is "not null", so the empty string is used for row 1's initial value.
    	createDefaultSetting(db, 2, "Release version", "3");
    }
    
    /**
     * Create a default row in the Settings table
     * 
     * @param db the database
     * @param nId id of the row to create
     * @param strName name of the row to create
     * @param strData  data of the row to create
     * @return rowId or -1 if failed
     */
	public long createDefaultSetting(SQLiteDatabase db, int nId, String strName, String strData) {
        ContentValues args = new ContentValues();
        // The id is given explicitly, so inserting an existing id fails and insert returns -1.
        args.put(COLUMN_ID, nId);
        args.put(COLUMN_NAME, strName);
        args.put(COLUMN_DATA, strData);

        return db.insert(TABLE_SETTINGS, null, args);
    }

    /**
     * Update the data for the setting data
     *
     * @param rowId id of the setting data to update
     * @param strData data for the update
     * @return true if successfully updated, false otherwise
     */
    public boolean updateSettingData(long rowId, String strData) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_DATA, strData);

        // rowId is concatenated as a number into the where clause. Returns true only if at least
        // one row matched.
        return mDb.update(TABLE_SETTINGS, args, COLUMN_ID + "=" + rowId, null) > 0;
    }
        
    /**
     * Return the settings data
     * 
     * @return Cursor to retrieve the settings data
     */
    public Cursor fetchSettingsData() {

        // Returns only row 1, and the caller owns the cursor.
        return mDb.query(TABLE_SETTINGS, new String[] {COLUMN_ID, COLUMN_NAME, COLUMN_DATA},  
        		COLUMN_ID + "=1", null, null, null, null);

    }

}
