/*
 * Stores checklists in a SQLite table and maps rows to and from ChecklistData. createTable builds
 * the table and seeds sample and tutorial rows through createChecklist. It then adds the group
 * configuration tutorial through insertCategoryConfig. The two add...Column methods extend an
 * older table in place. Writes store a Detail XML string from writeDetailXmlString next to the
 * Data items XML. Reads go through getChecklistDetailDataFromCursor, which uses Detail when it is
 * non-empty and otherwise rebuilds the object from the separate columns; every row method runs
 * through the shared mDb field, so setmDb or createTable must assign it first.
 */
package com.dordeto.CheckmarkLite.DbAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.util.Calendar;
import java.util.List;

public class ChecklistDbAdapter {
    /**
     * _id is the autoincrement primary key, and every update, delete and fetch below selects rows
     * by comparing it with ChecklistData.mChecklistId.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_ACTIONTYPE = "ActionType";
    public static final String COLUMN_CATEGORY = "Category";
    public static final String COLUMN_FREQUENCY = "Frequency";
    public static final String COLUMN_PRIORITY = "Priority";
    public static final String COLUMN_NOTE = "Note";
    public static final String COLUMN_STARTDATE = "StartDate";
    public static final String COLUMN_ENDDATE = "EndDate";
    public static final String COLUMN_ALARMTIME = "AlarmTime";
    public static final String COLUMN_ACTIVETYPE = "ActiveType";
    /**
     * Only createChecklist writes this column. The removeChecklist methods rewrite only Detail, so
     * after a removal this column keeps its inserted value and the flag is stored only as far as
     * writeDetailXmlString includes it.
     */
    public static final String COLUMN_ISDELETED = "IsDeleted";
    public static final String COLUMN_TOTALITEM = "TotalItem";
    public static final String COLUMN_TOTALCHECKEDITEM = "TotalCheckedItem";
    /**
     * Holds the XML produced by ChecklistData.writeDetailXmlString; an empty value makes
     * getChecklistDetailDataFromCursor fall back to the separate columns.
     */
    public static final String COLUMN_DETAIL = "Detail";
    /**
     * Holds the items XML of nested Child0, Child1 and Child2 elements. Only
     * fetchChecklistWithXmlData reads it back; fetchAllChecklist leaves it out.
     */
    public static final String COLUMN_DATA = "Data";


    public static final String TABLE_CHECKLIST = "Checklist";
    /**
     * AlarmTime and Detail come last, the same place where the two alter statements below append
     * them to an existing table.
     */
    private static final String DATABASE_CREATETABLE_CHECKLIST =
            "create table Checklist(_id integer primary key autoincrement, "
                    + "Title text not null," // Checklist title
                    + "Type integer not null,"
                    + "ActionType integer not null,"
                    + "Category integer not null," // group information
                    + "Frequency integer not null," // recurring frequency
                    + "Priority integer not null," // priority
                    + "Note text not null," // Checklist note that is not part of checklist items
                    + "StartDate text not null," // start date
                    + "EndDate text not null," // due date
                    + "ActiveType integer not null," // active checklist tag
                    + "IsDeleted integer not null," // deleted checklist flag
                    + "TotalItem integer not null,"
                    + "TotalCheckedItem integer not null,"
                    + "Data text not null," // checklist items xml
                    + "AlarmTime text not null,"
                    + "Detail text not null);"; // checklist detail xml

    /**
     * SQLite refuses to add a NOT NULL column without a non-null default, so the '' default is
     * required, and every existing row gets '' in the new column.
     */
    private static final String DATABASE_ALTERTABLE_ADDALARMTIMECOLUMN =
            "alter table Checklist add column AlarmTime text default '' not null;";
    /**
     * Rows extended this way have an empty Detail, so when they are read they take the raw-column
     * branch of getChecklistDetailDataFromCursor.
     */
    private static final String DATABASE_ALTERTABLE_ADDDETAILCOLUMN =
            "alter table Checklist add column Detail text default '' not null;";

    /**
     * Shared by every row method. It stays null until setmDb, createTable or insertCategoryConfig
     * assigns it, and any row method called before that throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    public void setmDb(SQLiteDatabase mDb) {
        this.mDb = mDb;
    }

    /**
     * Alter table for adding alarm time column
     * @param db Database
     */
    public void addAlarmTimeColumn(SQLiteDatabase db) {
        // Works on the db argument rather than mDb, so it runs even on an adapter whose mDb was
        // never set.
        db.execSQL(DATABASE_ALTERTABLE_ADDALARMTIMECOLUMN);
    }

    /**
     * Alter table for adding checklist detail column
     * @param db Database
     */
    public void addDetailColumn(SQLiteDatabase db) {
        // Like addAlarmTimeColumn, it uses db and leaves mDb untouched.
        db.execSQL(DATABASE_ALTERTABLE_ADDDETAILCOLUMN);
    }

    /**
     * Create checklist table
     *
     * @param db Database
     */
    public void createTable(SQLiteDatabase db) {
        // Assigned before any insert because createChecklist writes through mDb, not through db.
        mDb = db;
        db.execSQL(DATABASE_CREATETABLE_CHECKLIST);

        // One object is reused for every sample row below, so any field not assigned before a
        // createChecklist call keeps the value it had for the previous sample; the alarm and
        // action info and the type carry forward unless set again.
        ChecklistData tmpData = new ChecklistData();

        // Sample shopping list checklists
        tmpData.mTitle = "(Sample) Weekly shopping list";
        tmpData.mCategoryId = 4;
        tmpData.mNote = "Sample shopping list";
        tmpData.mActiveType = 2;
        // The shopping sample holds only Type='0' group nodes and no Type='1' items, so both
        // counts are zero.
        tmpData.mTotalItem = 0;
        tmpData.mTotalCheckedItem = 0;
        tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                "<Checklist><Child0 Type='0' Title='Meats' /><Child0 Type='0' Title='Vegetables' /><Child0 Type='0' Title='Diary products' /><Child0 Type='0' Title='Frozen foods' /><Child0 Type='0' Title='Pet foods' /></Checklist>";

        createChecklist(tmpData);

        // Sample todo list checklists
        tmpData.mTitle = "(Sample) Daily to do list";
        tmpData.mCategoryId = 1;
        tmpData.mNote = "Sample to do list";
        tmpData.mActiveType = 2;
        // In the seeded rows TotalItem equals the number of Type='1' nodes in the XML: here 2 + 3
        // + 3 = 8, and the three Type='0' group nodes are not counted.
        tmpData.mTotalItem = 8;
        tmpData.mTotalCheckedItem = 0;
        tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                "<Checklist><Child0 Type='0' Title='Daily chores'><Child1 Type='1' Title='Go to see doctor' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Pick up kids from school' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0>" +
                "<Child0 Type='0' Title='Things to do before leaving for work'><Child1 Type='1' Title='Pickup keys' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Turn off lights' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Get mobile phone' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0>" +
                "<Child0 Type='0' Title='Things to do before leaving for home'><Child1 Type='1' Title='Pickup keys' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Turn off computer' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Get mobile phone' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0></Checklist>";

        createChecklist(tmpData);

        // Packlist sample
        if (AppInfo.instance().IsFullVersion()) {
            tmpData.mTitle = "(Sample) Packlist";
            tmpData.mCategoryId = 3;
            tmpData.mNote = "Sample packlist";
            tmpData.mActiveType = 1;
            // 35 = 5 before-trip items + 5 documents + 4 finance + 2 luggage + 8 clothes + 5
            // toiletries + 6 gadgets. Quantity values do not change the count.
            tmpData.mTotalItem = 35;
            tmpData.mTotalCheckedItem = 0;
            tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                        "<Checklist><Child0 Type='0' Title='Things to do before trip'><Child1 Type='1' Title='Buy airline ticket' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Hotel reservation' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Vehicle reservation' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Set email auto response message' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Set phone answer machine message' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0>" +
                        "<Child0 Type='0' Title='Travel Essentials'><Child1 Type='0' Title='Documents'><Child2 Type='1' Title='Passport' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Driver license' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Tickets' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Emergency contanct info' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Medical insurance card' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1>" +
                        "<Child1 Type='0' Title='Finance'><Child2 Type='1' Title='Cash' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child2 Type='1' Title='Credit cards' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child2 Type='1' Title='ATM cards' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child2 Type='1' Title='Wallet' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1>" +
                        "<Child1 Type='0' Title='Luggage'><Child2 Type='1' Title='Travel luggage' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child2 Type='1' Title='Day bag' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child1></Child0>" +
                        "<Child0 Type='0' Title='Clothes'><Child1 Type='1' Title='Jackets' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Pants' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child1 Type='1' Title='Dress shirts' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child1 Type='1' Title='T-shirts' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child1 Type='1' Title='Underwear' ItemCategory='' Note='' Checked='0' Quantity='4' /><Child1 Type='1' Title='Shoes' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child1 Type='1' Title='Belts' ItemCategory='' Note='' Checked='0' Quantity='2' /><Child1 Type='1' Title='Socks' ItemCategory='' Note='' Checked='0' Quantity='4' /></Child0>" +
                        "<Child0 Type='0' Title='Toiletries'><Child1 Type='1' Title='Shampoo' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Comb' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Toothbrush' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Toothpaste' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Floss' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0>" +
                        "<Child0 Type='0' Title='Gadgets'><Child1 Type='1' Title='Notebook' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Mp3 player' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Mobile phone' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Headphones' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Camera' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Chargers' ItemCategory='' Note='' Checked='0' Quantity='2' /></Child0></Checklist>";

            createChecklist(tmpData);
        }

        // Sample watched list
        tmpData.mTitle = "(Sample) Movies I would like to watch";
        tmpData.mCategoryId = 5;
        tmpData.mNote = "Sample movie list";
        tmpData.mActiveType = 1;
        tmpData.mTotalItem = 4;
        tmpData.mTotalCheckedItem = 0;
        tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                "<Checklist><Child0 Type='0' Title='In Theater'><Child1 Type='1' Title='Avatar' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='Alice in the Wonderland' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0>" +
                "<Child0 Type='0' Title='In Video'><Child1 Type='1' Title='Up in the Air' ItemCategory='' Note='' Checked='0' Quantity='0' /><Child1 Type='1' Title='The Hurt Locker' ItemCategory='' Note='' Checked='0' Quantity='0' /></Child0></Checklist>";

        createChecklist(tmpData);

        // Get current date
        Calendar cToday = Calendar.getInstance();
        int nToYear = cToday.get(Calendar.YEAR);
        int nToMonth = cToday.get(Calendar.MONTH);
        int nToDay = cToday.get(Calendar.DAY_OF_MONTH);

        // Getting started with tutorial checklist
        tmpData.mTitle = "(Tutorial) Getting started with Checkmark";
        tmpData.mCategoryId = 1;
        tmpData.mNote = "Welcome to Checkmark and thank you for using the app, here are a few tips to get you started with Checkmark.";
        // The tutorial rows are the first samples given an end date here. The earlier samples keep
        // whatever mEndDate a new ChecklistData starts with.
        tmpData.mEndDate = DateTimeFormatter.getDateForSave(nToYear, nToMonth, nToDay);
        tmpData.mActiveType = 1;
        // A fresh action info, so the email and browse items added below are the only action items
        // on this row.
        tmpData.mActionInfo = new ChecklistDataActionInfo();
        // Add action info
        ChecklistDataActionItem tmpActItem = new ChecklistDataActionItem();
        tmpActItem.mType = ChecklistDataActionItem.ACTION_EMAIL;
        tmpActItem.mData = "contact@listmaker.example";
        tmpData.mActionInfo.mActionItemList.add(tmpActItem);
        // A new item object is needed. Reusing the first one would put the same object in the list
        // twice, and setting ACTION_BROWSE would also change the email entry.
        tmpActItem = new ChecklistDataActionItem();
        tmpActItem.mType = ChecklistDataActionItem.ACTION_BROWSE;
        tmpActItem.mData = "guide.listmaker.example";
        tmpData.mActionInfo.mActionItemList.add(tmpActItem);
        tmpData.mTotalItem = 3;
        tmpData.mTotalCheckedItem = 0;
        tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                "<Checklist>"
                + "<Child0 Type=\"1\" Title=\"Visit online tutorial guide.listmaker.example\" ItemCategory=\"\" Note=\"The "
                + "online tutorial has the lastest guide to the app. This is a good place for you to reference the product at any time.\" Checked=\"0\" " +
                "Quantity=\"0\" Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"In product help system\" ItemCategory=\"\" Note=\"You can access the help system for a " +
                "given window by clicking the application bar on top of the window(The bar with help icon on the left corner)\" Checked=\"0\" Quantity=\"0\" " +
                "Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Contact us at contact@listmaker.example\" ItemCategory=\"\" Note=\"If you need report a " +
                "bug, ask for advice or request feature, you can send us an email at any time. Some amazing features are actually " +
                "coming from user like you.\" Checked=\"0\" Quantity=\"0\" " +
                "Unit=\"\" DueDate=\"\" />" +
                "</Checklist>";

        createChecklist(tmpData);

        // User's guide tutorial with website action item
        tmpData.mTitle = "(Tutorial) Finish Checkmark user's guide!";
        tmpData.mCategoryId = 1;
        // mType becomes 1 here for the first time in this method. insertCategoryConfig builds its
        // own object, so its row does not inherit this value.
        tmpData.mType = 1;
        tmpData.mNote = "If you are new to Android OS, we highly recommend you go through " +
                "guide.listmaker.example user's guide section. The quick user's guide will " +
                "get you familiar with Checkmark features and common operations in no time. Otherwise, you might " +
                "find the app a bit difficult to use and miss many great features it provides.";
        tmpData.mEndDate = DateTimeFormatter.getDateForSave(nToYear, nToMonth, nToDay);
        tmpData.mActiveType = 2;
        // Replaced rather than reused; otherwise the email and browse items of the previous
        // tutorial would also be stored with this row.
        tmpData.mActionInfo = new ChecklistDataActionInfo();
        // Add action info
        ChecklistDataActionItem tmpActItem_02 = new ChecklistDataActionItem();
        tmpActItem_02.mType = ChecklistDataActionItem.ACTION_BROWSE;
        tmpActItem_02.mData = "guide.listmaker.example";
        tmpData.mActionInfo.mActionItemList.add(tmpActItem_02);
        tmpData.mTotalItem = 0;
        tmpData.mTotalCheckedItem = 0;
        // An empty items XML with zero counts: this tutorial row carries only its note, end date
        // and browse action.
        tmpData.mXmlData = "";

        createChecklist(tmpData);

        // Insert group configuration tutorial checklist
        insertCategoryConfig(db);
    }

    /**
     * Insert category configure sample list
     *
     * @param db SQLite database
     */
    public void insertCategoryConfig(SQLiteDatabase db) {
        // A new object, unlike the one reused in createTable, so every field not set below keeps
        // the ChecklistData defaults, and none of the values carried through the createTable
        // samples reach this row.
        ChecklistData tmpData = new ChecklistData();
        // Get current date
        Calendar cToday = Calendar.getInstance();
        int nToYear = cToday.get(Calendar.YEAR);
        int nToMonth = cToday.get(Calendar.MONTH);
        int nToDay = cToday.get(Calendar.DAY_OF_MONTH);

        // Group configuration tutorial
        tmpData.mTitle = "(Tutorial) Group configuration";
        tmpData.mCategoryId = 1;
        tmpData.mNote = "Quick guide to help you configure group settings as the way you like";
        tmpData.mEndDate = DateTimeFormatter.getDateForSave(nToYear, nToMonth, nToDay);
        tmpData.mActiveType = 1;
        // Six matches the six Type="1" Child0 nodes in the XML below.
        tmpData.mTotalItem = 6;
        tmpData.mTotalCheckedItem = 0;
        // &#10; inside the Rename note is an XML character reference that becomes a line break
        // when the attribute is parsed.
        tmpData.mXmlData = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
                "<Checklist>"
                + "<Child0 Type=\"1\" Title=\"From Options menu, Click 'Settings',  Select 'Group setup' from Settings window\" ItemCategory=\"\" Note=\"\" Checked=\"0\" " +
                "Quantity=\"0\" Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Add a new group\" ItemCategory=\"\" Note=\"Click on 'Add new group' to add a new group. Click save after it's done\" Checked=\"0\" Quantity=\"0\" "
                + "Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Rename a group\" ItemCategory=\"\" Note=\"Long click a group to bring up context menu, select 'Rename group' from menu&#10;Reserved categories 'All', 'Favorites' and 'Trash' cannot be renamed\" Checked=\"0\" Quantity=\"0\" "
                + "Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Set default group for dashboard\" ItemCategory=\"\" Note=\"The default group for dashboard is 'All'. You can set a group as default " +
                "by long click on a group and slect 'Set as default' from context menu\" Checked=\"0\" Quantity=\"0\" "
                + "Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Hide a group\" ItemCategory=\"\" Note=\"Check/Uncheck the checkbox on the left side of the group will hide the group from the user completely." +
                "  This is a way to hide the default group since they cannot be deleted. Reserved categories 'All', 'Favorites' and 'Trash' cannot be hidden\" Checked=\"0\" Quantity=\"0\" "
                + "Unit=\"\" DueDate=\"\" />"
                + "<Child0 Type=\"1\" Title=\"Delete a group\" ItemCategory=\"\" Note=\"Long click a group and select 'Delete group' from context menu. Only user created group can be " +
                "deleted.\" Checked=\"0\" Quantity=\"0\" "
                + "Unit=\"\" DueDate=\"\" />"
                + "</Checklist>";

        // Fills mDb only when it is still null. An adapter that already holds a database inserts
        // there and ignores db.
        if (mDb == null) {
            mDb = db;
        }
        createChecklist(tmpData);
    }

    /**
     * Save checklist into SQLite database
     *
     * @param data Checklist data to save
     * @return Checklist ID
     */
    public long createChecklist(ChecklistData data) {
        // Builds one row covering every column of the table. Type, ActionType, Frequency, Priority
        // and ActiveType are stored as Short; category and the two counts are stored as Integer.
        ContentValues args = new ContentValues();
        args.put(COLUMN_TITLE, data.mTitle);
        args.put(COLUMN_CATEGORY, Integer.valueOf(data.mCategoryId));
        args.put(COLUMN_TYPE, Short.valueOf(data.mType));
        args.put(COLUMN_ACTIONTYPE, Short.valueOf(data.mActionType));
        args.put(COLUMN_FREQUENCY, Short.valueOf(data.mFrequency));
        args.put(COLUMN_PRIORITY, Short.valueOf(data.mPriority));
        args.put(COLUMN_NOTE, data.mNote);
        args.put(COLUMN_STARTDATE, data.mStartDate);
        args.put(COLUMN_ENDDATE, data.mEndDate);
        // Alarm time info is kept in the checklist detail, the column only gets an empty default
        args.put(COLUMN_ALARMTIME, "");
        args.put(COLUMN_ACTIVETYPE, Short.valueOf(data.mActiveType));
        // ContentValues binds a Boolean as 1 or 0, which matches the == 1 test used when IsDeleted
        // is read back.
        args.put(COLUMN_ISDELETED, Boolean.valueOf(data.mIsDeleted));
        args.put(COLUMN_TOTALITEM, Integer.valueOf(data.mTotalItem));
        args.put(COLUMN_TOTALCHECKEDITEM, Integer.valueOf(data.mTotalCheckedItem));
        // Write checklist detail data into xml string
        String strDetail = data.writeDetailXmlString();
        args.put(COLUMN_DETAIL, strDetail);
        args.put(COLUMN_DATA, data.mXmlData);

        // SQLiteDatabase.insert returns the new _id, or -1 when the insert fails, for example when
        // a not null column receives null.
        return mDb.insert(TABLE_CHECKLIST, null, args);
    }

    /**
     * Update checklist with new xml data
     *
     * @param data Checklist data to save
     * @return true if success
     */
    public boolean updateChecklistXmlData(ChecklistData data) {
        // Rewrites only Detail and Data. Columns such as Title or TotalItem keep their inserted
        // values, which the read path ignores while Detail is non-empty.
        ContentValues args = new ContentValues();
        // Write checklist detail data into xml string
        String strDetail = data.writeDetailXmlString();
        args.put(COLUMN_DETAIL, strDetail);
        args.put(COLUMN_DATA, data.mXmlData);

        // Returns true only when a row with this id exists; an unknown id updates zero rows and
        // gives false.
        return mDb.update(TABLE_CHECKLIST, args, COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null) > 0;
    }

    /**
     * Update checklist detail data without xml data
     *
     * @param data Checklist data to save
     * @return True if success
     */
    public boolean updateChecklistDetail(ChecklistData data) {
        // Same as updateChecklistXmlData but leaves Data untouched, for changes that do not alter
        // the items XML.
        ContentValues args = new ContentValues();
        // Write checklist detail data into xml string
        String strDetail = data.writeDetailXmlString();
        args.put(COLUMN_DETAIL, strDetail);

        return mDb.update(TABLE_CHECKLIST, args, COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null) > 0;
    }

    /**
     * Update IsDeleted field for checklist
     *
     * @param data data to save
     * @return true if success
     */
    public boolean removeChecklist(ChecklistData data) {
        // The flag is set on the caller's object before serializing, so that object is marked
        // deleted even when the update then matches no row.
        data.mIsDeleted = true;
        ContentValues args = new ContentValues();
        // Write checklist detail data into xml string
        String strDetail = data.writeDetailXmlString();
        args.put(COLUMN_DETAIL, strDetail);

        return mDb.update(TABLE_CHECKLIST, args, COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null) > 0;
    }

    /**
     * Update IsDeleted field for checklist by checklist id
     *
     * @param lChecklistId Checklist id to remove
     * @return true if success
     */
    public boolean removeChecklist(long lChecklistId) {
        try {
            // Loads the current row first, so the rewritten Detail keeps every other stored field
            // and only mIsDeleted changes. If no row matches, fetchChecklist returns false, the
            // object keeps its defaults, and the update below matches nothing, so this returns
            // false.
            ChecklistData data = new ChecklistData();
            data.mChecklistId = lChecklistId;
            fetchChecklist(data);
            data.mIsDeleted = true;
            ContentValues args = new ContentValues();
            // Write checklist detail data into xml string
            String strDetail = data.writeDetailXmlString();
            args.put(COLUMN_DETAIL, strDetail);

            return mDb.update(TABLE_CHECKLIST, args, COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null) > 0;
        } catch (Exception ex) {
            // Any exception from the query, the XML writing or the update becomes a false result.
            return false;
        }
    }

    /**
     * Delete checklist from database
     *
     * @param data Checklist data to delete
     * @return true if success
     */
    public boolean deleteChecklist(ChecklistData data) {
        // Removes the row for good, unlike removeChecklist, which only marks it deleted inside
        // Detail.
        return mDb.delete(TABLE_CHECKLIST, COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null) > 0;
    }

    /**
     * Delete checklists from database
     *
     * @param lstData Checklist data list to delete
     * @return true if success
     */
    public boolean deleteChecklists(List<ChecklistData> lstData) {
        // A null or empty list counts as success and makes no database call.
        if (lstData == null || lstData.size() == 0) {
            return true;
        }

        String strIdList = "";
        for(ChecklistData data : lstData) {
            // For ids 5 and 9 the loop builds "5,9,"; the trailing comma is cut below, and the
            // delete runs with _id IN (5,9).
            strIdList += String.valueOf(Long.valueOf(data.mChecklistId).toString()) + ",";
        }

        // Remove the last ','
        if (strIdList.length() > 0) {
            strIdList = strIdList.substring(0, strIdList.length() - 1);
        }

        // Returns true when at least one listed row was deleted, even if some ids matched nothing.
        return mDb.delete(TABLE_CHECKLIST, COLUMN_ID + " IN (" + strIdList + ")", null) > 0;
    }

    /**
     * Fetch all checklist without xml data
     * Sort by checklist id in descending order
     *
     * @return Database cursor to fetch checklist
     */
    public Cursor fetchAllChecklist() {
        // Leaves out Data so that no items XML is loaded. Newest rows come first because
        // AUTOINCREMENT ids only grow. The caller owns the returned cursor and must close it.
        return mDb.query(TABLE_CHECKLIST,
                new String[] {COLUMN_ID, COLUMN_TITLE, COLUMN_TYPE, COLUMN_ACTIONTYPE, COLUMN_CATEGORY,
                        COLUMN_FREQUENCY, COLUMN_PRIORITY, COLUMN_NOTE, COLUMN_STARTDATE, COLUMN_ENDDATE,
                        COLUMN_ALARMTIME, COLUMN_ACTIVETYPE, COLUMN_ISDELETED, COLUMN_TOTALITEM,
                        COLUMN_TOTALCHECKEDITEM, COLUMN_DETAIL}, null, null, null, null,
                COLUMN_ID + " DESC");
    }

    /**
     * Fetch all checklist data with detail without xml data
     * Sort by checklist id in descending order
     *
     * @return Database cursor to fetch checklist
     */
    public Cursor fetchAllChecklistWithDetail() {
        // Returns only _id and Detail, so getChecklistDetailDataFromCursor can build full data
        // from this cursor only for rows whose Detail is non-empty, because its fallback reads the
        // other columns.
        return mDb.query(TABLE_CHECKLIST,
                new String[] {COLUMN_ID, COLUMN_DETAIL}, null, null, null, null,
                COLUMN_ID + " DESC");
    }

    /**
     * Get checklist data from a cursor
     *
     * @param cr Cursor with data
     * @param data Checklist data to fill
     */
    public void getChecklistDetailDataFromCursor(Cursor cr, ChecklistData data) {
        // getColumnIndex, used for _id and the fallback columns, gives -1 for a missing column,
        // while getColumnIndexOrThrow, used for Detail, throws IllegalArgumentException.
        data.mChecklistId = cr.getLong(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ID));
        String strDetailData = cr.getString(cr.getColumnIndexOrThrow(ChecklistDbAdapter.COLUMN_DETAIL));
        // If detail is empty, we can deduce detail data from other raw fields
        if (strDetailData.equals("")) {
            data.mTitle = cr.getString(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_TITLE));
            data.mType = cr.getShort(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_TYPE));
            data.mActionType = cr.getShort(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ACTIONTYPE));
            data.mCategoryId = cr.getInt(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_CATEGORY));
            data.mPriority = cr.getShort(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_PRIORITY));
            data.mNote = cr.getString(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_NOTE));
            data.mEndDate = cr.getString(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ENDDATE));
            // The AlarmTime text is parsed together with the end date just read, so mEndDate must
            // be set before this call.
            data.mAlarmInfo.readXmlString(cr.getString(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ALARMTIME)),
                    data.mEndDate);
            data.mActiveType = cr.getShort(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ACTIVETYPE));
            // A stored 1 means deleted; any other value, including 0, means not deleted.
            data.mIsDeleted = cr.getShort(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_ISDELETED)) == 1;
            data.mTotalItem = cr.getInt(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_TOTALITEM));
            data.mTotalCheckedItem = cr.getInt(cr.getColumnIndex(ChecklistDbAdapter.COLUMN_TOTALCHECKEDITEM));
        }else {
            // A non-empty Detail replaces all the column reads, so in this branch only _id comes
            // from a separate column.
            data.readDetailXmlString(strDetailData);
        }
    }

    /**
     * Fetch basic checklist data without xml data
     *
     * @param data Checklist object to fill
     * @return true if success
     * @throws SQLException
     */
    public boolean fetchChecklist(ChecklistData data) throws SQLException {
        // The first argument true requests DISTINCT. Because _id is the primary key, the query
        // yields at most one row.
        Cursor cr = mDb.query(true, TABLE_CHECKLIST,
                new String[] {COLUMN_ID, COLUMN_TITLE, COLUMN_TYPE, COLUMN_ACTIONTYPE, COLUMN_CATEGORY,
                        COLUMN_FREQUENCY, COLUMN_PRIORITY, COLUMN_NOTE, COLUMN_STARTDATE, COLUMN_ENDDATE,
                        COLUMN_ALARMTIME, COLUMN_ACTIVETYPE, COLUMN_ISDELETED, COLUMN_TOTALITEM,
                        COLUMN_TOTALCHECKEDITEM, COLUMN_DETAIL},
                COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null,
                null, null, null, null);
        // The cursor is closed on both paths. A false result means no row has this id, and data is
        // then left as it was.
        if (cr != null && cr.moveToFirst()) {
            getChecklistDetailDataFromCursor(cr, data);
            cr.close();
            return true;
        }else {
            if (cr != null) {
                cr.close();
            }
            return false;
        }
    }

    /**
     * Fetch checklist data with xml data
     *
     * @param data Checklist object to fill
     * @throws SQLException
     */
    public void fetchChecklistWithXmlData(ChecklistData data) throws SQLException {
        // Same query as fetchChecklist plus the Data column, so the filled object also carries its
        // items XML.
        Cursor cr = mDb.query(true, TABLE_CHECKLIST,
                new String[] {COLUMN_ID, COLUMN_TITLE, COLUMN_TYPE, COLUMN_ACTIONTYPE, COLUMN_CATEGORY,
                        COLUMN_FREQUENCY, COLUMN_PRIORITY, COLUMN_NOTE, COLUMN_STARTDATE, COLUMN_ENDDATE,
                        COLUMN_ALARMTIME, COLUMN_ACTIVETYPE, COLUMN_ISDELETED, COLUMN_TOTALITEM,
                        COLUMN_TOTALCHECKEDITEM, COLUMN_DETAIL, COLUMN_DATA},
                COLUMN_ID + "=" + String.valueOf(data.mChecklistId), null,
                null, null, null, null);
        // Unlike fetchChecklist, this method returns nothing; when no row matches, data is left
        // unchanged and no error is raised.
        if (cr != null && cr.moveToFirst()) {
            getChecklistDetailDataFromCursor(cr, data);
            data.mXmlData = cr.getString(cr.getColumnIndexOrThrow(ChecklistDbAdapter.COLUMN_DATA));
        }
        if (cr != null) {
            cr.close();
        }
    }
}
