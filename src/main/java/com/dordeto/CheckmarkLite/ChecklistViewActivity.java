/*
 * Shows the items of one list. It picks a checklist or template builder from the list type and
 * hands views, menus, search and activity results to that builder's menu handler. The list id,
 * list type and template type come first from saved state and, when that has no positive id, from
 * the launching intent's extras. Only with a positive id does it open the database, build the
 * views and set the help handler and title. onPause asks the builder to save its data, and
 * onDestroy closes the database.
 */
package com.dordeto.CheckmarkLite;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.Builder.BaseListItemBuilder;
import com.dordeto.CheckmarkLite.Builder.ChecklistItemBuilder;
import com.dordeto.CheckmarkLite.Builder.TemplateListItemBuilder;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.ChecklistDetailContextHelpDlg;

/**
 * Displays the items of a checklist or a template list
 */
public class ChecklistViewActivity extends BaseActivity {
    private BaseListItemBuilder mViewBuilder;
    private Long mListId;
    private Integer mType;
    private Short mTemplateType;
    private CheckmarkDbAdapter mDbHelper;	
    public static final String LIST_TYPE = "Type"; 
    public static boolean mNeedRefresh = false;
    public static final String TEMPLATE_TYPE = "TemplateType";
    /**
     * Values of the LIST_TYPE extra: 0 selects ChecklistItemBuilder, and any other value selects
     * TemplateListItemBuilder.
     */
    public static final Integer CHECKLIST_TYPE = 0; 
    public static final Integer TEMPLATELIST_TYPE = 1; 
    /**
     * on Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // get the list id
        mListId = savedInstanceState != null ? 
        		savedInstanceState.getLong("_id") : null;
        
        // get the list type if its passed in
        mType = savedInstanceState != null ? 
        		savedInstanceState.getInt(LIST_TYPE) : null;       
        
        // get the template list type if its passed in
        mTemplateType = savedInstanceState != null ? 
        		savedInstanceState.getShort(TEMPLATE_TYPE) : null;
        
        // get the list id
        if(mListId == null || mListId <= 0){
            Bundle extras = getIntent().getExtras(); 
            mListId = extras != null ? extras.getLong("_id"): null;   
            // get the list type if its passed in
            mType = extras != null ? extras.getInt(LIST_TYPE) : null; 
            
            // get the template list type if its passed in
            mTemplateType = extras != null ? extras.getShort(TEMPLATE_TYPE) : null;	
            
        }
        
        if(mListId != null && mListId > 0){
            // init db
            mDbHelper = new CheckmarkDbAdapter(this);
            mDbHelper.open();  
            
            if(mType == CHECKLIST_TYPE){
            	mViewBuilder = new ChecklistItemBuilder(this, mDbHelper, mListId);
            }else{
            	// The template builder receives mTemplateType, which is 0 when that extra is
            	// absent.
            	mViewBuilder = new TemplateListItemBuilder(this, mDbHelper, mListId, mTemplateType);
            }
            // Views must exist before handleIntent, since a search intent goes straight to the
            // builder's menu handler.
            mViewBuilder.initializeViews();
            handleIntent(getIntent()); 
            setHelpOnClickHandler(true); 
            setAppTitle(R.string.app_title_checklistview);
        }
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current, so later reads see the newest search request rather
        // than the launch intent.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
    	return mViewBuilder.getMenuHandler().onPrepareOptionsMenu(menu);
	}
    
    /**
     * Override function to return context specific help dialog
     */
    @Override
    protected BaseContextHelpDlg createHelpDlg(){
    	return new ChecklistDetailContextHelpDlg(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three values are written together and only when an id is known, so a restore finds
        // them as a set.
        if(mListId != null){
            outState.putLong("_id", mListId);
            outState.putInt(LIST_TYPE, mType);  

            outState.putShort(TEMPLATE_TYPE, mTemplateType);
        } 
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mViewBuilder != null){
        	// Saving on pause lets the builder persist edits before the activity may be stopped or
        	// destroyed.
        	mViewBuilder.saveData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	mViewBuilder.getMenuHandler().onCreateOptionsMenu(menu);

		return true;
	}

   @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	   // The builder's handler sees every selection first; the value returned is the one from the
	   // base class.
	   mViewBuilder.getMenuHandler().onMenuItemSelected(item);

		return super.onMenuItemSelected(featureId, item);
   }
   
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mViewBuilder.getMenuHandler().onCreateContextMenu(menu, v);
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	mViewBuilder.getMenuHandler().onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results from activities started by the menu handler are routed back to it with their
		// request codes.
		mViewBuilder.getMenuHandler().onActivityResult(requestCode, resultCode, intent);

	}	        
}
