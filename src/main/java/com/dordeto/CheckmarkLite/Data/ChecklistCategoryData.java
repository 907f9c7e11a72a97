/*
 * Holds a category's id, name and visibility flag, plus the display names of the four built-in
 * views.
 */
package com.dordeto.CheckmarkLite.Data;

public class ChecklistCategoryData {
	public static final String ALL = "All     ";
	public static final String DELETED = "Trash";
	public static final String FAVORITES = "Favorites";
	public static final String FINISHED = "Finished";
	
	public int mCategoryId;
	public String mName;
	public boolean mVisible;
}
