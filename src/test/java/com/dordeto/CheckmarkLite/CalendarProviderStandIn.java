package com.dordeto.CheckmarkLite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's calendar provider (authority com.android.calendar): records the events
 * inserted and updated, hands out ids 1, 2, ..., and lists the calendars Home (3) and Work (7).
 */
public class CalendarProviderStandIn extends ContentProvider {
	public static final List<ContentValues> inserts = new ArrayList<ContentValues>();
	public static final List<Uri> updates = new ArrayList<Uri>();

	@Override public boolean onCreate() { inserts.clear(); updates.clear(); return true; }
	@Override public Uri insert(Uri uri, ContentValues values) {
		inserts.add(values);
		return ContentUris.withAppendedId(uri, inserts.size());
	}
	@Override public int update(Uri uri, ContentValues values, String sel, String[] args) {
		updates.add(uri);
		return ContentUris.parseId(uri) <= inserts.size() ? 1 : 0;
	}
	@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
		MatrixCursor c = new MatrixCursor(p);
		c.addRow(new Object[] {"3", "Home"});
		c.addRow(new Object[] {"7", "Work"});
		return c;
	}
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public String getType(Uri uri) { return null; }
}
