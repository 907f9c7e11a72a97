/*
 * Owns the ChecklistCategory table: its schema, seven default categories with fixed ids, a
 * statement adding the Visible column, and insert, update, delete and query helpers. createTable,
 * addVisibleColumn and createDefaultChecklistCategory use the database passed in, while the other
 * methods use the one stored by setmDb, which must be called first.
 */
package com.dordeto.CheckmarkLite.DbAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChecklistCategoryDbAdapter 
{
	//checklist category db schema
    public static final String TABLE_CHECKLISTCATEGORY = "ChecklistCategory";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_VISIBLE = "Visible";
    
    private SQLiteDatabase mDb;

    public void setmDb(SQLiteDatabase db)
    {
    	mDb = db;
    }
    
	//checklist category table: ChecklistCategory
    private static final String DATABASE_CREATETABLE_CHECKLISTCATEGORY =
    		"create table " + TABLE_CHECKLISTCATEGORY + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_NAME + " text not null, " +
            COLUMN_VISIBLE + " integer null" +
            ");";
    
    /**
     * SQLite rejects this on a table that already has Visible, so it only suits tables created
     * without it; their existing rows get a null Visible.
     */
    private static final String DATABASE_ALTERTABLE_ADDVISIBLECOLUMN =
    		"alter table " + TABLE_CHECKLISTCATEGORY + " add column " + COLUMN_VISIBLE + " integer null" + ";";
    
    
    //create tables
    public void createTable(SQLiteDatabase db)
    {
    	db.execSQL(DATABASE_CREATETABLE_CHECKLISTCATEGORY);
        
    	//create default checklist categories
        createDefaultChecklistCategory(db, 1, "Personal");
        createDefaultChecklistCategory(db, 2, "Business");
        createDefaultChecklistCategory(db, 3, "Travel");
        createDefaultChecklistCategory(db, 4, "Shopping");
        createDefaultChecklistCategory(db, 5, "Entertainment");
        createDefaultChecklistCategory(db, 6, "Emergency");
        // With AUTOINCREMENT, later rows are numbered above the largest id used, so the first user
        // category gets 100.
        createDefaultChecklistCategory(db, 99, "Other");
    }
    
    //add Visible column to category table
    public void addVisibleColumn(SQLiteDatabase db)
    {
    	db.execSQL(DATABASE_ALTERTABLE_ADDVISIBLECOLUMN);
    }
    
    /**
     * Sets the id explicitly and marks the row visible; insert returns the new row id, or -1 on
     * failure.
     */
    public long createDefaultChecklistCategory(SQLiteDatabase db, int nId, String strName)
    {
    	ContentValues args = new ContentValues();
    	args.put(COLUMN_ID, nId);
    	args.put(COLUMN_NAME, strName);
    	args.put(COLUMN_VISIBLE, 1);

        return db.insert(TABLE_CHECKLISTCATEGORY, null, args);
    }
    
    /**
     * Leaves the id to AUTOINCREMENT and makes new categories visible by default.
     */
    public long createChecklistCategory(String strName)
    {
        ContentValues args = new ContentValues();
        args.put(COLUMN_NAME, strName);
        args.put(COLUMN_VISIBLE, 1);

        return mDb.insert(TABLE_CHECKLISTCATEGORY, null, args);
    }
    
	public boolean updateChecklistCategory(long rowId, String strName)
    {
        ContentValues args = new ContentValues();
        args.put(COLUMN_NAME, strName);
        
        // True only if a row with that id matched.
        return mDb.update(TABLE_CHECKLISTCATEGORY, args, COLUMN_ID + "=" + rowId, null) > 0;
    }
	
	public boolean updateChecklistCategoryVisible(long rowId, boolean bVisible)
    {
        ContentValues args = new ContentValues();
        // Stored as 1 or 0, as SQLite has no boolean column type.
        args.put(COLUMN_VISIBLE, bVisible?1:0);
        
        return mDb.update(TABLE_CHECKLISTCATEGORY, args, COLUMN_ID + "=" + rowId, null) > 0;
    }
    
    public boolean deleteChecklistCategory(long rowId)
    {
        return mDb.delete(TABLE_CHECKLISTCATEGORY, COLUMN_ID + "=" + rowId, null) > 0;
    }
    
    public Cursor fetchAllChecklistCategories()
    {
        // Ascending id lists the six defaults, then Other at 99, then user categories from 100 up.
        return mDb.query(TABLE_CHECKLISTCATEGORY, new String[] {COLUMN_ID, COLUMN_NAME, COLUMN_VISIBLE}, 
                null, null, null, null, COLUMN_ID + " ASC");
    }
}
