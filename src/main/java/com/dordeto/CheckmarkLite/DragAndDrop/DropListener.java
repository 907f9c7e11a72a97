/*
 * Callback reporting that a dragged list item moved between two positions.
 */
package com.dordeto.CheckmarkLite.DragAndDrop;

public interface DropListener {
void onDrop(int from, int to);
}
