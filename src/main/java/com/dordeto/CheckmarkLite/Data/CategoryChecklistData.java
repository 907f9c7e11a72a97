/*
 * Groups the checklists of one category with task and checklist counters; a new instance starts
 * with both counts at zero and an empty list.
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.ArrayList;
import java.util.List;

public class CategoryChecklistData {
	public int mTaskCount;
	public int mChecklistCount;
	public List<ChecklistData> mChecklistDataList = null;

	public CategoryChecklistData() {
		mChecklistDataList = new ArrayList<ChecklistData>();
		mTaskCount = 0;
		mChecklistCount = 0;
	}
}
