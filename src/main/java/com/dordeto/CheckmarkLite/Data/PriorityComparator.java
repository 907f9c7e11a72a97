/*
 * Orders checklist items by descending mPriority value: priority 3 sorts before 2, and equal
 * priorities compare as 0.
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Object> {
	public int compare(Object d1, Object d2) {
		int result = 0;
		short nPriority1 = ((ChecklistData) d1).mPriority;
		short nPriority2 = ((ChecklistData) d2).mPriority;

		if (nPriority1 < nPriority2) {
			result = 1;
		} else if (nPriority1 > nPriority2) {
			result = -1;
		}

		return result;
	}
}
