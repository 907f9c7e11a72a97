/*
 * Shares checklist data with other apps as a content provider. The URI matcher is filled once at
 * class load under either the full or the lite authority, depending on AppInfo, so only one
 * authority is recognised per process. onCreate opens the database adapter that query and delete
 * then use; query returns every checklist with its detail for the Items URI, delete removes one
 * checklist for Items/<id>, and insert and update change nothing.
 */
package com.dordeto.CheckmarkLite.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;

public class CheckmarkContentProvider extends ContentProvider {
	
	public static final String AUTHORITY_LITE = "com.dordeto.providers.CheckmarkLiteContentProvider";
	public static final String AUTHORITY_FULL = "com.dordeto.providers.CheckmarkContentProvider";

	private static final int ITEMS = 1;
	private static final int ITEM_ID = 2;

	/**
	 * Unregistered URIs match as NO_MATCH, which falls to the default path of every switch below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private CheckmarkDbAdapter mDbHelper;
    
	static {
		if (AppInfo.instance().IsFullVersion()) {
			uriMatcher.addURI(AUTHORITY_FULL, "Items", ITEMS);
			uriMatcher.addURI(AUTHORITY_FULL, "Items/#", ITEM_ID);
		} else {
			uriMatcher.addURI(AUTHORITY_LITE, "Items", ITEMS);
			uriMatcher.addURI(AUTHORITY_LITE, "Items/#", ITEM_ID);
		}
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new CheckmarkDbAdapter(getContext());
        mDbHelper.open();		
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case ITEMS:
				return "vnd.android.cursor.dir/vnd.dordeto.checkmark.items";

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;

		// Projection, selection and sort order are ignored; any URI but Items leaves c null, and
		// null is returned.
		switch (uriMatcher.match(uri)) {
			case ITEMS:
				c = mDbHelper.mDbaChecklist.fetchAllChecklistWithDetail();
				break;
		}

		if (null != c) {
			// tell the cursor what uri to watch, so it knows when its source
			// data changes
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
			case ITEM_ID:
				// For a URI ending in Items/42 the path segments are Items and 42, so index 1 is
				// the id 42.
				String strId = uri.getPathSegments().get(1);
				int nCount = mDbHelper.mDbaChecklist.removeChecklist(Long.parseLong(strId)) ? 1 : 0;
				// Observers of this URI are told it changed, even when nothing was removed.
				getContext().getContentResolver().notifyChange(uri, null);
				return nCount;
		}
		
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
}
