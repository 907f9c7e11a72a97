/*
 * Builds the main checklist screen from category headers. getLayoutViewInformation inflates the
 * screen, stores the inflater and the inner LinearLayout in shared fields, and returns the root
 * view. createChecklistHeader uses both fields, so it must run after that call; each header it
 * inflates is appended to the list in call order. Template mode hides the task-count views on each
 * header.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.ButtonData.ExpandCollapseButtonData;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;

/**
 * Build views for main UI
 */
public abstract class BaseChecklistViewBuilder extends BaseViewBuilder
{
    /**
     * Set only by the constructor; read by setCategoryViewMode for every header.
     */
    private boolean mTemplateMode = false;
    
    public BaseChecklistViewBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper, boolean bTemplateMode)
    {
        super(parentActivity, dbHelper);
        mTemplateMode = bTemplateMode;
    }

    /**
     * Get layout view information.
     * @return The inflated main view
     */
    public View getLayoutViewInformation()
    {
        // Stored rather than kept local because createChecklistHeader inflates each header with
        // this same inflater.
        mInflater = mParentActivity.getLayoutInflater();
        View vwMain = mInflater.inflate(R.layout.checklist_view, null);
        mLayoutView = (LinearLayout) vwMain.findViewById(R.id.checklist_view_linearlayout);
        return vwMain;
    }
    
    /**
     * Set the category view mode according to the template mode
     * @param vwCategory
     */
    protected void setCategoryViewMode(View vwCategory)
    {
        if (mTemplateMode)
        {
            View vwTask = vwCategory.findViewById(R.id.checklist_imageview_taskcount);
            vwTask.setVisibility(View.GONE);
            View vwTotal = vwCategory.findViewById(R.id.checklist_textview_taskcount);
            vwTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Create checklist category header
     * @param strCategory
     * @param nCategoryId
     * @param bIsFavorites
     * @param bIsDeleted
     * @return View
     */
    protected View createChecklistHeader(String strCategory, int nCategoryId, boolean bIsFavorites, boolean bIsDeleted)
    {
        View categoryView = mInflater.inflate(R.layout.checklist_categoryview, null);
        // Headers are appended to the end, so they appear in the order this method is called.
        mLayoutView.addView(categoryView);
        
        View vwHeader = categoryView.findViewById(R.id.checklist_category_header);
        if (bIsFavorites)
            vwHeader.setBackgroundResource(R.drawable.bg_checklistview_category_favorites);
        
        // The icon comes from a shared category manager, keyed by the category id rather than its
        // name.
        int nResId = ChecklistCategoryDataManager.getInstance().getCategoryImageResId(nCategoryId);
        ImageView imgCategory = (ImageView) categoryView.findViewById(R.id.checklist_imageview_category);
        imgCategory.setBackgroundResource(nResId);
        
        TextView txtCategory = (TextView) categoryView.findViewById(R.id.checklist_textview_category);
        txtCategory.setText(strCategory);

        Button btnExpand = (Button) categoryView.findViewById(R.id.checklist_button_expand);
        // The tag carries the button data, so the shared listener reads its state from the clicked
        // view instead of a captured variable.
        ExpandCollapseButtonData btnExpandData = new ExpandCollapseButtonData(btnExpand, categoryView);
        btnExpand.setTag(btnExpandData);
        
        setCategoryViewMode(categoryView);

        btnExpand.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                ExpandCollapseButtonData v = (ExpandCollapseButtonData) view.getTag();                
                v.OnButtonClicked();
            }            
        });
        
        // A deleted category is toggled once through the same call a click makes, after its
        // listener and template mode are already set.
        if (bIsDeleted)
            btnExpandData.OnButtonClicked();
        
        return categoryView;
    }    
}
