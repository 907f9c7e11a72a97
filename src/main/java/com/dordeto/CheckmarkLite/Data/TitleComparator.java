/*
 * Orders ChecklistData objects by title, ignoring case; any other object type fails the cast.
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.Comparator;

public class TitleComparator implements Comparator<Object> 
{
	@Override
	public int compare(Object d1, Object d2) 
	{
		String strTitle1 = ((ChecklistData)d1).mTitle;
		String strTitle2 = ((ChecklistData)d2).mTitle;
		return strTitle1.compareToIgnoreCase(strTitle2); 
	}
}
