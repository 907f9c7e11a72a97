/*
 * Caches checklist categories read from the database and answers name, visibility and drawable
 * lookups for them. getDataFromDatabase must run before lookups; it fills a map of stored
 * categories keyed by id and two id lists that both start with All and Favorites and end with
 * Finished and Trash. The built-in ids are added to the lists but not to the map, so map-based
 * lookups see stored categories only, while getCategoryName and the drawable lookups handle the
 * built-in ids directly.
 */
package com.dordeto.CheckmarkLite.Data;

import android.database.Cursor;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChecklistCategoryDataManager {	
	/**
	 * Built-in view ids; isVisible and showActiveView treat every id of zero or below as one of
	 * these.
	 */
	public static final int CATEGORY_ALL = 0;
	public static final int CATEGORY_FAVORITES = -1;
	public static final int CATEGORY_DELETED = -2;
	public static final int CATEGORY_FINISHED = -3;
	
	/**
	 * Ids of predefined categories, used here only to choose drawables; any id not listed gets the
	 * other drawable.
	 */
	public static final int CATEGORY_PERSONAL = 1;
	public static final int CATEGORY_BUSINESS = 2;
	public static final int CATEGORY_TRAVEL = 3;
	public static final int CATEGORY_SHOPPING = 4;
	public static final int CATEGORY_ENTERTAINMENT = 5;
	public static final int CATEGORY_EMERGENCY = 6;
	public static final int CATEGORY_OTHER = 99;
	
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static ChecklistCategoryDataManager instance = null;
    public Map<Integer, ChecklistCategoryData> mCategoryList = new HashMap<Integer, ChecklistCategoryData>();
    /**
     * Category ids in cursor order, framed by the built-in ids.
     */
    public List<Integer> mCategoryIdList = new ArrayList<Integer>();
    /**
     * The same ids, but with the stored categories sorted by name, ignoring case.
     */
    public List<Integer> mOrderedCategoryIdList = new ArrayList<Integer>();
	
	public static ChecklistCategoryDataManager getInstance() {
		if (instance == null) {
			instance = new ChecklistCategoryDataManager();
		}
		return instance;
	}

    protected ChecklistCategoryDataManager() {
    	
    }
    
	/**
	 * Clears and rebuilds all three collections. With stored rows Travel (3) then Business (2),
	 * mCategoryIdList becomes 0, -1, 3, 2, -3, -2 and mOrderedCategoryIdList becomes 0, -1, 2, 3,
	 * -3, -2.
	 */
	public void getDataFromDatabase(CheckmarkDbAdapter dbHelper) {
    	mCategoryList.clear();
    	mCategoryIdList.clear();
    	mOrderedCategoryIdList.clear();
    	mCategoryIdList.add(CATEGORY_ALL);
    	mOrderedCategoryIdList.add(CATEGORY_ALL);
    	mCategoryIdList.add(CATEGORY_FAVORITES);
    	mOrderedCategoryIdList.add(CATEGORY_FAVORITES);
    	
    	List<ChecklistCategoryData> lstCategoryData = new ArrayList<ChecklistCategoryData>();
    	
    	Cursor cr = dbHelper.mDbaChecklistCategory.fetchAllChecklistCategories();
        if (cr != null) {
            if (cr.moveToFirst()) {
            	do {
            		ChecklistCategoryData data = new ChecklistCategoryData();
            		data.mCategoryId = cr.getInt(cr.getColumnIndex("_id"));
            		data.mName = cr.getString(cr.getColumnIndex("Name"));
        			int nVisibleColumn = cr.getColumnIndex("Visible");
            		// A NULL Visible column counts as visible; otherwise only the value 1 does.
            		data.mVisible = cr.isNull(nVisibleColumn) ? true : (cr.getInt(nVisibleColumn) == 1);
            		
            		mCategoryList.put(data.mCategoryId, data);
            		mCategoryIdList.add(data.mCategoryId);
            		lstCategoryData.add(data);
            	} while (cr.moveToNext());
            }
        }
        cr.close();
        
        // Sort data by category name
        ChecklistCategoryData[] ArrayData = lstCategoryData.toArray(new ChecklistCategoryData[0]);
        Arrays.sort(ArrayData, new CategoryNameComparator());
        
        for (int i = 0; i < ArrayData.length; ++i) {
        	mOrderedCategoryIdList.add(ArrayData[i].mCategoryId);
        }
        
        // Finished and Trash are added after the stored ids so they stay last in both lists.
        mCategoryIdList.add(CATEGORY_FINISHED);
        mCategoryIdList.add(CATEGORY_DELETED);
        mOrderedCategoryIdList.add(CATEGORY_FINISHED);
    	mOrderedCategoryIdList.add(CATEGORY_DELETED);
	}
	
	/**
	 * Builds a visible entry that is not stored in the map; an id that getCategoryName cannot
	 * resolve gets an empty name.
	 */
	public ChecklistCategoryData getDefaultCategoryData(int nCategoryId) {
		ChecklistCategoryData data = new ChecklistCategoryData();
		data.mCategoryId = nCategoryId;
		data.mName = getCategoryName(nCategoryId);
		data.mVisible = true;
		
		return data;
	}
	
	/**
	 * Walks mCategoryIdList in cursor order; built-in ids are not in the map, so only visible
	 * stored categories are returned, in the same order as getVisibleCategoryIdList.
	 */
	public List<String> getVisibleCategoryNameList() {
		List<String> categoryNameList = new ArrayList<String>();
		for (Integer id : mCategoryIdList) {
			if (mCategoryList.containsKey(id) && mCategoryList.get(id).mVisible) {
				categoryNameList.add(mCategoryList.get(id).mName);
			}
		}
		
		return categoryNameList;
	}
	
	public List<Integer> getVisibleCategoryIdList() {
		List<Integer> categoryIdList = new ArrayList<Integer>();
		for (Integer id : mCategoryIdList) {
			if (mCategoryList.containsKey(id) && mCategoryList.get(id).mVisible) {
				categoryIdList.add(id);
			}
		}
		
		return categoryIdList;
	}
    
    /**
     * Built-in ids are visible without a lookup; a positive id not in the map counts as hidden.
     */
    public boolean isVisible(int nCategoryId) {
    	return (nCategoryId <= 0) ? true : (mCategoryList.containsKey(nCategoryId) && mCategoryList.get(nCategoryId).mVisible);
    }
    
    /**
     * Case-sensitive exact match against stored names only; the built-in names are not checked.
     */
    public boolean doesNameExist(String strCategoryName) {
    	for (Integer id : mCategoryIdList) {
    		if (mCategoryList.containsKey(id) && mCategoryList.get(id).mName.equals(strCategoryName)) {
    			return true;
    		}
    	}
    	
		return false;
    }
    
    /**
     * Checks the four built-in ids first, then the map, and gives an empty string for an unknown
     * id.
     */
    public String getCategoryName(int nCategoryId) {
		return nCategoryId == CATEGORY_DELETED ? ChecklistCategoryData.DELETED : 
				nCategoryId == CATEGORY_FAVORITES ? ChecklistCategoryData.FAVORITES :
				nCategoryId == CATEGORY_ALL ? ChecklistCategoryData.ALL :
				nCategoryId == CATEGORY_FINISHED ? ChecklistCategoryData.FINISHED :
				mCategoryList.containsKey(nCategoryId) ? mCategoryList.get(nCategoryId).mName : "";
    }
    
    /**
     * Picks the button drawable for a category; ids not listed here fall through to
     * button_category_other.
     */
    public int getCategoryImageResId(int nCategoryId) {
    	return nCategoryId == CATEGORY_ALL ? R.drawable.btn_category_all :
				nCategoryId == CATEGORY_FAVORITES ? R.drawable.button_category_favorites :
				nCategoryId == CATEGORY_DELETED ? R.drawable.button_category_deleted :
				nCategoryId == CATEGORY_FINISHED ? R.drawable.button_category_finished :
				nCategoryId == CATEGORY_PERSONAL ? R.drawable.button_category_personal :
				nCategoryId == CATEGORY_BUSINESS ? R.drawable.button_category_business :
				nCategoryId == CATEGORY_TRAVEL ? R.drawable.button_category_travel :
				nCategoryId == CATEGORY_SHOPPING ? R.drawable.button_category_shopping :
				nCategoryId == CATEGORY_ENTERTAINMENT ? R.drawable.button_category_entertainment :
				nCategoryId == CATEGORY_EMERGENCY ? R.drawable.button_category_emergency :
				R.drawable.button_category_other;
    	}
    
    /**
     * Same mapping as getCategoryImageResId, but returning the img_ drawables.
     */
    public int getCategoryIconResId(int nCategoryId) {
    	return nCategoryId == CATEGORY_ALL ? R.drawable.img_category_all :
					nCategoryId == CATEGORY_FAVORITES ? R.drawable.img_category_favorites :
					nCategoryId == CATEGORY_DELETED ? R.drawable.img_category_deleted :
					nCategoryId == CATEGORY_FINISHED ? R.drawable.img_category_finished :
					nCategoryId == CATEGORY_PERSONAL ? R.drawable.img_category_personal :
					nCategoryId == CATEGORY_BUSINESS ? R.drawable.img_category_business :
					nCategoryId == CATEGORY_TRAVEL ? R.drawable.img_category_travel :
					nCategoryId == CATEGORY_SHOPPING ? R.drawable.img_category_shopping :
					nCategoryId == CATEGORY_ENTERTAINMENT ? R.drawable.img_category_entertainment :
					nCategoryId == CATEGORY_EMERGENCY ? R.drawable.img_category_emergency :
					R.drawable.img_category_other;
    	}
    
    /**
     * True for the built-in views, whose ids are zero or below.
     */
    public boolean showActiveView(int nCategoryId) {
    	return nCategoryId <= 0;
    }
}
