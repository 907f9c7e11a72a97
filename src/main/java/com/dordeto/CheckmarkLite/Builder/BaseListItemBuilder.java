package com.dordeto.CheckmarkLite.Builder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.ButtonData.CategoryExpandCollapseButtonData;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionInfo;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Dialog.ColorChooseDlg;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.TreeNode;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

/**
 * Build views for the checklist item list
 */
public abstract class BaseListItemBuilder extends BaseViewBuilder
{
    /**
     * Left padding per nesting level
     */
    static final int INDENT_NUMBER = 32;

    /**
     * The root data node of check list items. More items are added as its children.
     */
    public CheckListNode mRootNode = null;
    
    /**
     * Layout of quick add bar
     */
    protected ViewGroup mLayoutQuickAddBar  = null;
    
    /**
     * Layout of edit bar
     */
    protected ViewGroup mLayoutEditBar  = null;

    public BaseListItemBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper)
    {
        super(parentActivity, dbHelper);
    }
    
    /**
     * Get layout view information and build the controls of the add bar and the edit bar.
     * @return The inflated main view, or null if there is no root node
     */
    public View getLayoutViewInformation()
    {
        mInflater = mParentActivity.getLayoutInflater();
        
        View vwMain = mInflater.inflate(R.layout.checklist_detail_view, null);
        
        // mRootNode must be assigned before this call. Otherwise it returns null and leaves
        // mLayoutView and both bars unset, and buildViews and the other builders cannot run.
        if (vwMain != null && mRootNode != null)
        {
            mRootNode.data.mView = vwMain.findViewById(R.id.checklistdetail_layout_title);
            mRootNode.data.mView.setTag(mRootNode);
            mLayoutView = (LinearLayout) vwMain.findViewById(R.id.checklist_detail_layout_list);

            mLayoutQuickAddBar = (LinearLayout) vwMain.findViewById(R.id.checklistdetail_layout_quickaddbar);

            // Hidden by default
            mLayoutQuickAddBar.setVisibility(View.GONE);

            // build the controls in the add bar
            buildAddBarControls(mLayoutQuickAddBar);

            mLayoutEditBar = (LinearLayout) vwMain.findViewById(R.id.checklistdetail_layout_editbar);
            
            // Hidden by default
            mLayoutEditBar.setVisibility(View.GONE);

            // build the controls in the edit bar
            buildEditBarControls(mLayoutEditBar);
        }
        else
            vwMain = null;

        return vwMain;
    }
    
    /**
     * Save the current data of list items. Override it to do the saving.
     */
    public void saveData()
    {
    }
    
    /**
     * Build the controls in the add bar specifically. Override it to add specific behavior for different types of list items.
     * @param vwParent - The parent view of controls which is add bar layout by default
     */
    protected void buildAddBarControls(View vwParent)
    {
    }
    
    /**
     * Build the controls in the edit bar specifically. Override it to add specific behavior for different types of list items.
     * @param vwParent - The parent view of controls which is edit bar layout by default.
     */
    protected void buildEditBarControls(View vwParent)
    {
    }
    
    /**
     * Build views for list items
     */
    protected void buildViews()
    {
        buildTitleItem();
        
        // Direct children of the root start at level 1, so they have no indent.
        for (TreeNode<CheckListItem> childNode: mRootNode.getChildren())
            buildChecklistItem((CheckListNode)childNode, 1);
    }

    /**
     * Build the views of the item node.
     * @param node
     */
    private void buildChecklistItem(CheckListNode node, int nNestedLevel)
    {
        CheckListItem item = node.getData();
        
        // Type 0 builds a category with children; every other type builds a single checkable row.
        if (item.mType == CheckListItem.NODETYPE_CATEGORY)
            buildCategoryItems(node, nNestedLevel);
        else
            buildCheckableItem(node, nNestedLevel);
    }

    /**
     * Build the views of the category item of node.
     * @param node
     */
    protected void buildCategoryItems(CheckListNode node, int nNestedLevel)
    {
        View vwCategory = createCategoryItem(node, nNestedLevel);
        mLayoutView.addView(vwCategory);
        
        // Depth-first, pre-order: each child is added right after its category and one level
        // deeper, which is the only thing that places it under the category in the flat list.
        for (TreeNode<CheckListItem> childNode: node.getChildren())
            buildChecklistItem((CheckListNode)childNode, nNestedLevel+1);
    }
    
    /**
     * Add a category view directly after the given view on UI page, or at the top if the given view is null.
     * @param vwInsertAfter - The view after which the new view is inserted
     */
    public void addCategoryAfterView(View vwInsertAfter, CheckListNode node, int nNestedLevel)
    {
        View vwCategory = createCategoryItem(node, nNestedLevel);
        
        int nIndex = -1;
        if (vwInsertAfter != null)
        {
            // Find the location of the calling view
            nIndex = mLayoutView.indexOfChild(vwInsertAfter);
        }
        // An index of -1 inserts at 0. This happens when no view is given, and also when
        // indexOfChild does not find the view in the list.
        mLayoutView.addView(vwCategory, nIndex+1);
        
        // Set the focus to new view
        vwCategory.requestFocus();
    }
    
    /**
     * Update the layout of the category item.
     * @param node  The node data including title of category
     */
    public void updateCategoryView(CheckListNode node)
    {
        TextView txtCategory = (TextView) node.data.mView.findViewById(R.id.checklist_detail_textview_category);
        // Title and progress string are joined by one space. The same format is used when the view
        // is created.
        txtCategory.setText(node.getData().mTitle + " " + node.getProgressString());

        View layout = node.data.mView.findViewById(R.id.checklist_detail_layout_category);

        if (layout != null)
        {
            // A non-negative mColor indexes CALENDARCOLOR_DARK_TYPES. A negative value means no
            // color. Here the background and text colour are reset explicitly, because the view
            // may have been coloured before.
            if (node.getData().mColor >= 0)
            {
                layout.setBackgroundResource(ColorChooseDlg.CALENDARCOLOR_DARK_TYPES[node.getData().mColor]);
                txtCategory.setTextColor(mParentActivity.getResources().getColor(R.color.White));
            }
            else
            {
                layout.setBackgroundResource(android.R.color.transparent);
                txtCategory.setTextColor(mParentActivity.getResources().getColor(android.R.color.primary_text_light));
            }
        }
        
        if (node.getData().mShowTotal)
        {
            // Show the total number
            Double dTotal = node.getTotalNumber();
            // Double.MAX_VALUE means there is no total to show, and the quantity area is hidden.
            if (dTotal != Double.MAX_VALUE)
            {
                node.data.mView.findViewById(R.id.checklist_detail_layout_quantity).setVisibility(View.VISIBLE);
                TextView txtQuantity = (TextView) node.data.mView.findViewById(R.id.checklist_detail_textview_quantity);
                String strUnit = node.getUnit();
                // The total is truncated, not rounded: 2.7 with unit "kg" shows "2 kg". A null
                // unit shows the number alone.
                txtQuantity.setText(Integer.valueOf(dTotal.intValue()).toString() + (strUnit == null ? "" : " " + strUnit));
            }
            else
                node.data.mView.findViewById(R.id.checklist_detail_layout_quantity).setVisibility(View.GONE);
        }
        else
            node.data.mView.findViewById(R.id.checklist_detail_layout_quantity).setVisibility(View.GONE);
        
        setViewAdditionalInfo(node.data.mView, node.getData());
    }
    
    /**
     * Create category view.
     * @param node
     * @param nNestedLevel
     * @return The category view
     */
    private View createCategoryItem(CheckListNode node, int nNestedLevel)
    {
        View vwCategory = mInflater.inflate(R.layout.checklist_detail_category, null);
        // Only left padding is set, and the other sides are reset to 0. Indent is (level - 1) * 32
        // pixels: level 1 gives 0 and level 3 gives 64.
        vwCategory.setPadding((nNestedLevel-1)*INDENT_NUMBER, 0, 0, 0);
        vwCategory.setTag(node);
        node.getData().mView = vwCategory;

        ImageView imgExpand = (ImageView) vwCategory.findViewById(R.id.checklist_detail_imageview_expand);
        // The expand icon reflects mExpanded at creation; the tag carries the node for the expand
        // handler.
        imgExpand.setBackgroundResource(node.getData().mExpanded ? 
                R.drawable.img_detailcategory_expanded : R.drawable.img_detailcategory_collapsed);

        // Set the button data for tag
        CategoryExpandCollapseButtonData btnExpandData = new CategoryExpandCollapseButtonData(node);
        imgExpand.setTag(btnExpandData);

        // Set the check button's state
        setCheckButtonState(node, vwCategory);

        TextView txtCategory = (TextView)vwCategory.findViewById(R.id.checklist_detail_textview_category);
        txtCategory.setText(node.getData().mTitle + " " + node.getProgressString());
        // Font size comes from the settings, in sp, and is applied at creation only.
        txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());

        setViewAdditionalInfo(vwCategory, node.getData());

        View layout = vwCategory.findViewById(R.id.checklist_detail_layout_category);
        // The context menu registers on this inner layout, whose tag is the node, so the menu
        // handler can recover which item was pressed.
        layout.setTag(node);

        // All layout register the Context Menu
        RegisterContextMenu(layout);

        // A freshly inflated view already has the default background, so only the coloured case
        // needs setting here.
        if (node.getData().mColor >= 0)
        {
            layout.setBackgroundResource(ColorChooseDlg.CALENDARCOLOR_DARK_TYPES[node.getData().mColor]);
            txtCategory.setTextColor(mParentActivity.getResources().getColor(R.color.White));
        }
        
        if (node.getData().mShowTotal)
        {
            // Show the total number
            Double dTotal = node.getTotalNumber();
            if (dTotal != Double.MAX_VALUE)
            {
                vwCategory.findViewById(R.id.checklist_detail_layout_quantity).setVisibility(View.VISIBLE);
                TextView txtQuantity = (TextView) vwCategory.findViewById(R.id.checklist_detail_textview_quantity);
                String strUnit = node.getUnit();
                txtQuantity.setText(Integer.valueOf(dTotal.intValue()).toString() + (strUnit == null ? "" : " " + strUnit));
            }
        }
        
        return vwCategory;
    }
    
    /**
     * Build the views of the checkable(Non-category) item of node.
     * @param node
     */
    private void buildCheckableItem(CheckListNode node, int nNestedLevel)
    {
        View vwItem = createCheckableItem(node, nNestedLevel);
        if (vwItem != null)
            mLayoutView.addView(vwItem);
    }
    
    /**
     * Update the layout of the checkable(Non-category) item.
     * @param node  The node data including title of item
     */
    public void updateItemView(CheckListNode node)
    {
        View vwItem = node.data.mView;
        
        TextView txtItem = (TextView) vwItem.findViewById(R.id.checklist_detail_textview_item);
        txtItem.setText(node.data.mTitle);
        
        setViewAdditionalInfo(vwItem, node.data);        

        setItemQuantity(vwItem, node.getData().mNumber, node.getData().mUnit);
        
        setItemActions(node.getData().mActionInfo, vwItem, R.id.checklistdetail_imageview_action);
    }

    /**
     * Create checkable(Non-category) node
     * @param node
     * @return The item view, or null if it could not be created
     */
    protected View createCheckableItem(CheckListNode node, int nNestedLevel)
    {
        // A null mItemId gives a plain item; a set id gives a row linked to a checklist, drawn
        // from the ChecklistData in mTag.
        return node.getData().mItemId == null ? createCheckableNormalItem(node, nNestedLevel) : createCheckableTaskItem(node, nNestedLevel);
    }
    
    /**
     * Create normal item which is not relative to a real task
     * @param node
     * @return The item view
     */
    private View createCheckableNormalItem(CheckListNode node, int nNestedLevel)    
    {
        View vwItem = mInflater.inflate(R.layout.checklist_detail_item, null);
        vwItem.setPadding((nNestedLevel-1)*INDENT_NUMBER, 0, 0, 0);
        vwItem.setTag(node);
        node.getData().mView = vwItem;
        
        CheckListItem item = node.getData();

        // Set the check button's state
        setCheckButtonState(node, vwItem);
        
        TextView txtItem = (TextView) vwItem.findViewById(R.id.checklist_detail_textview_item);
        txtItem.setText(item.mTitle);
        txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());

        setViewAdditionalInfo(vwItem, item);        

        setItemQuantity(vwItem, node.getData().mNumber, node.getData().mUnit);

        setItemActions(item.mActionInfo, vwItem, R.id.checklistdetail_imageview_action);

        View layout = vwItem.findViewById(R.id.checklist_detail_layout_item);
        layout.setTag(node);

        // All layout register the Context Menu
        RegisterContextMenu(layout);

        return vwItem;
    }

    /**
     * Create task item which is mapped to a task
     * @param node
     * @return The item view, or null if the task details could not be set
     */
    private View createCheckableTaskItem(CheckListNode node, int nNestedLevel)
    {
        View vwItem = mInflater.inflate(R.layout.checklist_detail_taskitem, null);
        vwItem.setPadding((nNestedLevel-1)*INDENT_NUMBER, 0, 0, 0);
        vwItem.setTag(node);
        node.getData().mView = vwItem;

        // Set the check button's state
        setCheckButtonState(node, vwItem);

        // If the task details cannot be filled, the row is discarded and buildCheckableItem adds
        // nothing. mView still refers to the discarded view.
        if(setTaskDetail(node) == false)
            vwItem = null;
        else
        {
            View layout = vwItem.findViewById(R.id.checklist_detail_layout_item);
            layout.setTag(node);

            // All layout register the Context Menu
            RegisterContextMenu(layout);
        }
        
        return vwItem;
    }
    
    /**
     * Set the task title, details and others
     * @param node
     * @return true if the node has a task whose details were set
     */
    public boolean setTaskDetail(CheckListNode node)
    {
        boolean bResult = false;
        
        Long lChecklistId = node.getData().mItemId;
        if (lChecklistId != null)
        {
            // mTag must hold a ChecklistData, or the cast throws. Its mAlarmInfo and mRepeatInfo
            // are dereferenced without a null check.
            ChecklistData chklstData = (ChecklistData)node.getData().mTag;
            if (chklstData != null)
            {
                View vwItem = node.getData().mView;

                TextView txtTitle = (TextView) vwItem.findViewById(R.id.checklistrow_textview_title);
                // A null title keeps the text the layout already had.
                if (chklstData.mTitle != null)
                    txtTitle.setText(chklstData.mTitle);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());
                
                setItemActions(chklstData.mActionInfo, vwItem, R.id.checklistrow_imageview_action);
                
                View vwTitleLayout = vwItem.findViewById(R.id.checklist_layout_extra);
                setItemDetails(vwTitleLayout, chklstData.mNote, chklstData.mEndDate, chklstData.mEndTime, 
                               chklstData.mAlarmInfo.getInfoText(), chklstData.mRepeatInfo.getRepeatDescription(mParentActivity), true, false, null);
                
                bResult = true;
            }
        }
        
        return bResult;
    }
    
    /**
     * Set the action element of this item
     * @param actionInfo
     * @param vwItem
     * @param nId - Id of the action image view
     */
    private void setItemActions(ChecklistDataActionInfo actionInfo, View vwItem, int nId)
    {
        ImageView imgAction = (ImageView) vwItem.findViewById(nId);
        // mActionItemList must be non-null. An empty list hides the icon. Otherwise the first
        // action's image is shown, and the argument tells it whether more actions follow.
        if (actionInfo.mActionItemList.size() == 0)
            imgAction.setVisibility(View.GONE);
        else
        {
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageResource(actionInfo.mActionItemList.get(0).getImageSource(actionInfo.mActionItemList.size() > 1));

            // Keep the action info for the click handler
            imgAction.setTag(actionInfo);

            imgAction.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View view) 
                {
                    // The action info is read from the tag at click time, so the handler uses
                    // whatever info was last stored on this view.
                    ChecklistDataActionInfo v = (ChecklistDataActionInfo) view.getTag();
                    v.OnButtonClicked(mParentActivity);
                }            
            });
        }        
    }

    /**
     * Show the quantity of that item
     * @param vwItem
     * @param nQuantity
     * @param strUnit
     */
    private void setItemQuantity(View vwItem, Integer nQuantity, String strUnit)
    {
        TextView txtQuantity = (TextView) vwItem.findViewById(R.id.checklist_detail_textview_quantity);
        View layoutQuantity = vwItem.findViewById(R.id.checklist_detail_layout_quantity);
        
        // Integer.MAX_VALUE means no quantity. The comparison unboxes nQuantity, so it must not be
        // null. strUnit must also be non-null here, unlike the category unit: 3 with "pcs" shows
        // "3 pcs", and 3 with "" shows "3".
        if (nQuantity != Integer.MAX_VALUE)
        {
            layoutQuantity.setVisibility(View.VISIBLE);
            txtQuantity.setText(nQuantity.toString() + ((strUnit.equals("") ? "" : (" " + strUnit))));
        }
        else
            layoutQuantity.setVisibility(View.GONE);
    }
    
    /**
     * Show the additional information of the item
     * @param vwLayout
     * @param data
     */
    private void setViewAdditionalInfo(View vwLayout, CheckListItem data)
    {
        View vwLayoutInfo = vwLayout.findViewById(R.id.checklist_layout_extra);
        // A null due date is passed as "". The remaining detail fields are always empty for plain
        // rows and categories.
        setItemDetails(vwLayoutInfo, data.mNote, data.mDueDate == null ? "" : data.mDueDate, "", "", "", false, false, null);        
    }
    
    /**
     * Remove the node and its child items from the UI
     * @param node
     */
    public void RemoveView(CheckListNode node)
    {
        // The list is one flat LinearLayout with no nested groups, so each descendant's view is a
        // sibling that must be removed on its own. Removing only the category view would leave its
        // children on screen.
        for (TreeNode<CheckListItem> childNode: node.getChildren())
            RemoveView((CheckListNode) childNode);

        if (node.data.mView != null)
            mLayoutView.removeView(node.data.mView);
    }
    
    /**
     * Rebuild the views
     * @param bResetCount - not used
     */
    public void rebuildViews(boolean bResetCount)
    {
        mLayoutView.removeAllViews();
        buildViews();
    }
    
    /**
     * Set the edit mode of checklist view
     * @param node
     * @param bEditMode
     */
    public void setEditMode(CheckListNode node, boolean bEditMode)
    {
        // Loop entire tree
        for (TreeNode<CheckListItem> childNode: node.getChildren())
            setEditMode((CheckListNode) childNode, bEditMode);

        // Type 2 nodes get no check button change, but their children are still visited by the
        // recursion above. Only type 1 rows have a flag button, and the layout may not contain
        // one.
        if (node.data.mType != CheckListItem.NODETYPE_ROOT)
        {
            View vwNode = node.data.mView;
            if (vwNode != null)
            {
                // Get the Check button
                Button btnCheck = (Button) vwNode.findViewById(R.id.checklist_detail_button_check);
                setCheckboxEditMode(btnCheck, node.data.mChecked, bEditMode);
                
                if (node.data.mType == CheckListItem.NODETYPE_ITEM)
                {
                    // Get the Flag button
                    Button btnFlag = (Button) vwNode.findViewById(R.id.checklist_detail_button_flag);
                    if (btnFlag != null)
                        setFlagBtnEditMode(btnFlag, node.data.mFlagged, bEditMode);
                }
            }
        }
        
        // Change the edit mode icon
        ImageView imgEditMode = (ImageView) mRootNode.data.mView.findViewById(R.id.checklistdetail_imageview_editmode);
        if (bEditMode)
            imgEditMode.setImageResource(R.drawable.btn_checklistdetail_edit);
        else
            setShowMode(mRootNode.data.mShowMode, imgEditMode);
    }
    
    /**
     * Set the icon of the current show mode
     * @param nShowMode 
     *      1: checked only
     *      2: unchecked only
     *      3: flagged only
     *      4: searched result
     *      5: flagged
     *      other: all
     * @param imgMode - Icon to show it
     */
    public void setShowMode(int nShowMode, ImageView imgMode)
    {
        switch(nShowMode)
        {
            case ChecklistItemMenuHandler.SHOW_CHECKEDONLY:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_viewchecked);
                break;
            case ChecklistItemMenuHandler.SHOW_UNCHECKEDONLY:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_viewunchecked);
                break;
            case ChecklistItemMenuHandler.SHOW_FLAGGEDONLY:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_viewflagged);
                break;
            case ChecklistItemMenuHandler.SHOW_SEARCH:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_search);
                break;
            // Modes 3 and 5 share one icon.
            case ChecklistItemMenuHandler.SHOW_FLAGUNCHECKEDONLY:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_viewflagged);
                break;
            default:
                imgMode.setImageResource(R.drawable.btn_checklistdetail_view);
        }
    }
    
    /**
     * Set the edit mode of check button
     * @param btnCheck
     * @param bCheck
     * @param bEditMode
     */
    protected void setCheckboxEditMode(Button btnCheck, boolean bCheck, boolean bEditMode)
    {
        // The check button takes taps only outside edit mode and is drawn grayed inside it. The
        // flag button below is the reverse.
        btnCheck.setClickable(!bEditMode);
        
        if (bEditMode)
            btnCheck.setBackgroundResource(bCheck ? R.drawable.btn_checked_grayed : R.drawable.btn_unchecked_grayed);
        else
            btnCheck.setBackgroundResource(bCheck ? R.drawable.button_checked : R.drawable.button_unchecked);
    }

    /**
     * Set the edit mode of flag button
     * @param btnFlag
     * @param bFlag
     * @param bEditMode
     */
    protected void setFlagBtnEditMode(Button btnFlag, boolean bFlag, boolean bEditMode)
    {
        btnFlag.setClickable(bEditMode);

        if (!bEditMode)
        {
            // View mode
            btnFlag.setBackgroundResource(bFlag ? R.drawable.img_flagged : R.drawable.img_unflagged);
            // INVISIBLE rather than GONE keeps the flag's space, so unflagged rows keep the same
            // layout as flagged ones in view mode.
            btnFlag.setVisibility(bFlag ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            //Edit mode
            btnFlag.setBackgroundResource(bFlag ? R.drawable.button_flagged : R.drawable.button_unflagged);
            btnFlag.setVisibility(View.VISIBLE);            
        }
    }
    
    /**
     * Register the context menu for the layout on the main screen.
     * @param vwLayout
     */
    abstract protected void RegisterContextMenu(View vwLayout);

    /**
     * Build views for title item
     */
    abstract protected void buildTitleItem();
    
    /**
     * Set the state of the check button
     * @param node
     * @param vwItem
     */
    abstract protected void setCheckButtonState(CheckListNode node, View vwItem);
    
    /**
     * Show extra category controls
     * @param vwCategory
     * @param bExpanded
     */
    public void expandExtraCategoryControls(View vwCategory, boolean bExpanded)
    {
    }
}
