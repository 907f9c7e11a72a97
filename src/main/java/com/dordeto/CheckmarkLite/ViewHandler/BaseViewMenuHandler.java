/*
 * Base for objects an activity hands its options-menu, context-menu and activity-result callbacks
 * to. It holds the parent activity, the database adapter and the view the current menu action
 * applies to. performSearch does nothing unless a subclass overrides it.
 */
package com.dordeto.CheckmarkLite.ViewHandler;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;

public abstract class BaseViewMenuHandler {
	protected Activity mParentActivity = null;
	protected CheckmarkDbAdapter mDbHelper = null;
	/**
	 * Subclasses set this when a context menu opens or a row is tapped, then read its tag in the
	 * action that follows.
	 */
	protected View mActiveView = null;
	
	
	public BaseViewMenuHandler(Activity parentActivity,CheckmarkDbAdapter dbHelper) {
		mParentActivity= parentActivity;
		mDbHelper = dbHelper;
	}
	
	abstract public boolean onCreateOptionsMenu(Menu menu);
	
	abstract public boolean onPrepareOptionsMenu(Menu menu);
	
	abstract public boolean onMenuItemSelected(MenuItem item);
	
	abstract public boolean onContextItemSelected(MenuItem item);
	
	abstract public void onCreateContextMenu(ContextMenu menu, View v);
	
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void performSearch(String query) {
		
	}

}
