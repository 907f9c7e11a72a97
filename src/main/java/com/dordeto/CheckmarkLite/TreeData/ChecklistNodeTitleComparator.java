/*
 * Orders CheckListNode objects by title, ignoring case, so "apple" precedes "Banana"; other
 * argument types or null titles throw.
 */
package com.dordeto.CheckmarkLite.TreeData;

import java.util.Comparator;

public class ChecklistNodeTitleComparator implements Comparator<Object> 
{
	@Override
	public int compare(Object d1, Object d2)
	{
		String strTitle1 = ((CheckListNode)d1).getData().mTitle;
		String strTitle2 = ((CheckListNode)d2).getData().mTitle;
		
		return strTitle1.compareToIgnoreCase(strTitle2);
	}

}
