/*
 * Shows the template screen, handing layout and behaviour to a TemplateViewBuilder created with
 * the shared CheckmarkActivity.mDbHelper. All option and context menu events go to the builder's
 * menu handler first and reach the superclass only if the handler does not consume them. The help
 * button opens a TemplateContextHelpDlg.
 */
package com.dordeto.CheckmarkLite;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dordeto.CheckmarkLite.Builder.BaseViewBuilder;
import com.dordeto.CheckmarkLite.Builder.TemplateViewBuilder;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;
import com.dordeto.CheckmarkLite.Help.TemplateContextHelpDlg;

public class TemplateViewActivity extends BaseActivity
{
	private BaseViewBuilder mViewBuilder;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
                
        mViewBuilder = new TemplateViewBuilder(this, CheckmarkActivity.mDbHelper);        
        // The builder must be created before any menu callback runs, because every menu method
        // dereferences mViewBuilder.
        mViewBuilder.initializeViews();
        
        setHelpOnClickHandler(true);
    	setAppTitle(R.string.app_title_template);
    }

	
	// --------------------------------------------------------------
	//  menu		    
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);

    	mViewBuilder.getMenuHandler().onCreateOptionsMenu(menu);
    	return true;
    }
 	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// A true result from the handler means the item was consumed; otherwise the default
		// activity handling runs.
		if (mViewBuilder.getMenuHandler().onMenuItemSelected(item))
            return true;
        else    	
        	return super.onMenuItemSelected(featureId, item);
	}	
	
	// --------------------------------------------------------------
	//  context menu
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	mViewBuilder.getMenuHandler().onCreateContextMenu(menu, v);
    }
    
    
	public boolean onContextItemSelected(MenuItem item) 
	{		
		if (mViewBuilder.getMenuHandler().onContextItemSelected(item))
            return true;
		else     		
			return super.onContextItemSelected(item);
     }

	@Override
	protected BaseContextHelpDlg createHelpDlg() 
	{
		// Called by BaseActivity to supply this screen's help dialog.
		return new TemplateContextHelpDlg(this);
	}
			
	
}
