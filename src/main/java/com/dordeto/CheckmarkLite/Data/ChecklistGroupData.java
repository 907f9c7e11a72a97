/*
 * Describes one heading group in the checklist view, along with the fixed group tables for each
 * grouping scheme: title with no heading, due date, finished date, priority and first letter. For
 * each scheme, an index constant selects a label from a *_TYPE array and a background code from
 * the matching *_BGTYPE array. A group instance keeps its items in two lists, which
 * addChecklistData fills according to the mixed-display setting. It turns its mResourceType into
 * drawable ids for the header background and the divider.
 */
package com.dordeto.CheckmarkLite.Data;

import android.view.View;

import com.dordeto.CheckmarkLite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChecklistGroupData {
	// @formatter:off

	// Common bgtype
	public static final int								TITLENOHEADING		= 0;
	/**
	 * GroupExpandStateManager loops over each *_COUNT to register one expand flag per group index.
	 * A new index therefore needs its COUNT raised together with its label and background entries.
	 */
	public static final int								TITLENOHEADING_COUNT	= 1;
	public static final String[]	TITLENOHEADING_TYPE	=
														{
		"A - Z"
													};
	/**
	 * Background codes use the mResourceType scale of getBackgroundResource: 0 is the default
	 * drawable, 1 red, 2 gray and 3 orange.
	 */
	public static final int[]			TITLENOHEADING_BGTYPE	=
														{
		0
													};

	// Due type
	public static final int								DUEDATE_PASTDUE		= 0;
	public static final int								DUEDATE_TODAY		= 1;
	public static final int								DUEDATE_TOMORROW	= 2;
	public static final int								DUEDATE_WEEK		= 3;
	public static final int								DUEDATE_FUTURE		= 4;
	public static final int								DUEDATE_NODUEDATE	= 5;
	public static final int								DUEDATE_COUNT		= 6;

	public static final String[]	DUEDATE_TYPE	=
														{
		"Past Due",
														"Today",
														"Tomorrow",
														"In a Week",
														"Future",
														"No Due Date"
													};

	/**
	 * Past Due gets 1 (red) and No Due Date gets 2 (gray), while the four dated groups use 0.
	 */
	public static final int[]			DUEDATE_BGTYPE	=
														{
		1,
														0,
														0,
														0,
														0,
														2
													};

	// Finished type
	public static final int								FINISHEDDATE_TODAY		= 0;
	public static final int								FINISHEDDATE_YESTERDAY	= 1;
	public static final int								FINISHEDDATE_LASTWEEK	= 2;
	public static final int								FINISHEDDATE_LASTMONTH	= 3;
	public static final int								FINISHEDDATE_HISTORY	= 4;
	public static final int FINISHEDDATE_COUNT	= 5;

	public static final String[]	FINISHEDDATE_TYPE	=
														{
		"Today",
														"Yesterday",
														"Last Week",
														"Last Month",
														"History"
													};

	/**
	 * Only History gets 2 (gray).
	 */
	public static final int[]			FINISHEDDATE_BGTYPE	=
														{
		0,
														0,
														0,
														0,
														2
													};

	// Priority type
	public static final int								PRIORITY_HIGH	= 0;
	public static final int								PRIORITY_MEDIUM	= 1;
	public static final int								PRIORITY_LOW	= 2;
	public static final int								PRIORITY_NONE	= 3;
	public static final int PRIORITY_COUNT = 4;

	public static final String[]	PRIORITY_TYPE	=
													{
		"High",
														"Medium",
														"Low",
														"None"
													};

	/**
	 * High is 1 (red), Medium 3 (orange), Low 0 and None 2 (gray).
	 */
	public static final int[]			PRIORITY_BGTYPE	=
														{
		1,
														3,
														0,
														2
													};

	// Letter type
	public static final int LETTER_NONALPHABET = 0;
	/**
	 * Index 0 is taken by the non-alphabet group, so each letter's index is its alphabet position
	 * plus one; for example, LETTER_C is 3.
	 */
	public static final int LETTER_A = 1;
	public static final int LETTER_B = 2;
	public static final int LETTER_C = 3;
	public static final int LETTER_D = 4;
	public static final int LETTER_E = 5;
	public static final int LETTER_F = 6;
	public static final int LETTER_G = 7;
	public static final int LETTER_H = 8;
	public static final int LETTER_I = 9;
	public static final int LETTER_J = 10;
	public static final int LETTER_K = 11;
	public static final int LETTER_L = 12;
	public static final int LETTER_M = 13;
	public static final int LETTER_N = 14;
	public static final int LETTER_O = 15;
	public static final int LETTER_P = 16;
	public static final int LETTER_Q = 17;
	public static final int LETTER_R = 18;
	public static final int LETTER_S = 19;
	public static final int LETTER_T = 20;
	public static final int LETTER_U = 21;
	public static final int LETTER_V = 22;
	public static final int LETTER_W = 23;
	public static final int LETTER_X = 24;
	public static final int LETTER_Y = 25;
	public static final int LETTER_Z = 26;
	public static final int LETTER_COUNT = 27;
	
	
	/**
	 * Index 0 holds "#", keeping the letters aligned with the LETTER_* constants.
	 */
	public static final String[]	LETTER_TYPE		=
													{
		"#",
														"A",
														"B",
														"C",
														"D",
														"E",
														"F",
														"G",
														"H",
														"I",
														"J",
														"K",
														"L",
														"M",
														"N",
														"O",
														"P",
														"Q",
														"R",
														"S",
														"T",
														"U",
														"V",
														"W",
														"X",
														"Y",
														"Z"
													};

	/**
	 * Only the "#" group gets 2 (gray).
	 */
	public static final int[]			LETTER_BGTYPE	=
														{
		2,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0,
														0
													};

	// @formatter:on

	public ChecklistGroupData(Short nSortType, Integer nGrpType, String strTitle, int nResourceType) {
		mSortType = nSortType;
		mGroupType = nGrpType;
		mTitle = strTitle;

		mResourceType = nResourceType;

		// Both lists start empty, so removeChecklistData on a new group changes nothing.
		mlstChecklistData = new ArrayList<ChecklistData>();
		mlstTaskData = new ArrayList<ChecklistData>();

		mView = null;
	}

	/**
	 * The mixed-display setting is read on every call. removeChecklistData finds an entry only
	 * while that setting still has the value it had when the entry was added.
	 */
	public void addChecklistData(ChecklistData data) {

		// With mixed display on, every item, tasks included, goes to mlstChecklistData, and
		// mlstTaskData is left untouched.
		if (SettingsDataManager.getInstance().mSettingsData.mMixedDisplay) {
			mlstChecklistData.add(data);
		} else {
			// type 1 is a task
			if (data.mType == 1) {
				mlstTaskData.add(data);
			} else {
				mlstChecklistData.add(data);
			}
		}
	}

	/**
	 * Removes only the first entry with the same mChecklistId, from the list that
	 * addChecklistData chose. If no entry matches, both lists stay unchanged.
	 */
	public void removeChecklistData(ChecklistData data) {

		// type 1 is a task; with mixed display it was kept with the checklists
		if (data.mType == 1 && !SettingsDataManager.getInstance().mSettingsData.mMixedDisplay) {
			Iterator<ChecklistData> iter = mlstTaskData.iterator();
			ChecklistData d;

			while (iter.hasNext()) {
				d = iter.next();
				// Matching uses mChecklistId rather than object identity, so a different instance
				// with the same id removes the stored entry.
				if (d.mChecklistId == data.mChecklistId) {
					iter.remove();
					break;
				}
			}
		} else {
			Iterator<ChecklistData> iter = mlstChecklistData.iterator();
			ChecklistData d;

			while (iter.hasNext()) {
				d = iter.next();
				if (d.mChecklistId == data.mChecklistId) {
					iter.remove();
					break;
				}
			}
		}
	}

	/**
	 * Any mResourceType outside 1 to 3 reaches the default case and gets the plain drawable; for
	 * example, 7 gives bg_checklistview_group.
	 */
	public int getBackgroundResource() {
		int nResource;

		switch (mResourceType) {
		default:
		case 0:
			nResource = R.drawable.bg_checklistview_group;
			break;
		case 1:
			nResource = R.drawable.bg_checklistview_group_red;
			break;
		case 2:
			nResource = R.drawable.bg_checklistview_group_gray;
			break;
		case 3:
			nResource = R.drawable.bg_checklistview_group_orange;
			break;
		}

		return nResource;
	}

	/**
	 * Uses the same 0 to 3 mapping as getBackgroundResource, so for a given mResourceType the
	 * header and divider always get the same colour.
	 */
	public int getDividerResource() {
		int nResource;

		switch (mResourceType) {
		default:
		case 0:
			nResource = R.drawable.img_divider_group;
			break;
		case 1:
			nResource = R.drawable.img_divider_group_red;
			break;
		case 2:
			nResource = R.drawable.img_divider_group_gray;
			break;
		case 3:
			nResource = R.drawable.img_divider_group_orange;
			break;
		}

		return nResource;
	}

	/**
	 * Holds every item when mixed display is on; otherwise it holds only items whose mType is not
	 * 1.
	 */
	public List<ChecklistData>	mlstChecklistData;
	/**
	 * addChecklistData fills this list only when mixed display is off, and only with items whose
	 * mType is 1.
	 */
	public List<ChecklistData>	mlstTaskData;

	public Short							mSortType;
	public Integer							mGroupType;
	public String							mTitle;
	/**
	 * Colour code read by getBackgroundResource and getDividerResource.
	 */
	public int								mResourceType;
	public View								mView;
}
