/*
 * Loads checklist and task records from the database into memory, sorts them into category
 * buckets, and arranges one bucket at a time into titled display groups. getDataFromDatabase fills
 * mChecklistDataMap and mGTaskIdToDataMap, then calls refreshCategoryToChecklistMap to rebuild the
 * buckets from that map. The sort methods read one bucket and fill mGroupData. Each group splits
 * its items into tasks and checklists, and each of the two lists is ordered by
 * ChecklistDataComparator. The group objects for each sort type are cached in mTypeToGroupDataList
 * and reused, but their item lists are replaced on every sort. So a load must come before any
 * sort, and deleting or finishing a record changes the maps without rebuilding the buckets.
 */
package com.dordeto.CheckmarkLite.Data;

import android.database.Cursor;
import android.view.View;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in public mutable maps that callers may also read and change directly, so every
 * method works on whatever those maps hold when it is called.
 */
public class ChecklistDataManager {

	/**
	 * Sort type codes are used as switch values in sortGroupData, as keys into
	 * mTypeToGroupDataList, as the primary code given to the comparator and as keys into the
	 * settings' secondary sort options. SORTTYPE_COUNT is 6, one past the last code, 5.
	 */
	public static final short SORTTYPE_DUEDATE = 0;
	public static final short SORTTYPE_PRIORITY = 1;
	public static final short SORTTYPE_TITLE = 2;
	public static final short SORTTYPE_TITLENOHEADING = 3;
	public static final short SORTTYPE_FINISHDATE = 4;	
	public static final short SORTTYPE_CATEGORY = 5;
	public static final short SORTTYPE_COUNT = 6;

	/**
	 * Maps a category id to its bucket of records. One active record can sit in up to three
	 * buckets (favorites, all, and its own category). The map is rebuilt from mChecklistDataMap by
	 * refreshCategoryToChecklistMap.
	 */
	public Map<Integer, CategoryChecklistData> mCategoryToChecklistMap;
	/**
	 * Cache of views keyed by checklist id. This class only clears it or removes entries, whenever
	 * a record or its parent changes, so no stale view is reused.
	 */
	public Map<Long, View> mIdToViewMap;
	/**
	 * Every loaded record that passed the load filters, keyed by checklist id. It is the source
	 * for the category buckets and for parent lookups.
	 */
	public Map<Long, ChecklistData> mChecklistDataMap;
	/**
	 * Only records with a non-null mGTaskId are indexed here.
	 */
	public Map<String, ChecklistData> mGTaskIdToDataMap;
	/**
	 * Group lists per sort type, created on the first sort of that type and reused afterwards. The
	 * lists for category sorting are instead cleared and rebuilt on each call.
	 */
	public Map<Short, List<ChecklistGroupData>> mTypeToGroupDataList;
	/**
	 * Group list produced by the most recent sort call. It stays null until the first sort.
	 */
	public List<ChecklistGroupData> mGroupData;
	
	public ChecklistDataManager()  {		
		mCategoryToChecklistMap = new HashMap<Integer, CategoryChecklistData>();
		mIdToViewMap = new HashMap<Long, View>();
		mChecklistDataMap = new HashMap<Long, ChecklistData>();		
		mGTaskIdToDataMap = new HashMap<String, ChecklistData>();		
		mTypeToGroupDataList = new HashMap<Short, List<ChecklistGroupData>>();
		mGroupData = null;
	}	
			
	/**
	 * Reloads all records. A null lChecklistId keeps every row, and a null strSearch turns off the
	 * title filter. The search is a case-insensitive substring test, so "buy" keeps "Buy milk".
	 * Filtering happens in memory after every row has been fetched.
	 */
	public void getDataFromDatabase(CheckmarkDbAdapter dbHelper, Long lChecklistId, String strSearch) {
		// Cleared first so that rows no longer in the database, and views bound to the old data
		// objects, do not survive the reload.
		mChecklistDataMap.clear();			
		mGTaskIdToDataMap.clear();
		mIdToViewMap.clear();
		
		Cursor cr = dbHelper.mDbaChecklist.fetchAllChecklist();
        // On an empty result moveToFirst returns false, the loop is skipped and the maps stay
        // empty.
        if (cr != null && cr.moveToFirst()) {        
            do {
				ChecklistData data = new ChecklistData();				
				// Builds a fresh data object from the row the cursor currently points at.
				dbHelper.mDbaChecklist.getChecklistDetailDataFromCursor(cr, data);
				
				if ((lChecklistId == null || lChecklistId == data.mChecklistId) 
						&& (strSearch == null || data.mTitle.toLowerCase().contains(strSearch.toLowerCase())))
				{
					mChecklistDataMap.put(data.mChecklistId, data);			 
					if (data.mGTaskId != null) {
						mGTaskIdToDataMap.put(data.mGTaskId, data);		
					}					
				}				
            } while (cr.moveToNext());
        }
        cr.close();
        // The buckets are derived from mChecklistDataMap, so they are rebuilt after every load to
        // match it.
        refreshCategoryToChecklistMap();   
	}

	/**
	 * Sorts each record into buckets in order of precedence: deleted first, then finished (any
	 * non-empty finish date), otherwise active. A deleted record that also has a finish date goes
	 * only to DELETED. An active record goes to its own category, and also to ALL and FAVORITES
	 * depending on mActiveType.
	 */
	public void refreshCategoryToChecklistMap() {
		// addChecklistDataToCategory always appends, so without this clear a second refresh would
		// list each record twice.
		mCategoryToChecklistMap.clear();
		for (ChecklistData data : mChecklistDataMap.values()) {
			if (data.mIsDeleted) {
				// Deleted
				addChecklistDataToCategory(ChecklistCategoryDataManager.CATEGORY_DELETED, data);
			} else if (!data.mFinishDate.equals("")) {
				// Finished
				addChecklistDataToCategory(ChecklistCategoryDataManager.CATEGORY_FINISHED, data);
			}else {
				// Example: mActiveType 2 lands in FAVORITES, ALL and its own category. A value of
				// 1 lands in ALL and its own category. A value of 0 lands only in its own
				// category.
				if (data.mActiveType == 2) {
					// High Level 
					addChecklistDataToCategory(ChecklistCategoryDataManager.CATEGORY_FAVORITES, data);
				}
				if (data.mActiveType > 0) {
					// Active Per Level
					addChecklistDataToCategory(ChecklistCategoryDataManager.CATEGORY_ALL, data);
				} 				
				// All
				addChecklistDataToCategory(data.mCategoryId, data);
			}		
		}
	}
	
	/**
	 * Handles two cases. A subtask (non-null parent) lowers its parent's counters and saves the
	 * parent. A record of mType 0 with no parent has its child records deleted from the database
	 * and from the maps. In both cases the record passed in is only dropped from the in-memory
	 * maps, and the category buckets are not refreshed.
	 */
	public void deleteChecklist(CheckmarkDbAdapter dbHelper, ChecklistData data) {
		if (data.mParentChecklistId != null) {
			// Subtask remove checked item count
			ChecklistData parentData = mChecklistDataMap.get(data.mParentChecklistId);
			if (parentData != null) {
				// A subtask whose mTotalCheckedItem is 1 was counted as checked by its parent.
				// Example: a parent at 3 of 5 checked goes to 2 of 4 when a checked subtask is
				// deleted, or to 3 of 4 when an unchecked one is.
				if (data.mTotalCheckedItem == 1)
					parentData.mTotalCheckedItem--;					
				parentData.mTotalItem--;	
				dbHelper.mDbaChecklist.updateChecklistDetail(parentData);
				// The parent's counts changed, so its cached view is dropped.
				mIdToViewMap.remove(parentData.mChecklistId);
			}
		} else if (data.mType == 0) {
			// remove SubItem
			List<Long> lstChildIds = new ArrayList<Long>();
			for (ChecklistData childData : mChecklistDataMap.values()) {
				if (childData.mParentChecklistId != null &&
						childData.mParentChecklistId == data.mChecklistId) {
					lstChildIds.add(childData.mChecklistId);
					mIdToViewMap.remove(childData.mChecklistId);
					dbHelper.mDbaChecklist.deleteChecklist(childData);	
				}
			}			
			// Remove from map
			for (Long lId : lstChildIds) {
				mChecklistDataMap.remove(lId);
			}
		}
		
		mChecklistDataMap.remove(data.mChecklistId);
		// HashMap accepts a null key here, so a record without a GTask id simply removes nothing.
		mGTaskIdToDataMap.remove(data.mGTaskId);
		mIdToViewMap.remove(data.mChecklistId);		
	}
	
	/**
	 * Updates only the parent of a subtask. The record itself is neither changed nor saved here.
	 * Its mTotalCheckedItem is compared with the new state: 1 with bFinish increments the parent's
	 * checked count, 0 without bFinish decrements it, and other combinations leave the count
	 * alone.
	 */
	public void finishChecklist(CheckmarkDbAdapter dbHelper, ChecklistData data, boolean bFinish) {
		// The record's own view is dropped whether or not it has a parent.
		mIdToViewMap.remove(data.mChecklistId);		

		if (data.mParentChecklistId != null) {
			// Subtask update checked item count
			ChecklistData parentData = mChecklistDataMap.get(data.mParentChecklistId);
			if (parentData != null) {
				if (data.mTotalCheckedItem == 1 && bFinish)
					parentData.mTotalCheckedItem++;		
				else if (data.mTotalCheckedItem == 0 && !bFinish)
					parentData.mTotalCheckedItem--;						
				
				// The parent is saved even when neither branch changed its count.
				dbHelper.mDbaChecklist.updateChecklistDetail(parentData);
				mIdToViewMap.remove(parentData.mChecklistId);
			}	
		}
	}
	
	/**
	 * Returns the live list held in the DELETED bucket, so changes to it affect the bucket.
	 * Returns null when no record is deleted.
	 */
	public List<ChecklistData> getDeletedChecklists() {
		return mCategoryToChecklistMap.containsKey(ChecklistCategoryDataManager.CATEGORY_DELETED) ? mCategoryToChecklistMap
				.get(ChecklistCategoryDataManager.CATEGORY_DELETED).mChecklistDataList : null;
	}
	
	/**
	 * Collects items of mType 1 whose mTotalCheckedItem is 1 and that have no repeat rule. Returns
	 * null when the category has no bucket, and an empty list when the bucket exists but nothing
	 * matches.
	 */
	public List<ChecklistData> getCheckedTasks(int nCategoryId) {
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			List<ChecklistData> lstCheckedTasks = new ArrayList<ChecklistData>();
			List<ChecklistData> lstData = mCategoryToChecklistMap.get(nCategoryId).mChecklistDataList;
			for (ChecklistData data : lstData) {
				if (data.mType == 1 &&
						data.mTotalCheckedItem == 1
						&& data.mRepeatInfo.mType == ChecklistDataRepeatInfo.NONETYPE) {
					lstCheckedTasks.add(data);
				}
			}			
			return lstCheckedTasks;
		}
		return null;		
	}
	
	/**
	 * Re-sorts the FINISHED bucket by finish date, which also replaces mGroupData with the
	 * finish-date groups. It then concatenates the groups whose mGroupType is greater than nType,
	 * or every group when nType is 0. Within each group tasks come before checklists.
	 */
	public List<ChecklistData> getFinsihedItems(int nType) {
		List<ChecklistData> lstItems = new ArrayList<ChecklistData>();
		sortDataByFinishedDate(ChecklistCategoryDataManager.CATEGORY_FINISHED);
		List<ChecklistGroupData> lstGrpData = mTypeToGroupDataList.get(SORTTYPE_FINISHDATE);
		if (lstGrpData != null) {
			for (ChecklistGroupData grpData : lstGrpData) {
				if (grpData.mGroupType > nType || nType == 0) {
					lstItems.addAll(grpData.mlstTaskData);
					lstItems.addAll(grpData.mlstChecklistData);
				}
			}
		}
		return lstItems;
	}
	
	/**
	 * Creates the bucket on first use. mType 1 counts as a task, and every other type counts as a
	 * checklist. Both branches count and append in the same way.
	 */
	private void addChecklistDataToCategory(int nCategoryId, ChecklistData data) {
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData lstData = mCategoryToChecklistMap.get(nCategoryId);
			if (data.mType == 1)
				lstData.mTaskCount++;
			else 
				lstData.mChecklistCount++;
			lstData.mChecklistDataList.add(data);
		} else {
			CategoryChecklistData lstData = new CategoryChecklistData();
			if (data.mType == 1)
				lstData.mTaskCount++;
			else 
				lstData.mChecklistCount++;
			lstData.mChecklistDataList.add(data);
			mCategoryToChecklistMap.put(nCategoryId, lstData);
		}
	}
	
	/**
	 * Picks a sort from the option code. Due-date sorting of the FINISHED category uses finish
	 * dates instead, since those records are grouped by when they were finished.
	 * SORTTYPE_FINISHDATE or any unknown code matches no case and leaves mGroupData unchanged. A
	 * null Short would throw NullPointerException when unboxed.
	 */
	public void sortGroupData(Short nSortOptions, int nSelectedCategoryId) {		
		switch (nSortOptions) {
		case SORTTYPE_PRIORITY:
			sortDataByPriority(nSelectedCategoryId);
			break;
		case SORTTYPE_DUEDATE:
			if (nSelectedCategoryId == ChecklistCategoryDataManager.CATEGORY_FINISHED)
				sortDataByFinishedDate(nSelectedCategoryId);
			else 
				sortDataByDueDate(nSelectedCategoryId);
			break;
		case SORTTYPE_TITLE:
			sortDataByTitle(nSelectedCategoryId);
			break;
		case SORTTYPE_TITLENOHEADING:
			sortDataByTitleNoHeading(nSelectedCategoryId);
			break;
		case SORTTYPE_CATEGORY:
			sortDataByCategory(nSelectedCategoryId);
		}
	}
	
	/**
	 * Returns an empty list unchanged. Otherwise it sorts a copy with a comparator built from the
	 * primary code and the secondary code taken from the settings. The settings map must hold an
	 * entry for every primary code passed in, or shortValue throws. Arrays.sort on objects is
	 * stable, so equal items keep their bucket order.
	 */
	private List<ChecklistData> sortData(List<ChecklistData> lstData, 
			short nPrimarySort) {
		if (lstData.size() == 0) {
			return lstData;
		}else {
			Map<Short, Short> options = 
				SettingsDataManager.getInstance().mSettingsData.mSecondarySortOptions;
			ChecklistData[] ArrayData = lstData.toArray(new ChecklistData[0]);
			Arrays.sort(ArrayData, new ChecklistDataComparator(nPrimarySort,
					options.get(nPrimarySort).shortValue()));
			// Arrays.asList returns a fixed-size list backed by the array, so adding to it throws
			// UnsupportedOperationException. The sort methods therefore give each group fresh
			// ArrayLists before filling it.
			return Arrays.asList(ArrayData);
		}
	}
	
	/**
	 * Places each record in the bucket into a due-date group relative to the current moment, then
	 * sorts within each group. If the category has no bucket, every group is left with empty
	 * lists.
	 */
	public void sortDataByDueDate(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_DUEDATE)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			for (int i = 0; i < ChecklistGroupData.DUEDATE_COUNT; i++) {
				lstGrpData.add(new ChecklistGroupData(SORTTYPE_DUEDATE, i,
						ChecklistGroupData.DUEDATE_TYPE[i], ChecklistGroupData.DUEDATE_BGTYPE[i]));
			}
			mTypeToGroupDataList.put(SORTTYPE_DUEDATE, lstGrpData);
		}		
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_DUEDATE);
		// Replaces last call's item lists, which may be fixed-size lists from sortData and would
		// reject addChecklistData.
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		
		// Unlike the other bounds, cToday keeps the current time of day. Example: at 15:00 an item
		// due today at 10:00 is past due, while one due at 18:00 is in the today group.
		Calendar cToday = Calendar.getInstance();
		Calendar cTomorrow = Calendar.getInstance(); 
		cTomorrow.set(Calendar.HOUR_OF_DAY, 0); 
		cTomorrow.set(Calendar.MINUTE, 0);
		cTomorrow.set(Calendar.SECOND, 0);
		cTomorrow.set(Calendar.MILLISECOND, 0);
		// Calendar.add carries into larger fields, so 31 January plus one day becomes 1 February.
		cTomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar cDayAfterTomorrow = Calendar.getInstance(); 
		cDayAfterTomorrow.set(Calendar.HOUR_OF_DAY, 0); 
		cDayAfterTomorrow.set(Calendar.MINUTE, 0);
		cDayAfterTomorrow.set(Calendar.SECOND, 0);
		cDayAfterTomorrow.set(Calendar.MILLISECOND, 0);
		cDayAfterTomorrow.add(Calendar.DAY_OF_MONTH, 2);
		Calendar cWeekAfterToday = Calendar.getInstance();
		cWeekAfterToday.set(Calendar.HOUR_OF_DAY, 0); 
		cWeekAfterToday.set(Calendar.MINUTE, 0);
		cWeekAfterToday.set(Calendar.SECOND, 0);
		cWeekAfterToday.set(Calendar.MILLISECOND, 0);
		// The bound is midnight seven days ahead, so the week group covers the day after tomorrow
		// through the sixth day from today.
		cWeekAfterToday.add(Calendar.DAY_OF_MONTH, 7);	
		
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);
			for (ChecklistData data : catData.mChecklistDataList) {
				// An empty end date is grouped before any parsing is tried.
				if (data.mEndDate.equals("")) {
					mGroupData.get(ChecklistGroupData.DUEDATE_NODUEDATE).addChecklistData(data);
					continue;
				}		
				Calendar cDueDate = DateTimeFormatter.parseDateTime(data.mEndDate, data.mEndTime);
				// A due date that fails to parse (null) leaves the record in no group at all.
				if (cDueDate != null) {
					if (cDueDate.compareTo(cToday) < 0) {
						mGroupData.get(ChecklistGroupData.DUEDATE_PASTDUE).addChecklistData(data);
						continue;
					} else if (cDueDate.compareTo(cToday) >= 0
							&& cDueDate.compareTo(cTomorrow) < 0) {
						mGroupData.get(ChecklistGroupData.DUEDATE_TODAY).addChecklistData(data);
						continue;
					} else if (cDueDate.compareTo(cTomorrow) >= 0
							&& cDueDate.compareTo(cDayAfterTomorrow) < 0) {
						mGroupData.get(ChecklistGroupData.DUEDATE_TOMORROW).addChecklistData(data);
						continue;
					} else if (cDueDate.compareTo(cDayAfterTomorrow) >= 0
							&& cDueDate.compareTo(cWeekAfterToday) < 0) {
						mGroupData.get(ChecklistGroupData.DUEDATE_WEEK).addChecklistData(data);
						continue;
					} else {
						mGroupData.get(ChecklistGroupData.DUEDATE_FUTURE).addChecklistData(data);
						continue;
					}
				}
			}	
			
			// Sorting runs only after every record is placed, so each group's lists are complete.
			for (int i = 0; i < ChecklistGroupData.DUEDATE_COUNT; i++) {
				mGroupData.get(i).mlstChecklistData = sortData(mGroupData.get(i).mlstChecklistData, ChecklistDataManager.SORTTYPE_DUEDATE);
				mGroupData.get(i).mlstTaskData = sortData(mGroupData.get(i).mlstTaskData, ChecklistDataManager.SORTTYPE_DUEDATE);
			}			
		}		
	}
	
	/**
	 * Places each record into a finish-date group, with every bound at midnight, and uses strict
	 * comparisons. A finish time exactly equal to a bound falls into the older group, so exactly
	 * today's midnight lands in YESTERDAY. A record whose finish date fails to parse is placed
	 * nowhere.
	 */
	public void sortDataByFinishedDate(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_FINISHDATE)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			for (int i = 0; i < ChecklistGroupData.FINISHEDDATE_COUNT; i++) {
				lstGrpData.add(new ChecklistGroupData(SORTTYPE_FINISHDATE, i,
						ChecklistGroupData.FINISHEDDATE_TYPE[i], ChecklistGroupData.FINISHEDDATE_BGTYPE[i]));
			}
			mTypeToGroupDataList.put(SORTTYPE_FINISHDATE, lstGrpData);
		}		
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_FINISHDATE);		
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		
		Calendar cToday = Calendar.getInstance();
		cToday.set(Calendar.HOUR_OF_DAY, 0); 
		cToday.set(Calendar.MINUTE, 0);
		cToday.set(Calendar.SECOND, 0);
		cToday.set(Calendar.MILLISECOND, 0);		
		Calendar cYesterday = Calendar.getInstance();
		cYesterday.set(Calendar.HOUR_OF_DAY, 0); 
		cYesterday.set(Calendar.MINUTE, 0);
		cYesterday.set(Calendar.SECOND, 0);
		cYesterday.set(Calendar.MILLISECOND, 0);		
		cYesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar cWeekBeforeToday = Calendar.getInstance();
		cWeekBeforeToday.set(Calendar.HOUR_OF_DAY, 0); 
		cWeekBeforeToday.set(Calendar.MINUTE, 0);
		cWeekBeforeToday.set(Calendar.SECOND, 0);
		cWeekBeforeToday.set(Calendar.MILLISECOND, 0);
		cWeekBeforeToday.add(Calendar.DAY_OF_MONTH, -7);
		Calendar cMonthBeforeToday = Calendar.getInstance();
		cMonthBeforeToday.set(Calendar.HOUR_OF_DAY, 0); 
		cMonthBeforeToday.set(Calendar.MINUTE, 0);
		cMonthBeforeToday.set(Calendar.SECOND, 0);
		cMonthBeforeToday.set(Calendar.MILLISECOND, 0);
		// Subtracting a month clamps to the last valid day. On 31 March the bound becomes the last
		// day of February.
		cMonthBeforeToday.add(Calendar.MONTH, -1);
		
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);
			for (ChecklistData data : catData.mChecklistDataList) {
				Calendar cFinishedDate = DateTimeFormatter.parseDate(data.mFinishDate);
				if (cFinishedDate != null) {	
					if (cFinishedDate.compareTo(cToday) > 0) {
						mGroupData.get(ChecklistGroupData.FINISHEDDATE_TODAY).addChecklistData(data);
						continue;
					} else if (cFinishedDate.compareTo(cYesterday) > 0) {
						mGroupData.get(ChecklistGroupData.FINISHEDDATE_YESTERDAY).addChecklistData(data);
						continue;
					} else if (cFinishedDate.compareTo(cWeekBeforeToday) > 0) {
						mGroupData.get(ChecklistGroupData.FINISHEDDATE_LASTWEEK).addChecklistData(data);
						continue;
					} else if (cFinishedDate.compareTo(cMonthBeforeToday) > 0) {
						mGroupData.get(ChecklistGroupData.FINISHEDDATE_LASTMONTH).addChecklistData(data);
						continue;
					} else {
						mGroupData.get(ChecklistGroupData.FINISHEDDATE_HISTORY).addChecklistData(data);
						continue;
					}
				}
			}	
			
			for (int i = 0; i < ChecklistGroupData.FINISHEDDATE_COUNT; i++) {
				mGroupData.get(i).mlstChecklistData = sortData(mGroupData.get(i).mlstChecklistData, ChecklistDataManager.SORTTYPE_FINISHDATE);
				mGroupData.get(i).mlstTaskData = sortData(mGroupData.get(i).mlstTaskData, ChecklistDataManager.SORTTYPE_FINISHDATE);
			}			
		}		
	}
	
	/**
	 * Priorities 0 to 3 map to none, low, medium and high. Any other value is placed in no group.
	 */
	public void sortDataByPriority(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_PRIORITY)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			for (int i = 0; i < ChecklistGroupData.PRIORITY_COUNT; i++) {
				lstGrpData.add(new ChecklistGroupData(SORTTYPE_PRIORITY, i,
						ChecklistGroupData.PRIORITY_TYPE[i], ChecklistGroupData.PRIORITY_BGTYPE[i]));
			}
			mTypeToGroupDataList.put(SORTTYPE_PRIORITY, lstGrpData);
		}	
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_PRIORITY);
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);				
			for (ChecklistData data : catData.mChecklistDataList) {				
				if (data.mPriority == 0) {
					mGroupData.get(ChecklistGroupData.PRIORITY_NONE).addChecklistData(data);
				} else if (data.mPriority == 1) {
					mGroupData.get(ChecklistGroupData.PRIORITY_LOW).addChecklistData(data);
				} else if (data.mPriority == 2) {
					mGroupData.get(ChecklistGroupData.PRIORITY_MEDIUM).addChecklistData(data);
				} else if (data.mPriority == 3) {
					mGroupData.get(ChecklistGroupData.PRIORITY_HIGH).addChecklistData(data);
				}
			}		
			
			for (int i = 0; i < ChecklistGroupData.PRIORITY_COUNT; i++) {
				mGroupData.get(i).mlstChecklistData = sortData(mGroupData.get(i).mlstChecklistData, ChecklistDataManager.SORTTYPE_PRIORITY);
				mGroupData.get(i).mlstTaskData = sortData(mGroupData.get(i).mlstTaskData, ChecklistDataManager.SORTTYPE_PRIORITY);
			}				
		}		
	}

	/**
	 * Puts every record of the bucket into the single group at index TITLENOHEADING and sorts it
	 * there. Other indexes, if any, keep empty lists.
	 */
	public void sortDataByTitleNoHeading(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_TITLENOHEADING)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			for (int i = 0; i < ChecklistGroupData.TITLENOHEADING_COUNT; i++) {
				lstGrpData.add(new ChecklistGroupData(SORTTYPE_TITLENOHEADING, i,
						ChecklistGroupData.TITLENOHEADING_TYPE[i], ChecklistGroupData.TITLENOHEADING_BGTYPE[i]));
			}
			mTypeToGroupDataList.put(SORTTYPE_TITLENOHEADING, lstGrpData);
		}	
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_TITLENOHEADING);
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);				
			for (ChecklistData data : catData.mChecklistDataList) {				
				mGroupData.get(ChecklistGroupData.TITLENOHEADING).addChecklistData(data);
			}		
			
			// Sort the data
			mGroupData.get(ChecklistGroupData.TITLENOHEADING).mlstChecklistData = sortData(mGroupData.get(ChecklistGroupData.TITLENOHEADING).mlstChecklistData, ChecklistDataManager.SORTTYPE_TITLENOHEADING);
			mGroupData.get(ChecklistGroupData.TITLENOHEADING).mlstTaskData = sortData(mGroupData.get(ChecklistGroupData.TITLENOHEADING).mlstTaskData, ChecklistDataManager.SORTTYPE_TITLENOHEADING);		
		}
	}
	
	/**
	 * Groups records by the first character of the title, ignoring case. A null or empty title, or
	 * a first character that is not a letter, goes to LETTER_NONALPHABET. A letter outside A to Z,
	 * such as 'é', passes isLetter but matches no branch, so it lands in no group.
	 */
	public void sortDataByTitle(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_TITLE)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			for (int i = 0; i < ChecklistGroupData.LETTER_COUNT; i++) {
				lstGrpData.add(new ChecklistGroupData(SORTTYPE_TITLE, i,
						ChecklistGroupData.LETTER_TYPE[i], ChecklistGroupData.LETTER_BGTYPE[i]));
			}
			mTypeToGroupDataList.put(SORTTYPE_TITLE, lstGrpData);
		}
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_TITLE);
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);				
			for (ChecklistData data : catData.mChecklistDataList) {		
				if (data.mTitle == null || data.mTitle.length() == 0) {
					mGroupData.get(ChecklistGroupData.LETTER_NONALPHABET).addChecklistData(data);
					continue;
				}
				
				// Digits and symbols such as "1st" or "#tag" end here.
				if (!Character.isLetter(data.mTitle.charAt(0))) {
					mGroupData.get(ChecklistGroupData.LETTER_NONALPHABET).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'A' || data.mTitle.charAt(0) == 'a') {
					mGroupData.get(ChecklistGroupData.LETTER_A).addChecklistData(data);
					continue;
				}
	
				if (data.mTitle.charAt(0) == 'B' || data.mTitle.charAt(0) == 'b') {
					mGroupData.get(ChecklistGroupData.LETTER_B).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'C'  || data.mTitle.charAt(0) == 'c') {
					mGroupData.get(ChecklistGroupData.LETTER_C).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'D'  || data.mTitle.charAt(0) == 'd') {
					mGroupData.get(ChecklistGroupData.LETTER_D).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'E'  || data.mTitle.charAt(0) == 'e') {
					mGroupData.get(ChecklistGroupData.LETTER_E).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'F'  || data.mTitle.charAt(0) == 'f') {
					mGroupData.get(ChecklistGroupData.LETTER_F).addChecklistData(data);
					continue;
				}
							
				if (data.mTitle.charAt(0) == 'G'  || data.mTitle.charAt(0) == 'g') {
					mGroupData.get(ChecklistGroupData.LETTER_G).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'H'  || data.mTitle.charAt(0) == 'h') {
					mGroupData.get(ChecklistGroupData.LETTER_H).addChecklistData(data);
					continue;
				}
			
				if (data.mTitle.charAt(0) == 'I'  || data.mTitle.charAt(0) == 'i') {
					mGroupData.get(ChecklistGroupData.LETTER_I).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'J'  || data.mTitle.charAt(0) == 'j') {
					mGroupData.get(ChecklistGroupData.LETTER_J).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'K'  || data.mTitle.charAt(0) == 'k') {
					mGroupData.get(ChecklistGroupData.LETTER_K).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'L'  || data.mTitle.charAt(0) == 'l') {
					mGroupData.get(ChecklistGroupData.LETTER_L).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'M'  || data.mTitle.charAt(0) == 'm') {
					mGroupData.get(ChecklistGroupData.LETTER_M).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'N'  || data.mTitle.charAt(0) == 'n') {
					mGroupData.get(ChecklistGroupData.LETTER_N).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'O'  || data.mTitle.charAt(0) == 'o') {
					mGroupData.get(ChecklistGroupData.LETTER_O).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'P'  || data.mTitle.charAt(0) == 'p') {
					mGroupData.get(ChecklistGroupData.LETTER_P).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'Q'  || data.mTitle.charAt(0) == 'q') {
					mGroupData.get(ChecklistGroupData.LETTER_Q).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'R'  || data.mTitle.charAt(0) == 'r') {
					mGroupData.get(ChecklistGroupData.LETTER_R).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'S'  || data.mTitle.charAt(0) == 's') {
					mGroupData.get(ChecklistGroupData.LETTER_S).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'T'  || data.mTitle.charAt(0) == 't') {
					mGroupData.get(ChecklistGroupData.LETTER_T).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'U'  || data.mTitle.charAt(0) == 'u') {
					mGroupData.get(ChecklistGroupData.LETTER_U).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'V'  || data.mTitle.charAt(0) == 'v') {
					mGroupData.get(ChecklistGroupData.LETTER_V).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'W'  || data.mTitle.charAt(0) == 'w') {
					mGroupData.get(ChecklistGroupData.LETTER_W).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'X'  || data.mTitle.charAt(0) == 'x') {
					mGroupData.get(ChecklistGroupData.LETTER_X).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'Y'  || data.mTitle.charAt(0) == 'y') {
					mGroupData.get(ChecklistGroupData.LETTER_Y).addChecklistData(data);
					continue;
				}
				
				if (data.mTitle.charAt(0) == 'Z'  || data.mTitle.charAt(0) == 'z') {
					mGroupData.get(ChecklistGroupData.LETTER_Z).addChecklistData(data);
					continue;
				}
			}		
			
			// Sort the data
			for (int i = 0; i < ChecklistGroupData.LETTER_COUNT; i++) {
				// Every letter group is sorted, including empty ones, which sortData returns
				// unchanged.
				mGroupData.get(i).mlstChecklistData = sortData(mGroupData.get(i).mlstChecklistData, ChecklistDataManager.SORTTYPE_TITLE);
				mGroupData.get(i).mlstTaskData = sortData(mGroupData.get(i).mlstTaskData, ChecklistDataManager.SORTTYPE_TITLE);
			}
		}
	}
	
	/**
	 * Builds one group per distinct category id found in the bucket, in first-seen order, using
	 * the category manager's name as the title. Each group's lists are sorted, and then the groups
	 * themselves are ordered with GroupDataTitleComparator. After that, mGroupData is a sorted
	 * fixed-size array copy, while the cached list in mTypeToGroupDataList keeps the first-seen
	 * order.
	 */
	public void sortDataByCategory(int nCategoryId) {
		if (!mTypeToGroupDataList.containsKey(SORTTYPE_CATEGORY)) {
			List<ChecklistGroupData> lstGrpData = new ArrayList<ChecklistGroupData>();
			mTypeToGroupDataList.put(SORTTYPE_CATEGORY, lstGrpData);
		}		
		mGroupData = mTypeToGroupDataList.get(SORTTYPE_CATEGORY);	
		// Groups depend on which categories the bucket contains, so the cached list is emptied and
		// rebuilt on each call.
		mGroupData.clear();
		
		for (ChecklistGroupData grpData : mGroupData) {
			grpData.mlstTaskData = new ArrayList<ChecklistData>();
			grpData.mlstChecklistData = new ArrayList<ChecklistData>();
		}
		if (mCategoryToChecklistMap.containsKey(nCategoryId)) {
			CategoryChecklistData catData = mCategoryToChecklistMap.get(nCategoryId);		
			Map<Integer, Integer> mapCategoryIdToIndex = new HashMap<Integer, Integer>();
			for (ChecklistData data : catData.mChecklistDataList) {
				// mapCategoryIdToIndex remembers each category's position so later records of that
				// category join the same group.
				if (!mapCategoryIdToIndex.containsKey(data.mCategoryId)) {
					mGroupData.add(new ChecklistGroupData(
							SORTTYPE_CATEGORY,
							data.mCategoryId, ChecklistCategoryDataManager.getInstance().getCategoryName(data.mCategoryId), 0));
					// The group just added is the last element, so its index is size minus 1.
					mapCategoryIdToIndex.put(data.mCategoryId, mGroupData.size()-1);
				}
				int index = mapCategoryIdToIndex.get(data.mCategoryId);
				mGroupData.get(index).addChecklistData(data);				
			}
						
			for (int i = 0; i < mGroupData.size(); i++) {
				mGroupData.get(i).mlstChecklistData = sortData(mGroupData.get(i).mlstChecklistData, ChecklistDataManager.SORTTYPE_CATEGORY);
				mGroupData.get(i).mlstTaskData = sortData(mGroupData.get(i).mlstTaskData, ChecklistDataManager.SORTTYPE_CATEGORY);
			}	
			
			// The sort runs on an array copy, and mGroupData is pointed at the array-backed
			// result.
			ChecklistGroupData[] grpData = mGroupData.toArray(new ChecklistGroupData[0]);
			Arrays.sort(grpData, new GroupDataTitleComparator());		
			mGroupData = Arrays.asList(grpData);			
		}		
	}

}
