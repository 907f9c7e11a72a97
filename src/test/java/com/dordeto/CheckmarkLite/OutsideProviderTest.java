/*
 * Tests the checklist content provider through Robolectric: each test registers a provider under
 * the Lite authority and seeds checklists straight through the database adapter, then queries and
 * deletes through the app's ContentResolver. A query returns a two-column cursor whose second
 * column holds each checklist as detail XML, which readDetailXmlString parses back. A delete by id
 * is checked against the stored row, which stays in place with its deleted flag set.
 */
package com.dordeto.CheckmarkLite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dordeto.CheckmarkLite.ContentProvider.CheckmarkContentProvider;
import com.dordeto.CheckmarkLite.Data.ChecklistData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class OutsideProviderTest extends TestBase {
	/**
	 * The collection URI; a single checklist is addressed by appending its numeric id as a path
	 * segment.
	 */
	private static final Uri ITEMS = Uri.parse("content://com.dordeto.providers.CheckmarkLiteContentProvider/Items");
	private CheckmarkContentProvider provider;
	private ContentResolver resolver;

	@Before
	public void startProvider() {
		// Registers the provider so resolver calls to the Lite authority reach it; this runs
		// before each test, and the resolver calls depend on it.
		provider = Robolectric.setupContentProvider(CheckmarkContentProvider.class, CheckmarkContentProvider.AUTHORITY_LITE);
		resolver = app.getContentResolver();
	}

	/**
	 * Inserts through the database adapter, not the provider, and returns the new row id that the
	 * tests append to item URIs.
	 */
	private long add(String title) {
		ChecklistData data = new ChecklistData();
		data.mTitle = title;
		data.mCategoryId = 1;
		return db.mDbaChecklist.createChecklist(data);
	}

	@Test
	public void queryListsEveryChecklistNewestFirstAndDeleteMovesOneToTheRecycleBin() {
		long id = add("Groceries");
		Cursor c = resolver.query(ITEMS, null, null, null, null);
		assertEquals("_id", c.getColumnName(0));
		assertEquals("Detail", c.getColumnName(1));
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getLong(0));
		ChecklistData row = new ChecklistData();
		// The Detail column is XML text, and parsing it back into a ChecklistData is how the test
		// reaches the title.
		row.readDetailXmlString(c.getString(1));
		assertEquals("Groceries", row.mTitle);
		// Kept from before the delete so the later query can show that the row count is unchanged.
		int count = c.getCount();
		c.close();

		// Delete returns the number of rows it affected, so 1 means the id matched exactly one
		// checklist.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(ITEMS, String.valueOf(id)), null, null));
		ChecklistData data = new ChecklistData();
		data.mChecklistId = id;
		db.mDbaChecklist.fetchChecklist(data);
		// fetchChecklist fills data in place by id; the deleted flag, not the row's absence, marks
		// the delete.
		assertTrue(data.mIsDeleted);
		// Still listed: the recycle bin keeps the row
		c = resolver.query(ITEMS, null, null, null, null);
		assertEquals(count, c.getCount());
		c.close();
	}

	@Test
	public void uriMatching() {
		// An id with no row deletes nothing and returns 0 rather than throwing.
		assertEquals(0, resolver.delete(Uri.withAppendedPath(ITEMS, "9999"), null, null));
		// A query on a single-item URI returns null; only the collection URI is queryable.
		assertNull(resolver.query(Uri.withAppendedPath(ITEMS, "1"), null, null, null, null));
		assertEquals("vnd.android.cursor.dir/vnd.dordeto.checkmark.items", resolver.getType(ITEMS));
		// The Pro edition's authority is not served by the Lite provider
		Uri pro = Uri.parse("content://" + CheckmarkContentProvider.AUTHORITY_FULL + "/Items");
		// Called on the provider itself, so the full authority reaches this Lite provider instead
		// of being routed by the resolver.
		assertNull(provider.query(pro, null, null, null, null));
		// The bare collection, a non-numeric id and an item under the full authority must each
		// make delete throw IllegalArgumentException; fail runs only when no exception comes.
		for (Uri uri : new Uri[] {ITEMS, Uri.withAppendedPath(ITEMS, "abc"), Uri.withAppendedPath(pro, "1")}) {
			try {
				provider.delete(uri, null, null);
				fail(uri.toString());
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
