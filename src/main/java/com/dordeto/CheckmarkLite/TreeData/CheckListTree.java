/*
 * Wraps the generic Tree for checklist items, delegating both totals to the root CheckListNode,
 * which it must be, passing false.
 */
package com.dordeto.CheckmarkLite.TreeData;

public class CheckListTree extends Tree<CheckListItem> 
{
	public CheckListTree()
	{
		super();
	}

	public int getTotalCheckableItem() 
	{ 
		return ((CheckListNode)this.getRootElement()).getTotalCheckableItem(false); 
	}
	public int getTotalCheckedItem() 
	{ 
		return ((CheckListNode)this.getRootElement()).getTotalCheckedItem(false); 
	}
}
