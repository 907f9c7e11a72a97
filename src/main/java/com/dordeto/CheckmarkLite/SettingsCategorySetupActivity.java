/*
 * Shows the checklist categories as rows in a LinearLayout and lets the user rename them, add one,
 * delete one or set the default, all without leaving the screen. Each row view carries its
 * ChecklistCategoryData as a tag. Context-menu actions act on mMenuView, the row that was last
 * long-pressed. Editing swaps a row's read-only view for an EditText and shows a save bar. Saving
 * writes to CheckmarkActivity.mDbHelper and then either patches the row in place or reloads
 * ChecklistCategoryDataManager and rebuilds every row. mDefaultView tracks which row shows the
 * "(Default)" suffix, so that the suffix can be moved when the default changes.
 */
package com.dordeto.CheckmarkLite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.ButtonData.BaseButtonData;
import com.dordeto.CheckmarkLite.ButtonData.CheckButtonCategorySetupData;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryData;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.util.Map;

public class SettingsCategorySetupActivity extends BaseActivity 
{
	/**
	 * These context-menu item ids are offsets from Menu.FIRST and are matched again in
	 * onContextItemSelected.
	 */
	private static final int CATEGORY_RENAME_ID = Menu.FIRST + 1;
	private static final int CATEGORY_DELETE_ID = Menu.FIRST + 2;
	private static final int CATEGORY_SAVEASDEFAULT_ID = Menu.FIRST + 3;
	
	/**
	 * Set in onCreateContextMenu to the long-pressed row, and read later by the rename,
	 * set-default and delete actions.
	 */
	private View mMenuView = null;
	/**
	 * Holds the row currently being edited, or mAddView when a new category is being entered;
	 * saveCategory compares it to mAddView to choose between update and create.
	 */
	private View mEditView = null;
	private View mEditBarView = null;
	private View mAddView = null;
	/**
	 * Holds the row whose label carries the "(Default)" suffix; buildCategoryView sets it and
	 * saveCategoryAsDefault moves it.
	 */
	private View mDefaultView = null;
	
	private LayoutInflater mInflater = null;
	private LinearLayout mLayout = null;
	
	@Override
    public void onCreate(Bundle savedInstanceStated)
    {
        super.onCreate(savedInstanceStated);
        
        setContentView(R.layout.settings_categorysetup);
        
        mInflater = getLayoutInflater();         
        mLayout = (LinearLayout) findViewById(R.id.settings_categorysetup_layout);
        
        
        // Builds the rows before the save bar is looked up; this works because the bar is only
        // used later, from listeners and edit actions.
        buildAllCategoryView();
        
        mEditBarView = findViewById(R.id.app_savebar);
        mEditBarView.setVisibility(View.GONE);
	    
	    //-- Save button 
	    Button btnSave = (Button)findViewById(R.id.app_btn_save);		    
	    btnSave.setOnClickListener(new View.OnClickListener() 
	    {			
			@Override
			public void onClick(View v) 
			{
				// If validation fails, saveCategory returns false after showing a message, and the
				// row stays in edit mode so the user can correct the name.
				if (saveCategory())
				{
					setViewMode();
				}
			}
		});
	    
	    //-- Cancel button
	    Button btnCancel = (Button)findViewById(R.id.app_btn_back);
	    btnCancel.setOnClickListener(new View.OnClickListener() 
	    {			
			@Override
			public void onClick(View v) 
			{
				setViewMode();
			}
		});
	    
	    mAddView = findViewById(R.id.settings_categorysetup_layout_add);
	    mAddView.setOnClickListener(new View.OnClickListener() 
	    {	
			@Override
			public void onClick(View v) 
			{				
				addCategory();
			}
		});
    }
    
	
	/**
	 * Inflates one row for a category, wires its visibility button and its hidden name editor, and
	 * appends the row to mLayout.
	 */
	private void buildCategoryView(ChecklistCategoryData catKey)
	{		
		View vw = mInflater.inflate(R.layout.settings_categorysetup_categoryrow, null);
		
		TextView txtName = (TextView) vw.findViewById(R.id.settings_categorysetup_textview_name);
		if (SettingsDataManager.getInstance().mSettingsData.mDefaultCategory == catKey.mCategoryId)	
			txtName.setText(catKey.mName + " (Default)");
		else
			txtName.setText(catKey.mName);
		
		Button btnVisible = (Button) vw.findViewById(R.id.settings_categorysetup_button_visible);
		
		// Only positive ids get a working visibility toggle. The built-in categories with ids 0
		// and -1 get a grayed, disabled button with no tag.
		if (catKey.mCategoryId > 0)
		{
			CheckButtonCategorySetupData btnCheckData = new CheckButtonCategorySetupData(btnVisible, catKey, txtName);
			
			btnVisible.setTag(btnCheckData);		
			
			btnCheckData.setButtonState();
		}
		else
		{
			btnVisible.setBackgroundResource(R.drawable.btn_checked_grayed);
			btnVisible.setEnabled(false);
		}
		
		// The click handler casts the button's tag. Only enabled buttons, which have a
		// CheckButtonCategorySetupData tag, can deliver clicks here.
		btnVisible.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				BaseButtonData btnData = (BaseButtonData) v.getTag();
				btnData.onButtonClicked();				
			}
		});
		
		View vwCategory = vw.findViewById(R.id.settings_categorysetup_layout_row);
		
		EditText edtName = (EditText) vw.findViewById(R.id.settings_categorysetup_edittext_name);
		edtName.setVisibility(View.GONE);
		// The editor is tagged with its row so that the focus listener can find the row's
		// read-only view again.
		edtName.setTag(vwCategory);
		
		edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Losing focus ends editing for this row. The save bar is hidden only if this row
				// is the active edit row, so a stale row cannot close another row's bar.
				if (!hasFocus)
				{
					v.setVisibility(View.GONE);
					
					View layout = (View) v.getTag();
					if (layout == mEditView)
						mEditBarView.setVisibility(View.GONE);
					layout.findViewById(R.id.settings_categorysetup_layout_row_view).setVisibility(View.VISIBLE);				
				}
			}
		});
	    		    	
        mLayout.addView(vw);     
        // This tag is what the context menu, saveCategory and the delete action later read back as
        // the category.
        vwCategory.setTag(catKey);
        
        if (SettingsDataManager.getInstance().mSettingsData.mDefaultCategory == catKey.mCategoryId)
        	mDefaultView = vwCategory;
        
        registerForContextMenu(vwCategory);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        
        
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
    
	// --------------------------------------------------------------
	//  context menu
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	mMenuView = v;
        ChecklistCategoryData menuData = (ChecklistCategoryData) v.getTag();
        
		menu.setHeaderTitle(R.string.contextmenu_title_category);
		
		// Built-in ids 0 and -1 cannot be renamed. Any id of 100 or above that is not the default
		// can also be deleted. For example, id 5 offers rename and set-default, while id 120 also
		// offers delete.
		if (menuData.mCategoryId > 0)
		{
	        menu.add(0, CATEGORY_RENAME_ID, 0, R.string.settings_menu_renamecategory);
		}
		
		
		if (SettingsDataManager.getInstance().mSettingsData.mDefaultCategory != menuData.mCategoryId)
			menu.add(0, CATEGORY_SAVEASDEFAULT_ID, 0, R.string.settings_menu_saveasdefault);
		
		if ((menuData.mCategoryId >= 100) && (SettingsDataManager.getInstance().mSettingsData.mDefaultCategory != menuData.mCategoryId))
			menu.add(0, CATEGORY_DELETE_ID, 0, R.string.settings_menu_deletecategory);
    }
    
    
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean bProcessed = true;
		
		switch (item.getItemId()) 
		{
			case CATEGORY_RENAME_ID:
			{
				renameCategory();	
				break;
			}
			
			case CATEGORY_SAVEASDEFAULT_ID:
			{
				saveCategoryAsDefault();	
				break;
			}
			
			case CATEGORY_DELETE_ID:
			{
				deleteCategory();	
				break;
			}
			
			default:
			{
				// Items this screen does not define are passed to the superclass, which reports
				// whether it handled them.
				bProcessed = super.onContextItemSelected(item);
			}
		}
		
		return bProcessed;
     }
	
	
	/**
	 * Reuses the fixed add row as the edit target with an empty name, so that saveCategory takes
	 * the create branch.
	 */
	private void addCategory()
	{
		if (mAddView != null)
		{
			mEditView = mAddView;
			mEditView.findViewById(R.id.settings_categorysetup_layout_row_view).setVisibility(View.GONE);
			mEditBarView.setVisibility(View.VISIBLE);
			
			EditText edtName = (EditText) mEditView.findViewById(R.id.settings_categorysetup_edittext_name);
			edtName.setText("");
			
			edtName.setVisibility(View.VISIBLE);		
			edtName.requestFocus();
		}
	}

	private void renameCategory()
	{
	
		if (mMenuView != null)
		{
			setEditMode();
		}
	}
	
	private void saveCategoryAsDefault()
	{
		if (mMenuView != null)
		{
			// reset old default category name
			ChecklistCategoryData defaultData = (ChecklistCategoryData) mDefaultView.getTag();
			TextView txtName = (TextView) mDefaultView.findViewById(R.id.settings_categorysetup_textview_name);
			txtName.setText(defaultData.mName);
		        	
			// save new default category name
			ChecklistCategoryData menuData = (ChecklistCategoryData) mMenuView.getTag();
			
			// The new default is written to the database before the labels are updated.
			SettingsDataManager.getInstance().mSettingsData.mDefaultCategory = menuData.mCategoryId;
			SettingsDataManager.getInstance().saveDataToDatabase();	
			
			mDefaultView = mMenuView;
			txtName = (TextView) mDefaultView.findViewById(R.id.settings_categorysetup_textview_name);
			txtName.setText(menuData.mName + " (Default)");					
		}
	}

	
	/**
	 * Returns true when there is nothing to save or the save succeeded, and false after showing a
	 * validation message.
	 */
	private boolean saveCategory()
	{
		boolean bDone = true;
		
		if (mEditView == null)
			return bDone;
		
		EditText edtName = (EditText) mEditView.findViewById(R.id.settings_categorysetup_edittext_name);
		// The name is trimmed, so a name made only of spaces counts as empty and is rejected.
		String strName = edtName.getText().toString().trim();
		
		if (strName.equals(""))
		{
			MessageBox.showMessageBox(SettingsCategorySetupActivity.this, "Invalid category name", "The category name can not be empty.");
			bDone = false;
			return bDone;
		}
		
		ChecklistCategoryData data = (ChecklistCategoryData) mEditView.getTag();
		
		// An unchanged name is accepted without the duplicate check; otherwise renaming a category
		// to its own name would report that the name already exists. An untagged view such as the
		// add row gives null data here and falls through to the duplicate check.
		if ((data != null) && (data.mName.equals(strName)))
		{
			// the name has not changed, do not save
		}
		else if (ChecklistCategoryDataManager.getInstance().doesNameExist(strName))
		{
			MessageBox.showMessageBox(SettingsCategorySetupActivity.this, "Invalid category name", "The category name already exists.");
			bDone = false;
			return bDone;
		}
		else
		{				
			if (mEditView != mAddView)
			{
				CheckmarkActivity.mDbHelper.mDbaChecklistCategory.updateChecklistCategory(data.mCategoryId, strName);
				
				TextView txtName = (TextView) mEditView.findViewById(R.id.settings_categorysetup_textview_name);
				if (SettingsDataManager.getInstance().mSettingsData.mDefaultCategory == data.mCategoryId)	
		        	txtName.setText(strName + " (Default)");
				else
		        	txtName.setText(strName);
				
				// The in-memory object is updated too, so later unchanged-name comparisons and
				// labels see the new name.
				data.mName = strName;
			}
			else
			{
				CheckmarkActivity.mDbHelper.mDbaChecklistCategory.createChecklistCategory(strName);
				
				// After an insert, the manager is reloaded and all rows are rebuilt, which also
				// resets the row tags and mDefaultView.
				ChecklistCategoryDataManager.getInstance().getDataFromDatabase(CheckmarkActivity.mDbHelper);
				
				buildAllCategoryView();
			}
		}
		
		return bDone;
	}
	
	private void setEditMode()
	{
		if (mMenuView != null)
		{
			// The long-pressed row becomes the edit target, and its editor is prefilled with the
			// current name.
			mEditView = mMenuView;
			ChecklistCategoryData data = (ChecklistCategoryData) mEditView.getTag();
			
			mEditView.findViewById(R.id.settings_categorysetup_layout_row_view).setVisibility(View.GONE);
			mEditBarView.setVisibility(View.VISIBLE);
			
			EditText edtName = (EditText) mEditView.findViewById(R.id.settings_categorysetup_edittext_name);
			edtName.setText(data.mName);
			
			edtName.setVisibility(View.VISIBLE);		
			// Giving the editor focus matters because losing that focus later is what the row's
			// listener uses to restore view mode.
			edtName.requestFocus();
		}
	}
	
	/**
	 * Reverses the edit-mode changes for whichever row was being edited, without saving.
	 */
	private void setViewMode()
	{
		if (mEditView != null)
		{
			View vw = mEditView.findViewById(R.id.settings_categorysetup_edittext_name);
			vw.setVisibility(View.GONE);
			
			mEditView.findViewById(R.id.settings_categorysetup_layout_row_view).setVisibility(View.VISIBLE);
			mEditBarView.setVisibility(View.GONE);
		}
	}
	
	private void deleteCategory()
	{
		if (mMenuView != null)
		{
			AlertDialog dlgConfirm = new AlertDialog.Builder(SettingsCategorySetupActivity.this).create();
			dlgConfirm.setTitle("Delete category");
			dlgConfirm.setMessage("Are you sure you want to delete the selected category?");
			
			dlgConfirm.setButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{			
					// The category is read from mMenuView when OK is pressed. It is deleted by id,
					// and the list is then reloaded and rebuilt.
					ChecklistCategoryData data = (ChecklistCategoryData) mMenuView.getTag();
					CheckmarkActivity.mDbHelper.mDbaChecklistCategory.deleteChecklistCategory(data.mCategoryId);
					
					ChecklistCategoryDataManager.getInstance().getDataFromDatabase(CheckmarkActivity.mDbHelper);
					
					buildAllCategoryView();
				}
			});
			
			dlgConfirm.setButton2("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{			
					
				}
			});
			dlgConfirm.show();	
			
		}
	}
	
	private void buildAllCategoryView()
	{
		// All rows are rebuilt from scratch, so the built-in categories 0 and -1 always come
		// first. The others follow in mCategoryIdList order, and ids that have no entry or a null
		// entry in mCategoryList are skipped.
		mLayout.removeAllViews();
		
		// build the default categories
        ChecklistCategoryData catData = ChecklistCategoryDataManager.getInstance().getDefaultCategoryData(0);
        buildCategoryView(catData);
        
        catData = ChecklistCategoryDataManager.getInstance().getDefaultCategoryData(-1);
        buildCategoryView(catData);
        
        // build the rest of the categories
       	Map<Integer, ChecklistCategoryData> categoryData = ChecklistCategoryDataManager.getInstance().mCategoryList;
       	for (Integer key : ChecklistCategoryDataManager.getInstance().mCategoryIdList)
		{
			if (categoryData.containsKey(key))
			{
				ChecklistCategoryData catKey = categoryData.get(key);
				if (catKey != null)
					buildCategoryView(catKey);
			}
		}
	}
	
	
	
}
