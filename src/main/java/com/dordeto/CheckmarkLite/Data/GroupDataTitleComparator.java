/*
 * Orders groups by title, ignoring case, so "apple" sorts before "Banana".
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.Comparator;

public class GroupDataTitleComparator implements Comparator<Object> {
	public int compare(Object d1, Object d2) {
		String strTitle1 = ((ChecklistGroupData) d1).mTitle;
		String strTitle2 = ((ChecklistGroupData) d2).mTitle;

		return strTitle1.compareToIgnoreCase(strTitle2);
	}
}
