/*
 * Orders ChecklistData entries for display by a primary and then a secondary sort key, both taken
 * from ChecklistDataManager's SORTTYPE constants. Title is added as a final tie-breaker when
 * neither key is title. compareOption sends each key to one field comparison. Date comparisons put
 * entries with a parsable date ahead of those without one. Every method casts its arguments to
 * ChecklistData, so comparing any other type throws ClassCastException.
 */
package com.dordeto.CheckmarkLite.Data;

import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.util.Calendar;
import java.util.Comparator;

public class ChecklistDataComparator implements Comparator<Object>
{
	private Short mPrimarySort;
	private Short mSecondarySort;
	private Short mDefaultSort;

	public ChecklistDataComparator(short nPrimarySort, short nSecondarySort)
	{
		mPrimarySort = nPrimarySort;
		mSecondarySort = nSecondarySort;
		// Title is the default tie-breaker.
		mDefaultSort = ChecklistDataManager.SORTTYPE_TITLE;
	}

	@Override
	public int compare(Object d1, Object d2)
	{
		int nCompare = comparePrimary(d1, d2);
		if (nCompare == 0)
		{
			nCompare = compareSecondary(d1, d2);
			// Title is skipped as a tie-breaker when it is already the primary or secondary key,
			// because comparing it again would only give the same 0.
			if (nCompare == 0 && mDefaultSort != mPrimarySort && mDefaultSort != mSecondarySort)
			{
				nCompare = compareDefault(d1, d2);
			}
		}
		return nCompare;
	}

	private int comparePrimary(Object d1, Object d2)
	{
		return compareOption(mPrimarySort, d1, d2);
	}

	private int compareSecondary(Object d1, Object d2)
	{
		return compareOption(mSecondarySort, d1, d2);
	}

	private int compareDefault(Object d1, Object d2)
	{
		return compareOption(mDefaultSort, d1, d2);
	}

	/**
	 * An unknown sort option returns 0, so it leaves ties in place. SORTTYPE_TITLENOHEADING
	 * compares exactly like SORTTYPE_TITLE.
	 */
	private int compareOption(int nSortOption, Object d1, Object d2)
	{
		int nCompare = 0;
		switch(nSortOption)
		{
			case ChecklistDataManager.SORTTYPE_CATEGORY:
				nCompare = compareCategory(d1, d2);
				break;
			case ChecklistDataManager.SORTTYPE_TITLE:
				nCompare = compareTitle(d1, d2);
				break;
			case ChecklistDataManager.SORTTYPE_PRIORITY:
				nCompare = comparePriority(d1, d2);
				break;
			case ChecklistDataManager.SORTTYPE_DUEDATE:
				nCompare = compareDueDate(d1, d2);
				break;
			case ChecklistDataManager.SORTTYPE_FINISHDATE:
				nCompare = compareFinishDate(d1, d2);
				break;
			case ChecklistDataManager.SORTTYPE_TITLENOHEADING:
				nCompare = compareTitle(d1, d2);
				break;
		}
		return nCompare;
	}
	
	/**
	 * Ascending, so the earliest due date comes first. Entries whose due date and time don't parse
	 * go last, and two such entries tie.
	 */
	private int compareDueDate(Object d1, Object d2)
	{
		ChecklistData data1 = (ChecklistData)d1;
		ChecklistData data2 = (ChecklistData)d2;
		Calendar cal1 = DateTimeFormatter.parseDateTime(data1.mEndDate, data1.mEndTime);
		Calendar cal2 = DateTimeFormatter.parseDateTime(data2.mEndDate, data2.mEndTime);
		int nCompare = 0;
		
		if (cal1 == null && cal2 == null)
		{
			nCompare = 0;
		}
		else if (cal1 != null && cal2 == null)
		{
			nCompare = -1;
		}
		else if (cal1 == null && cal2 != null)
		{
			nCompare = 1;
		}
		else
		{
			nCompare = cal1.compareTo(cal2);
		}
		
		return nCompare;
	}
	
	/**
	 * Descending, because cal2 is compared to cal1, so the most recently finished entry comes
	 * first. Entries without a parsable finish date still go last.
	 */
	private int compareFinishDate(Object d1, Object d2)
	{
		ChecklistData data1 = (ChecklistData)d1;
		ChecklistData data2 = (ChecklistData)d2;
		Calendar cal1 = DateTimeFormatter.parseDateTime(data1.mFinishDate, data1.mFinishTime);
		Calendar cal2 = DateTimeFormatter.parseDateTime(data2.mFinishDate, data2.mFinishTime);
		int nCompare = 0;
		
		if (cal1 == null && cal2 == null)
		{
			nCompare = 0;
		}
		else if (cal1 != null && cal2 == null)
		{
			nCompare = -1;
		}
		else if (cal1 == null && cal2 != null)
		{
			nCompare = 1;
		}
		else
		{
			nCompare = cal2.compareTo(cal1);
		}
		
		return nCompare;
	}
	
	/**
	 * Case-insensitive. A null title on the first entry throws NullPointerException.
	 */
	private int compareTitle(Object d1, Object d2)
	{
		String strTitle1 = ((ChecklistData)d1).mTitle;
		String strTitle2 = ((ChecklistData)d2).mTitle;
		return strTitle1.compareToIgnoreCase(strTitle2);
	}

	/**
	 * Sorts by the category name looked up for each id, not by the id number, and ignores case.
	 */
	private int compareCategory(Object d1, Object d2)
	{
		String strCat1 = ChecklistCategoryDataManager.getInstance().getCategoryName(((ChecklistData)d1).mCategoryId);
		String strCat2 = ChecklistCategoryDataManager.getInstance().getCategoryName(((ChecklistData)d2).mCategoryId);
		return strCat1.compareToIgnoreCase(strCat2);
	}

	/**
	 * The higher priority value sorts first. For example, priorities 3 and 1 give 1 − 3 = −2, so
	 * priority 3 goes ahead. Subtracting two shorts in int arithmetic cannot overflow.
	 */
	private int comparePriority(Object d1, Object d2)
	{
		short nPriority1 = ((ChecklistData)d1).mPriority;
		short nPriority2 = ((ChecklistData)d2).mPriority;
		return nPriority2 - nPriority1;
	}
}
