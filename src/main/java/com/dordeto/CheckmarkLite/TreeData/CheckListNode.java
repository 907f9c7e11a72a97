package com.dordeto.CheckmarkLite.TreeData;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Tree of checklist nodes, each wrapping a CheckListItem whose mType is 0 for a category, 1 for an
 * item and 2 for the root. Counts, flags and units are read only from type 1 nodes. Most methods
 * cast parent and children to CheckListNode and expect every non-root node to have a parent chain
 * ending at a type 2 node. Methods that update the UI expect category children to have a non-null
 * mView.
 */
public class CheckListNode extends TreeNode<CheckListItem> {       
    /**
     * Constructor for checklist node
     * @param nType Node type of the checklist node (0 = category, 1 = checklist item, 2 = root)
     */
    public CheckListNode(int nType)
    {
        super();
        data = new CheckListItem();
        data.mType = nType;
    }
    
    /**
     * Get nested level of the node (0 = top leve, 1 = second level, 2 = third level...)
     * @return Nested level of the node
     */
    public int getNestedLevel()
    {
        if (data.mType == CheckListItem.NODETYPE_ROOT) return 0;
        // The root is level 0, so its direct children are level 1. A node with a null parent that
        // is not type 2 throws a NullPointerException here.
        return ((CheckListNode)parent).getNestedLevel() + 1;
    }
    
    /**
     * Get total number of checkable items of the node and all of its children
     * @param bFlagedOnly Flag to indicate if we only interested in flagged item only
     * @return Total number of items
     */
    public int getTotalCheckableItem(boolean bFlagedOnly)
    {
        int nCount;
        
        // A type 1 node counts as a single item even if it has children, so a node demoted to an
        // item hides its children from every total.
        if (data.mType != CheckListItem.NODETYPE_ITEM) {
            List<TreeNode<CheckListItem>> lstNode = getChildren();
            nCount = 0;
            for(TreeNode<CheckListItem> node: lstNode)
            {
                nCount += ((CheckListNode)node).getTotalCheckableItem(bFlagedOnly);
            }
        } else {
            // With bFlagedOnly, an unflagged item adds 0 instead of 1.
            nCount = bFlagedOnly? (data.mFlagged? 1 : 0) : 1;
        }
        
        return nCount;
    }
    
    /**
     * Get caluated total items that are checked
     * @param bFlagedOnly Flag to only include flagged items
     * @return Total number of checked items
     */
    public int getTotalCheckedItem(boolean bFlagedOnly)
    {
        int nCount;
        
        if (data.mType != CheckListItem.NODETYPE_ITEM) {
            List<TreeNode<CheckListItem>> lstNode = getChildren();
            nCount = 0;
            for(TreeNode<CheckListItem> node: lstNode)
            {
                nCount += ((CheckListNode)node).getTotalCheckedItem(bFlagedOnly);
            }
        } else {
            // Example with bFlagedOnly: a checked but unflagged item counts 0, and a flagged,
            // checked item counts 1.
            nCount = bFlagedOnly? (data.mFlagged && data.mChecked?1:0) : (data.mChecked?1:0);
        }
        
        return nCount;
    }

    /**
     * Returns all the category node in the checklist node
     * (This call does not include the root node and excluded the current node
     * @param catNodelst list of category node (to be return)
     * @param nodeSelected the current node
     */
    public void getAllCategoryNode(List<CheckListNode> catNodelst, CheckListNode nodeSelected)
    {
        for(TreeNode<CheckListItem> node: getChildren())
        {
            // Make sure to exclude the selected node and its parent (since it's alread category)
            if (nodeSelected != node)
            {
                // The node's current parent is excluded, as are nodeSelected and everything below
                // it, because the walk does not enter nodeSelected. Results are appended in
                // pre-order to the caller's list, which is not cleared.
                if (node.data.mType == CheckListItem.NODETYPE_CATEGORY && node != nodeSelected.parent)
                {
                    catNodelst.add((CheckListNode)node);
                }
                
                // Add any children category node of the current node
                ((CheckListNode)node).getAllCategoryNode(catNodelst, nodeSelected);
            }
        }
    
    }
    
    /**
     * Get the active view node for the current node/children of current node
     * @return Checklist node that is active in this view
     */
    public CheckListNode getActiveViewNode()
    {
        // If the current node is active view, return its node
        if (data.mIsActiveView)
        {
            return this;
        }
        
        // It's not the current node, search in its children
        for(TreeNode<CheckListItem> node: getChildren())
        {
            // Depth-first, pre-order. The first node with mIsActiveView wins, and null means none
            // was found in this subtree.
            CheckListNode nodeView = ((CheckListNode)node).getActiveViewNode();
            if (nodeView != null)
            {
                return nodeView;
            }
        }
        
        // We didn't find the active view
        return null;
    }
    
    /**
     * Return whether the checklist node is checked
     * @return Checked or not checked
     */
    public boolean isChecked()
    {
        int nTotalItem = getTotalCheckableItem(false);
        // A node with no items under it counts as unchecked, not as vacuously complete.
        return nTotalItem == 0?false:nTotalItem == getTotalCheckedItem(false);
    }
    
    /**
     * Check/Uncheck the checklist node and its children
     * @param bChecked Whether to check or uncheck the node
     */
    public void checkNode(boolean bChecked)
    {
        for(TreeNode<CheckListItem> node: getChildren())
        {
            ((CheckListNode)node).checkNode(bChecked);
        }
        
        // The root never stores a checked state. Children are set before their parent.
        if (data.mType != CheckListItem.NODETYPE_ROOT)
        {
            data.mChecked = bChecked;
        }
    }

    
    /** 
     * Check whether the node needs to be checked and update the checked text/image
     * based on its children checked state
     * @param bEditMode Whether the app is in edit mode or not (to pick the right image)
     */
    public void checkParentNode(boolean bEditMode)
    {
        CheckListNode nodeParent = (CheckListNode)parent;
        
        // If the node is the root node, there is no need to update it since it doesn't have any UI
        // that needs to be updated... so let's end the function here
        if (nodeParent.data.mType == CheckListItem.NODETYPE_ROOT) return;
        
        // A parent that is a type 1 node gets no UI update, but the walk still continues above it.
        if (nodeParent.getData().mType == CheckListItem.NODETYPE_CATEGORY) {
            CheckListItem item = nodeParent.getData();
            
            // Check/Uncheck the parent node and update its done display list
            boolean bFlagedOnly = isFlagedOnly(this);
            Integer nTotalCheckableItem =nodeParent.getTotalCheckableItem(bFlagedOnly);
            Integer nTotalCheckedItem = nodeParent.getTotalCheckedItem(bFlagedOnly);
            // Compared via intValue() because == on two Integer objects compares references once
            // values leave the small boxed cache. A category with 0 countable items under the
            // current filter becomes checked here, since 0 == 0.
            item.mChecked = (nTotalCheckableItem.intValue() == nTotalCheckedItem.intValue());
            
            // Display the string of the check item (Done/Total) in the checklist
            String strTotal = nodeParent.getProgressString();
            
            // Get the category text view and reset its value to original text + progress string
            TextView txtCategory = (TextView)item.mView.findViewById(R.id.checklist_detail_textview_category);
            txtCategory.setText(item.mTitle + " " + strTotal);
            
            // Get both button in and update it from there
            Button btnCheck = (Button)item.mView.findViewById(R.id.checklist_detail_button_check);
            if (bEditMode) {
                btnCheck.setBackgroundResource((item.mChecked)?R.drawable.btn_checked_grayed:R.drawable.btn_unchecked_grayed);
            } else {
                btnCheck.setBackgroundResource(item.mChecked?R.drawable.button_checked:R.drawable.button_unchecked);
            }          
        }
        
        ((CheckListNode)parent).checkParentNode(bEditMode);
    }
    
    
    /**
     *  Check/Uncheck the children node and update the display
     * @param bChecked Whether to check the node
     * @param bEditMode Whether the app is in edit mode or not (to pick the right image)
     */
    public void checkChildrenNode(boolean bChecked, boolean bEditMode)
    {
        for(TreeNode<CheckListItem> node: getChildren())
        {
            ((CheckListNode)node).checkChildrenNode(bChecked, bEditMode);
        }
        
        if (data.mType != CheckListItem.NODETYPE_ROOT)
        {
            data.mChecked = bChecked;
            
            // Nodes without a view only get their data updated.
            if (data.mView != null)
            {
                Button btnCheck = (Button)data.mView.findViewById(R.id.checklist_detail_button_check);
                if (bEditMode) {
                    btnCheck.setBackgroundResource(bChecked?R.drawable.btn_checked_grayed:R.drawable.btn_unchecked_grayed);
                } else {
                    btnCheck.setBackgroundResource(bChecked?R.drawable.button_checked:R.drawable.button_unchecked);
                }
                
                if (data.mType == CheckListItem.NODETYPE_CATEGORY)
                {
                    TextView txtCategory = (TextView)data.mView.findViewById(R.id.checklist_detail_textview_category);
                    txtCategory.setText(data.mTitle + " " + getProgressString());
                }
            }    
        }
    }
    
    /**
     * Flag children node
     * @param bFlagged Flagged or not flagged
     */
    public void flagChildrenNode(boolean bFlagged)
    {
        for(TreeNode<CheckListItem> node: getChildren())
        {
            ((CheckListNode)node).flagChildrenNode(bFlagged);
        }
        
        // Only items (type 1) carry a flag. Categories and the root are recursed into but never
        // flagged.
        if (data.mType != CheckListItem.NODETYPE_ROOT && 
            data.mType != CheckListItem.NODETYPE_CATEGORY)
        {
            data.mFlagged = bFlagged;
            
            if (data.mView != null)
            {
                Button btnFlag = (Button)data.mView.findViewById(R.id.checklist_detail_button_flag);
                btnFlag.setBackgroundResource((bFlagged)?R.drawable.button_flagged:R.drawable.button_unflagged);
            }  
        }
    }
    
    /**
     * Get the string used to display done/total item on the category node
     * @return Calculate progress string
     */
    public String getProgressString()
    {
        boolean bFlagedOnly = isFlagedOnly(this);
        Integer nTotalCheckableItem =getTotalCheckableItem(bFlagedOnly);
        String strProgress;
        
        if (nTotalCheckableItem == 0) 
        {
            strProgress = "";
        } else {
            Integer nTotalCheckedItem = getTotalCheckedItem(bFlagedOnly);
            // Example: 2 of 5 countable items checked gives "(2/5)". With no countable items the
            // string is empty, leaving a trailing space after the title.
            strProgress = "(" + nTotalCheckedItem.toString() + "/" + nTotalCheckableItem.toString() + ")";
        }
        
        return strProgress;
    }
    
    /**
     * Get the total number of all children number items
     * @return Total number, MAX_VALUE if there is no number items
     */
    public Double getTotalNumber()
    {
        if (data.mType != CheckListItem.NODETYPE_ITEM)
        {
            Double dTotal = Double.MAX_VALUE;
            
            for(TreeNode<CheckListItem> node: getChildren())
            {
                double dVal = ((CheckListNode)node).getTotalNumber();
                if (dVal != Double.MAX_VALUE)
                {
                    // Special case, we have a value in the current children number, first
                    // replace the value instead of adding to MAX_VALUE
                    dTotal = (dTotal == Double.MAX_VALUE)?dVal:dTotal + dVal;
                }
            }
            
            return dTotal;
        } else {
            // MAX_VALUE in mNumber marks an item with no number and becomes the Double.MAX_VALUE
            // sentinel.
            return (data.mNumber == Integer.MAX_VALUE)?Double.MAX_VALUE:data.mNumber.doubleValue() ;
        }
    }
    
    /**
     * Get the unit used by the checklist items
     * @return Unit string if there is one unit for the whole list, null if there are two or more different unit
     */
    public String getUnit()
    {
        if (data.mType != CheckListItem.NODETYPE_ITEM)
        {
            String strUnit = null;
            
            for(TreeNode<CheckListItem> node: getChildren())
            {
                String strUnitChild = ((CheckListNode)node).getUnit();
                
                // Children returning null are skipped. So null, "kg", "kg" gives "kg", while "kg",
                // "lb" gives null.
                if (strUnit == null) {
                    strUnit = strUnitChild;
                } else {
                    if (strUnitChild != null && strUnit != null && !strUnit.equals(strUnitChild))
                    {
                        // More than one unit is used
                        return null;
                    }
                    
                }
            } 
            
            return strUnit;
        } else {
            return data.mUnit;
        }
    }
    
    
    /**
     * Return if we only want to count flagged items only
     * @param node NodeItem to extract the view mode from
     * @return Whether only counting flagged items
     */
    public boolean isFlagedOnly(CheckListNode node)
    {
        // Only the topmost node's mShowMode decides, whatever node the walk starts from.
        if (node.parent == null)
        {
            // Show modes 3 and 5 are the flagged views
            return (node.getData().mShowMode == ChecklistItemMenuHandler.SHOW_FLAGGEDONLY ||
                    node.getData().mShowMode == ChecklistItemMenuHandler.SHOW_FLAGUNCHECKEDONLY);
        } else {
            return isFlagedOnly((CheckListNode)node.parent);
        }
    }
    
    
    /**
     * Show checked item
     * @param nShowMode Show mode (0 = all, 1 = checked, 2 = unchecked)
     * @param bIsExpand Whether to expand
     */
    public void showCheckedChildrenNodes (int nShowMode, boolean bIsExpand)
    {
        for (TreeNode<CheckListItem> node : getChildren())
        {
            CheckListItem data = node.getData();
            
            if (data.mType == CheckListItem.NODETYPE_CATEGORY)
            {
                // Children expanding, only use the node expanding setting, not category's expand all setting
                boolean bIsExpandChild = (data.mExpanded && bIsExpand)?true:false;
                
                // Show all the checked children node
                ((CheckListNode)node).showCheckedChildrenNodes(nShowMode, bIsExpandChild);
                
                // If we are showing all, make the category visible or if we are searching for checked/unchecked
                // item, let's see it if there are those item,
                boolean bShow = (nShowMode == ChecklistItemMenuHandler.SHOW_ALL ||
                                 ((CheckListNode)node).getTotalCheckedItem(false) > 0 && nShowMode == ChecklistItemMenuHandler.SHOW_CHECKEDONLY ||
                                (((CheckListNode)node).getTotalCheckableItem(false) > ((CheckListNode)node).getTotalCheckedItem(false)) && nShowMode == ChecklistItemMenuHandler.SHOW_UNCHECKEDONLY)?true:false;
                
                // && binds tighter than ||, so each mode test above pairs its count with its own
                // mode number. A category shows only when its parent branch is expanded.
                data.mView.setVisibility((bShow && bIsExpand)?View.VISIBLE:View.GONE);
                TextView txtCategory = (TextView)data.mView.findViewById(R.id.checklist_detail_textview_category);
                txtCategory.setText(data.mTitle + " " +((CheckListNode)node).getProgressString());
            } else 
            {
                // This is a checklist item, see if we need to show it
                data.mView.setVisibility((bIsExpand &&  !(data.mChecked && nShowMode == ChecklistItemMenuHandler.SHOW_UNCHECKEDONLY) &&  !(data.mChecked == false && nShowMode == ChecklistItemMenuHandler.SHOW_CHECKEDONLY))?View.VISIBLE:View.GONE);
            }
        }
    }

    /**
     * Show the flagged item in the list
     * @param bIsExpand Whether the node is expanded
     * @param bCheck Whether it's flag and unchecked option
     * @return Whether or not there is anything to show
     */
    public boolean showFlaggedChildrenNodes (boolean bIsExpand, boolean bCheck)
    {
        // Assume that there is nothing to show
        boolean bHasFlaggedChild = false;
        
        // Loop through each child
        for (TreeNode<CheckListItem> node : getChildren())
        {
            CheckListItem data = node.getData();
            
            if (data.mType == CheckListItem.NODETYPE_CATEGORY)
            {
                boolean bIsExpandChild = (data.mExpanded && bIsExpand)?true:false;
                // The returned value ignores expansion, so a collapsed category still reports
                // flagged content to its parent.
                boolean bShow = ((CheckListNode)node).showFlaggedChildrenNodes(bIsExpandChild, bCheck);
                data.mView.setVisibility((bShow && bIsExpand)?View.VISIBLE:View.GONE);
                if (bShow)
                {
                    // If one of our child node has item to show, we know that at least this level has item to show
                    bHasFlaggedChild = true;
                }    
                
                // This line is only for a real category, not the root
                TextView txtCategory = (TextView)data.mView.findViewById(R.id.checklist_detail_textview_category);
                txtCategory.setText(data.mTitle + " " +((CheckListNode)node).getProgressString());
                
            } else 
            {
                // With bCheck, flagged items that are already checked are hidden. Without it,
                // every flagged item is shown.
                data.mView.setVisibility(((data.mFlagged) && bIsExpand && (!bCheck || !data.mChecked))?View.VISIBLE:View.GONE);
                if (data.mFlagged && (!bCheck || (bCheck && !data.mChecked)))
                {
                    bHasFlaggedChild = true;
                }
            }
        }
        
        return bHasFlaggedChild;
    }

    /**
     * Search node
     * @param strExpand String to search for
     * @return Whether object is found
     */
    public boolean searchNode(String strExpand)
    {
        boolean bFound = false;
        
        for(TreeNode<CheckListItem> node: getChildren())
        {
            CheckListItem data = node.getData();
            
            if (data.mType == CheckListItem.NODETYPE_CATEGORY)
            {
                // We have a category: its children are always searched, and it shows when it or a child matches
                boolean bChildFound = ((CheckListNode)node).searchNode(strExpand);
                boolean bShow = (findString(data, strExpand) || bChildFound)?true:false;
                bFound = bShow?true:bFound;
                data.mView.setVisibility(bShow?View.VISIBLE:View.GONE);
                
                // Flag that this category was found, so if it's toggle  to expand, the child will be visible
                data.mSearchFound = bShow;
            } else 
            {
                boolean bShow = findString(data, strExpand);
                data.mView.setVisibility(bShow?View.VISIBLE:View.GONE);
                bFound = bShow?true:bFound;
                
                // Flag that this item was found, so if it's toggle  to expand, the item will be visible
                data.mSearchFound = bShow;
            }      
        }
        
        return bFound;
    }


    /**
     * Find string in the checklist item
     * @param list Item to search in
     * @param strFind String to find
     * @return Whether the string is found or not
     */
    private boolean findString (CheckListItem list, String strFind)
    {   
        // Case-insensitive substring match on the title only. An empty search string matches every
        // title.
        boolean bFoundTopic = list.mTitle.toLowerCase().contains(strFind.toLowerCase());
        
        return bFoundTopic;
    }
    
    /**
     * Get in the node is expandable (which will have children, category only)
     * @return Is Expandable or not
     */
    public boolean IsNodeExpandable()
    {
        // True only when some child has children of its own. Direct children that are all leaves
        // give false.
        for(TreeNode<CheckListItem> node: getChildren())
        {
            if (node.getChildren().size() > 0)
            {
                return true;
            }
        }
        return false;
    }   
    
    
    
    
    /**
     * Expand/collapse the children and update their visibility for the show mode
     * @param bIsExpand Whether the node is expanded
     * @param nShowMode Show mode  (Checked, Unchecked, Searched, Notes, All)
     * @param bAll Expand All or Collapse All
     * @return Whether any child is visible
     */
    public boolean expandNode(boolean bIsExpand, int nShowMode, boolean bAll)
    {
        boolean bHasChild = false;
        
        for(TreeNode<CheckListItem> node: getChildren())
        {
            CheckListItem data = node.getData();
            
            // Special case, in all mode, we still need to work with category since it needs to display the top level category
            if (data.mType == CheckListItem.NODETYPE_ITEM)
            {
                boolean bVisible= false;
                
                // Check if it's visible... If you check this logic in difference ways... you might thin that it should pass
                // mode result to the next level and decide the visibility based on parent's status, but not really... because we
                // don't show category in normal mode, but we do in other search mode... to show the item under the category if the category is
                // visible, but then if the item is visible, the category must be visible which is how it get its visibility...
                // too much complicated for no reason..
                
                // Rule 1 --> Mode is Always visible
                if (nShowMode == ChecklistItemMenuHandler.SHOW_ALL) bVisible = true;
                
                // Rule 2 --> Checked or Not Checked condition
                if (nShowMode == ChecklistItemMenuHandler.SHOW_UNCHECKEDONLY && !data.mChecked) bVisible = true;
                if (nShowMode == ChecklistItemMenuHandler.SHOW_CHECKEDONLY && data.mChecked) bVisible = true;    
                if (nShowMode == ChecklistItemMenuHandler.SHOW_FLAGGEDONLY && data.mFlagged) bVisible = true;
                if (nShowMode == ChecklistItemMenuHandler.SHOW_FLAGUNCHECKEDONLY && data.mFlagged && !data.mChecked) bVisible = true;
                if (nShowMode == ChecklistItemMenuHandler.SHOW_SEARCH && data.mSearchFound) bVisible = true;
                
                // Final, if view exist
                if (data.mView != null)
                {
                    // Topmost ItemView is category (and it doesn't have a view)
                    // The item need to be expanded as well (except for category, since it doesn't need value to be visible)
                    data.mView.setVisibility(((!bIsExpand && this.data.mType != CheckListItem.NODETYPE_ROOT)|| !bVisible)?View.GONE:View.VISIBLE);
                }
                
                // If the item is visible, make sure to update the parent& root visibility
                if (bVisible)
                {
                    bHasChild = true;
                }
            } 
            
            if (data.mType == CheckListItem.NODETYPE_CATEGORY)
            {  
                // Make sure this category is expanded or not loop through its children
                ImageView imgExpand = (ImageView)data.mView.findViewById(R.id.checklist_detail_imageview_expand);
                if (bAll) 
                {
                    // Set before the recursive call below, so expand or collapse all also drives
                    // the children's visibility through mExpanded.
                    data.mExpanded = bIsExpand;
                    imgExpand.setBackgroundResource((bIsExpand)?R.drawable.img_detailcategory_expanded:R.drawable.img_detailcategory_collapsed);
                }
                           
                // Loop through its children
                if (((CheckListNode)node).expandNode(data.mExpanded && bIsExpand, nShowMode, bAll))
                {
                    bHasChild = true;
                    
                    // Now, if there is any child that needs to be displayed, then make it visible, 
                    // otherwise, it get hidden
                    data.mView.setVisibility((!bIsExpand && this.data.mType != CheckListItem.NODETYPE_ROOT)?View.GONE:View.VISIBLE);
                } else
                {
                    // A category with nothing visible below it is shown only in mode 0.
                    data.mView.setVisibility(((!bIsExpand && this.data.mType != CheckListItem.NODETYPE_ROOT)  || nShowMode != ChecklistItemMenuHandler.SHOW_ALL)?View.GONE:View.VISIBLE);
                }
            }
        }
        
        return bHasChild;
    }

    /**
     * Add a new children node to the node
     * @param newNode New node to be added
     * @param bIsFirst Whether to add the newNode as the first child
     * @return Node that the new node is inserted after
     */
    public CheckListNode addChildrenNode(CheckListNode newNode, boolean bIsFirst)
    {   
        CheckListNode nodeInsertAfter = this;
        if (!bIsFirst)
        {
            // Add to the last position
            nodeInsertAfter = getLastChildNode();
            this.addChild(newNode);
        } else
        {   
            // Add to the first position
            this.insertChildAt(0, newNode);
        }
        
        return nodeInsertAfter;
    }

    /**
     * Get last children
     * @return Last children node
     */
    private CheckListNode getLastChildNode() {
        int nSize = this.getChildren().size();
        // Follows the last child down to the deepest one. A node without children returns itself.
        return (nSize > 0)?((CheckListNode)this.getChildren().get(nSize-1)).getLastChildNode():this;
    }
    
    /**
     * Add before/after the current node
     * @param newNode New node to be added
     * @param bIsBefore Whether to add before the current node
     * @return Node that the new node is inserted after
     */
    public CheckListNode addNode(CheckListNode newNode, boolean bIsBefore)
    {   
        CheckListNode nodeInsertAfter = this;
        int nIndex = parent.children.indexOf(this);
        if (bIsBefore) {
            parent.insertChildAt((nIndex == -1)?0:nIndex, newNode);
            // Read after the insert, but the index nIndex - 1 is unaffected by inserting at
            // nIndex, so it still names the previous sibling. For a first child the parent is
            // returned.
            nodeInsertAfter = (nIndex == 0)?(CheckListNode) parent:(CheckListNode) parent.children.get(nIndex - 1);
        } else 
        {
            if (nIndex == -1)
            {
                 parent.addChild(newNode);
            } else {
                parent.insertChildAt(nIndex+1, newNode);
            }
        }
        
        return nodeInsertAfter;
    }

    /**
     * Update the parent total node after changes on the children item (such as delete).
     * We need to update the total "Done" count of the category nodes
     */
    public void updateParentTotalAfterDelete()
    {
        // Labels are refreshed from the outermost category inward. The walk stops below the root.
        if (data.mType == CheckListItem.NODETYPE_ROOT) return;
        
        // Update the parent node first
        if (((CheckListNode)parent).data.mType != CheckListItem.NODETYPE_ROOT)
        {
            ((CheckListNode)parent).updateParentTotalAfterDelete();
        }
        
        // Now let's update the category
        if (data.mType == CheckListItem.NODETYPE_CATEGORY) {
            
            // Get the category text view and reset its value to original text + progress string
            TextView txtCategory = (TextView)data.mView.findViewById(R.id.checklist_detail_textview_category);
            txtCategory.setText(data.mTitle + " " + getProgressString());
        }
    }

    /**
     * Delete all the checked node from the current node (including it's children)
     */
    public void deleteCheckedNode()
    {
        ListIterator<TreeNode<CheckListItem>> it = children.listIterator();
        
        while (it.hasNext()) {
            TreeNode<CheckListItem> node = it.next();
            
            if (node.data.mType == CheckListItem.NODETYPE_CATEGORY)
            {
                ((CheckListNode)node).deleteCheckedNode();
            } else if (node.data.mType == CheckListItem.NODETYPE_ITEM && node.data.mChecked)
            {
                // Removing through the iterator avoids ConcurrentModificationException on
                // children. Categories are never removed, even when emptied, and only checked
                // items are deleted.
                it.remove();
            }
        }   
    }
    
    /**
     * Is Node the first children from the top
     * @return Is first children or not
     */
    public boolean isFirstChildren()
    {
        return (parent.children.indexOf(this) == 0);
    }
    
    /**
     * Is Node the last children from the top
     * @return Is last children or not
     */
    public boolean isLastChildren()
    {
        return (parent.children.indexOf(this) == parent.children.size() - 1);
    }
    
    /**
     * Move the node up or down
     * @param bIsUp If the node should be moved up
     * @param bIsEnd are all the way to the end/beginning of the item
     */
    public void moveNode(boolean bIsUp, boolean bIsEnd)
    {
        // Captured before the removal. Example: in [A,B,C], moving B down removes it to give
        // [A,C], then adds it at 2 for [A,C,B]. Moving B up adds it at 0 for [B,A,C].
        int index = parent.children.indexOf(this);
        
        // Make sure we are not already to the beginning/end of the item
        if ((bIsUp && parent.children.indexOf(this) != 0) || 
            (!bIsUp && parent.children.indexOf(this) != parent.children.size()-1))
        {
            CheckListNode node = (CheckListNode) parent.children.remove(index);
            if (bIsUp) 
            {
                if (bIsEnd)
                {
                    // Move to the beginning of the item
                    parent.children.add(0, node);
                } else 
                {
                    // Move up by one
                    parent.children.add(index-1, node);
                }
            } else {
                if (bIsEnd)
                {
                    // Move to the end of the item
                    parent.children.add(node);
                } else 
                {
                    // Move down by one
                    parent.children.add(index+1, node);
                }
            }
        }
    }
    
    /**
     * Sort the checklist item by child item name
     */
    public void sortNode()
    {
        // Loop through each child and sort them
        for(TreeNode<CheckListItem> node: getChildren())
        {
            // Subtrees are sorted before this level. Items are not recursed into.
            if (node.getData().mType != CheckListItem.NODETYPE_ITEM)
            {
                ((CheckListNode)node).sortNode();
            }
        }
        
        // Copied into an array because children is cleared and refilled. Every child must be a
        // CheckListNode or toArray throws ArrayStoreException.
        CheckListNode ArrayData[] = getChildren().toArray(new CheckListNode[0]);
        // Arrays.sort on objects is stable, so nodes with equal titles keep their relative order.
        Arrays.sort(ArrayData, new ChecklistNodeTitleComparator());
        
        // Copy the data back
        this.children.clear();
        this.children.addAll(Arrays.asList(ArrayData));
    }

    public void promoteNodeToCategory()
    {
        // Only the type changes. Existing children stay, and are counted again once the node is no
        // longer type 1.
        this.data.mType = CheckListItem.NODETYPE_CATEGORY;
    }

    public void demoteNodeToItem()
    {
        // Children are kept but are no longer counted in totals, because type 1 nodes are counted
        // as a single item.
        this.data.mType = CheckListItem.NODETYPE_ITEM;
    }
}
