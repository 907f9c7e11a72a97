/*
 * Orders ChecklistCategoryData by name, ignoring case, so "apple" sorts before "Banana"; arguments
 * of any other type fail the cast.
 */
package com.dordeto.CheckmarkLite.Data;

import java.util.Comparator;

public class CategoryNameComparator implements Comparator<Object> {

    public int compare(Object d1, Object d2) {
        // Sort by category name
        String strTitle1 = ((ChecklistCategoryData)d1).mName;
        String strTitle2 = ((ChecklistCategoryData)d2).mName;

        return strTitle1.compareToIgnoreCase(strTitle2);
    }
}
