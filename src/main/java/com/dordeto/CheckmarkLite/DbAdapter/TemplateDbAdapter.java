/*
 * Stores checklist templates in a SQLite table and seeds it with built-in templates. A caller
 * creates the table with createTable, or upgrades an existing one with addDefaultColumn, each on a
 * database passed in. setmDb must be called before the insert-from-checklist, update, delete and
 * fetch methods, because they all use the stored handle. Rows flagged IsDefault=1 are the
 * built-ins: recreateTemplateData deletes exactly those and inserts three fresh ones with fixed
 * ids, while templates saved from a checklist carry the flag 0 and survive a rebuild. Listing
 * queries leave out the XML body, and the fill methods copy a cursor row into a TemplateData.
 */
package com.dordeto.CheckmarkLite.DbAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.TemplateData;

public class TemplateDbAdapter {
	/**
	 * Primary key; fetchAllTemplate sorts on it descending, and every single-row update, delete
	 * and fetch matches on it.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "Title";
	public static final String COLUMN_CATEGORY = "Category";
	public static final String COLUMN_NOTE = "Note";
	/**
	 * Stored as given by the caller; nothing here counts the items in the XML to check it.
	 */
	public static final String COLUMN_TOTALITEM = "TotalItem";
	/**
	 * Holds the whole checklist as an XML string, the largest column, which is why the list query
	 * leaves it out.
	 */
	public static final String COLUMN_DATA = "Data";
	/**
	 * Not part of the table this class creates, so only a cursor from a query that supplies a
	 * column under this name can be read by fillTemplateDataWithDetail.
	 */
	public static final String COLUMN_DETAIL = "Detail";
	/**
	 * 1 marks a built-in template that recreateTemplateData removes and re-inserts, and 0 marks
	 * one saved by the user; fillTemplateData treats NULL as 1.
	 */
	public static final String COLUMN_DEFAULT = "IsDefault";
	
	public static final String TABLE_TEMPLATE = "Template";
	/**
	 * IsDefault is NOT NULL with no default here, so every insert must supply it; both
	 * createTemplate overloads do.
	 */
	private static final String DATABASE_CREATETABLE_TEMPLATE = "create table "+TABLE_TEMPLATE+"("+COLUMN_ID+" integer primary key autoincrement, "+
																COLUMN_TITLE+" text not null,"+
																COLUMN_CATEGORY+" integer not null,"+
																COLUMN_NOTE+" text not null,"+
																COLUMN_TOTALITEM+" integer not null,"+
																COLUMN_DATA+" text not null,"+
																COLUMN_DEFAULT+" integer not null);";
	/**
	 * SQLite only accepts ADD COLUMN ... NOT NULL when a default is given, and the default of 0
	 * turns every row that already exists into a user template, so a later rebuild does not delete
	 * it.
	 */
	private static final String DATABASE_ALTERTABLE_ADDDEFAULTCOLUMN = "alter table "+TABLE_TEMPLATE+" add column "+
																		COLUMN_DEFAULT+" integer default 0 not null;";
	
	/**
	 * Stays null until setmDb is called; the methods that use it would then fail with a
	 * NullPointerException.
	 */
	private SQLiteDatabase mDb;
	
	public void setmDb(SQLiteDatabase aDb){
		mDb = aDb;	
	}

	/**
	 * Works on the database passed in rather than mDb, so it can run before setmDb; the fresh
	 * table is seeded with the built-ins straight away.
	 */
	public void createTable(SQLiteDatabase aDb){
        aDb.execSQL(DATABASE_CREATETABLE_TEMPLATE);
        recreateTemplateData(aDb);
	}

	/**
	 * Running this on a table that already has IsDefault makes SQLite reject the statement, and
	 * execSQL throws an SQLException.
	 */
	public void addDefaultColumn(SQLiteDatabase aDb){
        aDb.execSQL(DATABASE_ALTERTABLE_ADDDEFAULTCOLUMN);
	}

	
    /**
     * Turns a checklist into a user template: _id is left out so AUTOINCREMENT assigns it, and
     * IsDefault is 0 so a rebuild keeps the row. Returns the new row id, or -1 if the insert
     * fails.
     */
    public long createTemplate(ChecklistData aChecklistData) {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(COLUMN_TITLE, aChecklistData.mTitle);
        initialValues.put(COLUMN_CATEGORY, aChecklistData.mCategoryId);
        initialValues.put(COLUMN_NOTE, aChecklistData.mNote);
        initialValues.put(COLUMN_TOTALITEM, aChecklistData.mTotalItem);
        initialValues.put(COLUMN_DATA, aChecklistData.mXmlData);
        initialValues.put(COLUMN_DEFAULT, 0);

        return mDb.insert(TABLE_TEMPLATE, null, initialValues);
    }

    /**
     * Writes the caller's own _id, so an id already in the table makes the insert fail, and insert
     * reports that by returning -1 instead of throwing. recreateTemplateData uses this overload
     * with fixed ids.
     */
    public long createTemplate(SQLiteDatabase aDb, TemplateData aTemplateData) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, aTemplateData.mTemplateId);
        initialValues.put(COLUMN_TITLE, aTemplateData.mTitle);
        initialValues.put(COLUMN_CATEGORY, aTemplateData.mCategoryId);
        initialValues.put(COLUMN_NOTE, aTemplateData.mNote);
        initialValues.put(COLUMN_TOTALITEM, aTemplateData.mTotalItem);
        initialValues.put(COLUMN_DATA, aTemplateData.mXmlData);
        initialValues.put(COLUMN_DEFAULT, aTemplateData.mDefault?1:0);

        return aDb.insert(TABLE_TEMPLATE, null, initialValues);
    }
    
    /**
     * Overwrites every stored field except _id with the object's values, IsDefault included, so an
     * edited built-in stays flagged 1 and is replaced on the next rebuild.
     */
    public boolean updateTemplate(TemplateData aTemplateData){
        ContentValues args = new ContentValues();
        args.put(COLUMN_TITLE, aTemplateData.mTitle);
        args.put(COLUMN_CATEGORY, aTemplateData.mCategoryId);
        args.put(COLUMN_NOTE, aTemplateData.mNote);
        args.put(COLUMN_TOTALITEM, aTemplateData.mTotalItem);
        args.put(COLUMN_DATA, aTemplateData.mXmlData);
        args.put(COLUMN_DEFAULT, aTemplateData.mDefault?1:0);

        // The id is a number joined into the WHERE text, with no bind arguments. The result is
        // true when at least one row matched, and false for an id that does not exist.
        return mDb.update(TABLE_TEMPLATE, args, COLUMN_ID + "=" + aTemplateData.mTemplateId, null) > 0;
    	
    }

    public boolean deleteTemplate(long rowId) {
        // False when no row has that id, for example one already deleted.
        return mDb.delete(TABLE_TEMPLATE, COLUMN_ID + "=" + rowId, null) > 0;
    }

    /**
     * Leaves out Data, so rows from this cursor must be read with fillTemplateData(..., false);
     * passing true makes getColumnIndexOrThrow throw. Newest ids come first: with ids 1, 2, 9999
     * and 10000 the order is 10000, 9999, 2, 1.
     */
    public Cursor fetchAllTemplate() {
        return mDb.query(TABLE_TEMPLATE, new String[] {COLUMN_ID, COLUMN_TITLE, COLUMN_CATEGORY, 
        												COLUMN_NOTE, COLUMN_TOTALITEM, COLUMN_DEFAULT}, 
        							null, null, null, null, COLUMN_ID+" DESC");
    }
    
    /**
     * Fills the given object in place; only mTemplateId must be set on entry. If no row matches,
     * the object keeps whatever values it had.
     */
    public void fetchTemplate(TemplateData aTemplateData) throws SQLException {

        Cursor cr = mDb.query(true, TABLE_TEMPLATE, new String[] {COLUMN_ID,
									                COLUMN_TITLE, COLUMN_CATEGORY, COLUMN_NOTE,
									                COLUMN_TOTALITEM, COLUMN_DATA, COLUMN_DEFAULT}, 
									                COLUMN_ID + "=" + aTemplateData.mTemplateId, null,
									                null, null, null, null);

        if (cr != null) 
        {
           // moveToFirst is false when the id matched nothing, and the fill is then skipped.
           if (cr.moveToFirst())
              fillTemplateData(aTemplateData, cr, true);
           // Closed here in both cases, since the cursor does not escape this method.
           cr.close();
        }
    }

    /**
     * Reads the cursor's current row without moving it. bWithXmlData must be false for cursors
     * that lack the Data column, such as the one from fetchAllTemplate; mXmlData is then left
     * untouched.
     */
    public void fillTemplateData(TemplateData aTemplateData, Cursor cr, boolean bWithXmlData){
        aTemplateData.mTemplateId = cr.getLong(cr.getColumnIndexOrThrow(COLUMN_ID));
        aTemplateData.mTitle = cr.getString(cr.getColumnIndexOrThrow(COLUMN_TITLE));		        	
        aTemplateData.mCategoryId = cr.getInt(cr.getColumnIndexOrThrow(COLUMN_CATEGORY));
        aTemplateData.mNote = cr.getString(cr.getColumnIndexOrThrow(COLUMN_NOTE));
        aTemplateData.mTotalItem = cr.getInt(cr.getColumnIndexOrThrow(COLUMN_TOTALITEM));
        if (bWithXmlData)
        	aTemplateData.mXmlData = cr.getString(cr.getColumnIndexOrThrow(COLUMN_DATA));
        
        int nDefaultColumn = cr.getColumnIndexOrThrow(COLUMN_DEFAULT);
        // NULL counts as a built-in. Otherwise only the value 1 gives true, so 0 or any other
        // number gives false.
        aTemplateData.mDefault = cr.isNull(nDefaultColumn) ? true : (cr.getShort(nDefaultColumn)==1);
        
    	
    }

    /**
     * Reads only the id, the Detail string and optionally Data. The remaining fields are whatever
     * readDetailXmlString sets from the Detail string.
     */
    public void fillTemplateDataWithDetail(TemplateData aTemplateData, Cursor cr, boolean bWithXmlData){
        aTemplateData.mTemplateId = cr.getLong(cr.getColumnIndexOrThrow(COLUMN_ID));
        aTemplateData.readDetailXmlString(cr.getString(cr.getColumnIndexOrThrow(COLUMN_DETAIL)));		        	
        if (bWithXmlData)
        	aTemplateData.mXmlData = cr.getString(cr.getColumnIndexOrThrow(COLUMN_DATA));
    	
    }
    
    /**
     * Rebuilds the built-in templates. A null argument falls back to mDb, so a caller that already
     * called setmDb can pass null, while createTable passes its own database.
     */
    public void recreateTemplateData(SQLiteDatabase aDb) {
    	if (aDb == null)
    		aDb = mDb;
    	
        // Deletes only built-ins, so user templates survive. This runs before the inserts so the
        // fixed ids 1, 2 and 9999 are free again.
        aDb.delete(TABLE_TEMPLATE, COLUMN_DEFAULT + "=1", null);
        
        //Moving Checklist
        TemplateData oDefaultTemplateData = new TemplateData();
        // Fixed ids put each built-in back under the same _id after every rebuild.
        oDefaultTemplateData.mTemplateId = 1;
        oDefaultTemplateData.mTitle = "Moving Checklist";
        oDefaultTemplateData.mCategoryId = 1;
        oDefaultTemplateData.mNote = "";
        // A hand-set count kept next to the XML below; changing the XML means changing this number
        // too.
        oDefaultTemplateData.mTotalItem = 51;
        // Stored as 1 by createTemplate, so the next rebuild deletes this row again.
        oDefaultTemplateData.mDefault = true;
        // Attribute values are quoted with apostrophes, so any apostrophe or ampersand inside text
        // must be written as &apos; or &amp; to keep the XML parseable.
        oDefaultTemplateData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Checklist><Child0 Type='0' Title='Two Months Before Move' Note=''><Child1 Type='1' Title='Set up moving date' ItemCategory='' Note='Weekday will be better since banks and offices are open in case you have a issue' Checked='0' Quantity='0' /><Child1 Type='1' Title='Setup a moving binder' ItemCategory='' Note='Use the binder to track everything - from your estimates, your receipt and an inventary list of the items you are moving' Checked='0' Quantity='0' /><Child1 Type='1' Title='Do some research' ItemCategory='' Note='start investgating moving company options. Request an estimate in writing if needed.' Checked='0' Quantity='0' /><Child1 Type='1' Title='Sort, cleanup and record' ItemCategory='' Note='Work your way through each rrom and decide which to keep or throw away. Start plan a yard sale or contact your local charities for donation' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='One Month Before Move' Note=''><Child1 Type='0' Title='Get the essential moving supplies' Note=''><Child2 Type='1' Title='Markers to label boxes' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Different sizes of moving boxes' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Newspaper, foam or other cushing material' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Packing tape' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Scissors, knife or cutters' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1><Child1 Type='1' Title='Choose movers or make a reservation to rent a truck' ItemCategory='' Note='If you decide to get a mover, get a confirmation from your mover about your moving date, costs and other details' Checked='0' Quantity='0' /><Child1 Type='1' Title='Start packing' ItemCategory='' Note='Start packing the items which you don&apos;t use often' Checked='0' Quantity='0' /><Child1 Type='1' Title='Find help for your move' ItemCategory='' Note='If moving yourself, ask your friends, family, neighbors and co-workers in advance to see if anyone can help' Checked='0' Quantity='0' /><Child1 Type='0' Title='Arrange for utility transfers' Note='It&apos;s a good idea to schedule utilities turn on date at least one day prior to the move date and turn off date to be at least one day after the move'><Child2 Type='1' Title='Cable/Satellite' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Local/Long distance phone service, Cell phone service, Internet/Broadband' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Electricity,Gas/Water service' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Recycling pick-up, sewer and trash pick-up' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1><Child1 Type='1' Title='File change of address with the USPS' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='0' Title='Notify important parties of your change of address' Note=''><Child2 Type='1' Title='Financial institutions' ItemCategory='' Note='auto loans, checking/saving accounts, credit card, home equity, mortgage, investment accounts' Checked='0' Quantity='0' /><Child2 Type='1' Title='Phone providers' ItemCategory='' Note='Local/Long distance/Cell phone' Checked='0' Quantity='0' /><Child2 Type='1' Title='Doctor, dentist or other specialists' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Insurance providers' ItemCategory='' Note='auto, home, health, life, etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='Magazine subscriptions' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='DMV, USPS, IRS(Form 8822)' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Professional organizations/Alumni associations' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Health club, water delivery service and other subscribed services' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Your old and new employer' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0><Child0 Type='0' Title='Two Weeks Before Move' Note=''><Child1 Type='1' Title='Arrange to be off work on moving day if moving day is weekday' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Open bank accounts and other memberships near your new address' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='0' Title='Return Items' Note=''><Child2 Type='1' Title='Cable/Satellite receiver boxes/Dishes' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Cable/DSL modems' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='DVD/video rentals' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Library materials' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1><Child1 Type='0' Title='Retrieve items' Note=''><Child2 Type='1' Title='Clothing at dry cleaning/tailors' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Other items at repair shop' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Books, Videos and tools lent to friends or neighbors' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0><Child0 Type='0' Title='One Week Before Move' Note=''><Child1 Type='1' Title='Double check with movers about start time, home addresses, etc' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Make arrangements for child or pet during moving day' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Refill prescriptions if needed' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='A Few Days Before Move' Note=''><Child1 Type='1' Title='Make sure cell phone or walkie talkie is fully charged prior moving day' ItemCategory='' Note='Charge any other electronic device if needed' Checked='0' Quantity='0' /><Child1 Type='1' Title='Pack a light suitcase' ItemCategory='' Note='pack some clothes, toothbrush and toothpaste, prescriptions, etc.' Checked='0' Quantity='0' /><Child1 Type='1' Title='Defrost the freezer' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Plan payment for movers' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Moving Day' Note=''><Child1 Type='1' Title='Start early and prepare' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Throw all perishable food and take all garbage out of house' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Make sure everyone have ways to  communicate each other' ItemCategory='' Note='Cell phone or walkie talkie' Checked='0' Quantity='0' /><Child1 Type='1' Title='Clean up the room, vacuum carpet, swipe dirty area, etc.' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='0' Title='Perform final checks before leaving' Note=''><Child2 Type='1' Title='Turn off heat, air conditioning or fans' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Shut off water or hoses' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Turn off all light switches' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Turn in any keys or openers for current home' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Clear anything left in refrigerator, freezer, stove, drawers, closets, bathroom, etc.' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0></Checklist>";
        // createTemplate copies the fields into ContentValues at call time, so the same object can
        // be refilled for the next template.
        createTemplate(aDb, oDefaultTemplateData);
        
        //Bucket list
        oDefaultTemplateData.mTemplateId = 2;
        // Every field is assigned again before the next insert, so nothing from the previous
        // template carries over into this row.
        oDefaultTemplateData.mTitle = "The Bucket List";
        oDefaultTemplateData.mCategoryId = 1;
        oDefaultTemplateData.mNote = "Things I want to accomplish in my life";
        oDefaultTemplateData.mTotalItem = 55;
        oDefaultTemplateData.mDefault = true;
        // Unlike the other two templates, its Child0 groups have no Note attribute.
        oDefaultTemplateData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Checklist><Child0 Type='0' Title='Cities I want to visit'><Child1 Type='1' Title='New York' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Paris' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Sydney' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Hongkong' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='London' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Berlin' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Beijing' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Moscow' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Countries I want to visit'><Child1 Type='1' Title='America' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Canada' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='China' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='England' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Germany' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Brazil' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='France' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Sceneries I want to see'><Child1 Type='0' Title='Sceneries of nature'><Child2 Type='1' Title='Grand canyon' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Yellowstone' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Rocky mountain' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1><Child1 Type='0' Title='Wonders of the world'><Child2 Type='1' Title='The Great Wall' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Pyramid' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Taj Mahal' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Suez Canal' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='And more...' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0><Child0 Type='0' Title='Skills I want to learn'><Child1 Type='1' Title='Learn at least one musical instrument' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn to paint' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn at least one foreign language' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn at least one sport' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn at least one social dance' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn to juggle' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Learn to bartend' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Craziest things I want to do'><Child1 Type='1' Title='Skydive' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Swim with a dolphin' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Fall deeply in love like a fool' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Shower in a waterfall' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Spend a night in cemetery by myself' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Sleep under the stars' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Sing a song in front of huge audience' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Go wild in Rio during Carnival' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Feats I wish to accomplish'><Child1 Type='1' Title='Climb mount everest' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Run a marathon' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Ski a double-black diamond run' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Ride the Trans-Siberian Express train across Asia' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Scuba dive off Australia&apos;s Great Barrier Reef' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0><Child0 Type='0' Title='Simple things I like to try'><Child1 Type='1' Title='Be a teacher or mentor to somebody' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Find a job I really like' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Forgive somebody who hurt me in the past' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Grow a garden' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Raise a pet' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='And more......' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0></Checklist>";
        // Inserted with id 2, since the id was changed just above this title.
        createTemplate(aDb, oDefaultTemplateData);

        //Earthquake Preparedness Checklist
        oDefaultTemplateData.mTemplateId = 9999;
        // The id set just above is 9999 rather than 3. Under AUTOINCREMENT, rows later created
        // without an id are numbered above the largest id ever used, so they get ids above 9999.
        oDefaultTemplateData.mTitle = "Earthquake Preparedness Checklist";
        oDefaultTemplateData.mCategoryId = 6;
        oDefaultTemplateData.mNote = "";
        oDefaultTemplateData.mTotalItem = 31;
        oDefaultTemplateData.mDefault = true;
        // Group titles such as Food & Drinks write the ampersand as &amp;, following the escaping
        // rule noted above the first template.
        oDefaultTemplateData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Checklist><Child0 Type='0' Title='Essentials'><Child1 Type='0' Title='Food &amp; Drinks'><Child2 Type='1' Title='Bottled water, energey drink or juice' ItemCategory='' Note='Depends on your family size, 3 gallons or more per person' Checked='0' Quantity='0' /><Child2 Type='1' Title='Nonperishable food' ItemCategory='' Note='Canned meats, canned vegetables, energy bars, biscuits, snacks and infant formula, etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='Nonelectric can opener' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1><Child1 Type='0' Title='Emergency Kits'><Child2 Type='1' Title='Cell phone/Walkie talkie' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Fire extinguisher' ItemCategory='' Note='small, light model, all round ABC-mType' Checked='0' Quantity='0' /><Child2 Type='1' Title='Basic first-aid kit' ItemCategory='' Note='Medicines (Painkiller, anti-inflammatory, allergy, prescription drugs, etc.),  adhesive bandages, antibiotic ointment, sterile gauze pads' Checked='0' Quantity='0' /><Child2 Type='1' Title='Flashlight' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Waterproof matches and candle' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Battery-operated radio' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Extra batteries' ItemCategory='' Note='For flashlight, radio and other battery charged devices' Checked='0' Quantity='0' /><Child2 Type='1' Title='Garbage bags' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Tissues and hygiene products' ItemCategory='' Note='Toilet paper, paper towels, diapers, antibacterial liquid soap, etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='Multi purpose tool set' ItemCategory='' Note='Pipe wrench or crescent/adjustable wrench for turning off gas and water valves' Checked='0' Quantity='0' /><Child2 Type='1' Title='Whistle' ItemCategory='' Note='Signaling rescue workers' Checked='0' Quantity='0' /></Child1><Child1 Type='0' Title='Emergency Wears'><Child2 Type='1' Title='Hard hat/Dust masks' ItemCategory='' Note='Protect yourself from dusty envionment after quake' Checked='0' Quantity='0' /><Child2 Type='1' Title='Waterproof/durable clothes' ItemCategory='' Note='Jacket, long pants and long sleeve shirt to keep yourself warm in extreme weather conditions after quake' Checked='0' Quantity='0' /><Child2 Type='1' Title='Gloves' ItemCategory='' Note='Protect yourself from broken glass and sharp edged debris' Checked='0' Quantity='0' /><Child2 Type='1' Title='Sturdy shoes' ItemCategory='' Note='Protect you from foot injury while walking in debris' Checked='0' Quantity='0' /><Child2 Type='1' Title='Eyeglasses/Contact lens' ItemCategory='' Note='Prepare pair of backup glasses or contact lens supplies' Checked='0' Quantity='0' /><Child2 Type='1' Title='Sleeping bag or warm blanket' ItemCategory='' Note='For each family member' Checked='0' Quantity='0' /></Child1><Child1 Type='0' Title='Documents &amp; Papers'><Child2 Type='1' Title='Building map' ItemCategory='' Note='Get yourself familiar with all the emergency exits in the building you resides in' Checked='0' Quantity='0' /><Child2 Type='1' Title='Map of the area' ItemCategory='' Note='Locate the nearest shelter in your area' Checked='0' Quantity='0' /><Child2 Type='1' Title='Identification' ItemCategory='' Note='Driver license, birth certificate, passport and ssn, etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='List of important phone numbers' ItemCategory='' Note='Fire department, police department, Red Cross, Electric/gas/water companies, Family members/friends/neighbors, etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='Copies of important documents' ItemCategory='' Note='Insurance policies, medical insurance cards, financial records, cerdit and identification cards,  etc.' Checked='0' Quantity='0' /><Child2 Type='1' Title='Prepare a household inventory list' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Cash/Money' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0><Child0 Type='0' Title='Extras'><Child1 Type='1' Title='Books &amp; magazines to read' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Board games &amp; cards to play' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Comfort items &amp; toys' ItemCategory='' Note='Prepare comfort items such as fuzzy toys for kids and minors' Checked='0' Quantity='0' /><Child1 Type='1' Title='Pet needs' ItemCategory='' Note='Identify a shelter area for your pet, pet suppliers, pet ID and veterinarian records, pet carrier and a leash' Checked='0' Quantity='0' /></Child0></Checklist>";
        // Like the other two inserts, this one returns -1 rather than throwing if the id is
        // already held by a user template.
        createTemplate(aDb, oDefaultTemplateData);        
		
    }

}
