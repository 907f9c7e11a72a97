/*
 * Callback reporting which list position the user removed.
 */
package com.dordeto.CheckmarkLite.DragAndDrop;

public interface RemoveListener {
void onRemove(int which);
}
