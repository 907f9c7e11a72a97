/*
 * Tracks whether each group heading is expanded, separately for each sort mode. The constructor
 * sets every group index of the due date, finish date, priority, letter and no-heading modes to
 * true, using the COUNT constants from ChecklistGroupData. Category mode is filled from the
 * category keys that exist when the constructor runs. setExpandData only updates entries that
 * already exist, and getExpandData returns true for anything not stored.
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.HashMap;
import java.util.Map;

public class GroupExpandStateManager {
	public GroupExpandStateManager() {
		Map<Integer, Boolean> groupMap;

		// Due Date
		groupMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ChecklistGroupData.DUEDATE_COUNT; i++) {
			groupMap.put(i, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_DUEDATE, groupMap);
		
		// Finished Date
		groupMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ChecklistGroupData.FINISHEDDATE_COUNT; i++) {
			groupMap.put(i, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_FINISHDATE, groupMap);
		
		// Priority
		groupMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ChecklistGroupData.PRIORITY_COUNT; i++) {
			groupMap.put(i, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_PRIORITY, groupMap);
		
		// Alphabet
		groupMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ChecklistGroupData.LETTER_COUNT; i++) {
			groupMap.put(i, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_TITLE, groupMap);
		
		
		// Title (No heading)
		groupMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ChecklistGroupData.TITLENOHEADING_COUNT; i++) {
			groupMap.put(i, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_TITLENOHEADING, groupMap);

		// Category
		groupMap = new HashMap<Integer, Boolean>();
		// Category keys are captured only once. A category added later has no entry, so changes to
		// it are dropped and it always reads as expanded.
		for (Integer nKey : ChecklistCategoryDataManager.getInstance().mCategoryList.keySet()) {
			groupMap.put(nKey, true);
		}
		mSortTypeMap.put(ChecklistDataManager.SORTTYPE_CATEGORY, groupMap);
	}

	public void setExpandData(short nSortType, int nGroupType, boolean bExpanded) {
		if (mSortTypeMap.containsKey(nSortType) == false) {
			return;
		} else {
			Map<Integer, Boolean> grpMap = mSortTypeMap.get(nSortType);

			// The inner map never grows; for example, due-date group 6 is outside DUEDATE_COUNT
			// and is silently ignored.
			if (grpMap.containsKey(nGroupType) == false) {
				return;
			} else {
				grpMap.put(nGroupType, bExpanded);
			}
		}
	}

	// Returns the stored flag; unknown sort types or groups yield true
	public boolean getExpandData(short nSortType, int nGroupType) {
		if (mSortTypeMap.containsKey(nSortType) == false) {
			return true;
		}

		Map<Integer, Boolean> grpMap = mSortTypeMap.get(nSortType);

		if (grpMap.containsKey(nGroupType) == false) {
			return true;
		} else {
			return grpMap.get(nGroupType);
		}
	}

	/**
	 * Outer key is the sort type; inner key is the group index, or the category key in category
	 * mode.
	 */
	public Map<Short, Map<Integer, Boolean>>	mSortTypeMap	= new HashMap<Short, Map<Integer, Boolean>>();
}
