/*
 * Loads one checklist by its id and shows it as an editable tree. It also keeps the checked and
 * total counts behind the title's total button. loadData fetches the checklist record, parses its
 * XML into mRootNode and stamps the root with the checklist's id, data and title. saveData writes
 * the tree back as XML together with fresh counts. The view-building overrides wire the title,
 * check and flag buttons, the quick-add bar and the edit bar to ChecklistItemMenuHandler or to
 * per-button data objects kept in view tags. mTotalButtonData is created in buildTitleItem, so
 * rebuildViews(true) and addItemAfterView rely on the title having been built first.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.ButtonData.AddBarChecklistViewTypeData;
import com.dordeto.CheckmarkLite.ButtonData.CheckButtonChecklistItemData;
import com.dordeto.CheckmarkLite.ButtonData.FlagButtonChecklistItemData;
import com.dordeto.CheckmarkLite.ButtonData.TotalItemButtonData;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.ViewHandler.BaseViewMenuHandler;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistItemMenuHandler;

public class ChecklistItemBuilder extends BaseListItemBuilder
{
	/**
	 * Holds only the checklist id until loadData fills in the rest, including the XML and the
	 * counts that the total button shows.
	 */
	private ChecklistData mChecklistData = null;

	/**
	 * Assigned only in buildTitleItem; stays null until the title view is built.
	 */
	public TotalItemButtonData mTotalButtonData;

	public ChecklistItemMenuHandler mMenuHandler;

	/**
	 * The empty-checklist tip view, inflated by buildViews when the root has no children; adding a
	 * category or item removes it from the layout.
	 */
	private View mTipView = null;

	public ChecklistItemBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper, long lChecklistId)
	{
		super(parentActivity, dbHelper);
		mChecklistData = new ChecklistData();
		mChecklistData.mChecklistId = lChecklistId;

		// The handler receives this builder, so menu actions can call back into it for edit mode
		// and for view inserts.
		mMenuHandler = new ChecklistItemMenuHandler(this, parentActivity, dbHelper);
	}

	@Override
	public BaseViewMenuHandler getMenuHandler()
	{
		return mMenuHandler;
	}

	public ChecklistData getChecklistData()
	{
		return mChecklistData;
	}

	@Override
	public void rebuildViews(boolean bResetCount)
	{
		super.rebuildViews(bResetCount);

		// The counts are recomputed from the tree rather than adjusted step by step, so they match
		// again after bulk changes. The button is then refreshed to show them.
		if (bResetCount)
		{
			getChecklistData().mTotalCheckedItem = mRootNode.getTotalCheckedItem(false);
			getChecklistData().mTotalItem = mRootNode.getTotalCheckableItem(false);
			mTotalButtonData.setButtonState();
		}
	}

	@Override
	protected void loadData()
	{
		try
		{
			if (mChecklistData != null)
			{
				// The record is looked up with mChecklistData, whose id was set in the
				// constructor; mXmlData is read from it right after.
				mDbHelper.mDbaChecklist.fetchChecklistWithXmlData(mChecklistData);
				CheckListSerializer serailier = new CheckListSerializer(mDbHelper, mParentActivity);
				mRootNode = serailier.readFromXmlString(mChecklistData.mXmlData);

				if (mRootNode != null)
				{
					// The root node carries the checklist's id, and its data object as tag, so
					// code holding only the tree can reach the checklist record.
					mRootNode.getData().mItemId = mChecklistData.mChecklistId;
					mRootNode.getData().mTag = mChecklistData;

					if (mRootNode != null)
						mRootNode.data.mTitle = mChecklistData.mTitle;
				}
			}

		}
		catch (Throwable e)
		{
			// Any failure while loading or parsing ends up here as a message box and is not
			// rethrown; mRootNode keeps whatever was assigned before the failure.
			MessageBox.showMessageBox(mParentActivity, "Error", "There is a problem in loading the checklist.");
		}
	}

	@Override
	protected void RegisterContextMenu(View layout)
	{
		mMenuHandler.RegisterContextMenu(layout);
	}

	@Override
	public void saveData()
	{
		// convert to xml
		CheckListSerializer serailier = new CheckListSerializer(mDbHelper, mParentActivity);
		mChecklistData.mXmlData = serailier.writeToXmlString(mRootNode);
		// The update time is the current time in milliseconds at each save.
		mChecklistData.mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();

		// The counts the serializer gathered while writing replace the stored ones when they
		// differ, so the saved counts always match the saved XML.
		if (serailier.mTotalItem != mChecklistData.mTotalItem)
			mChecklistData.mTotalItem = serailier.mTotalItem;

		if (serailier.mTotalCheckedItem != mChecklistData.mTotalCheckedItem)
			mChecklistData.mTotalCheckedItem = serailier.mTotalCheckedItem;

		mDbHelper.mDbaChecklist.updateChecklistXmlData(mChecklistData);
	}

	@Override
	protected void buildViews()
	{
		super.buildViews();

		// expand the root node
		mRootNode.expandNode(true, mRootNode.getData().mShowMode, false);

		// An empty checklist opens straight into edit mode and shows a tip below the rows.
		if (mRootNode.getChildren().size() == 0)
		{
			mMenuHandler.setEditMode();

			// show tip for an empty checklist
			mTipView = mInflater.inflate(R.layout.checklist_detail_tip, null);
			mLayoutView.addView(mTipView);
		}

		// In edit mode, the node marked active in the tree gets its view selected again after a
		// build.
		if (mMenuHandler.mEditMode)
		{
			CheckListNode node = mRootNode.getActiveViewNode();
			if (node != null)
				mMenuHandler.setActiveViewFromBuild(node.data.mView);
		}
	}

	@Override
	protected void buildTitleItem()
	{
		View vwTitle = mRootNode.data.mView;
		TextView txtTitle = (TextView) vwTitle.findViewById(R.id.checklist_detail_textview_title);
		txtTitle.setText(mChecklistData.mTitle);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getTitleFontSize());

		// edit mode button
		ImageView imgEditMode = (ImageView) vwTitle.findViewById(R.id.checklistdetail_imageview_editmode);
		if (mMenuHandler.mEditMode)
		{
			imgEditMode.setImageResource(R.drawable.btn_checklistdetail_edit);
		}
		else
		{
			setShowMode(mRootNode.data.mShowMode, imgEditMode);
		}

		// The builder is put in the view's tag so the listener can read it back from the clicked
		// view.
		imgEditMode.setTag(this);
		imgEditMode.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				ChecklistItemBuilder builder = (ChecklistItemBuilder) view.getTag();
				builder.mMenuHandler.setEditMode();
			}

		});

		Button btnTotal = (Button) vwTitle.findViewById(R.id.checklist_detail_button_total);
		// Created fresh on every title build; the click listener reads it back from the button's
		// tag.
		mTotalButtonData = new TotalItemButtonData(this, btnTotal, mChecklistData);
		btnTotal.setTag(mTotalButtonData);
		mTotalButtonData.setButtonState();
		btnTotal.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				TotalItemButtonData v = (TotalItemButtonData) view.getTag();
				v.onButtonClicked();
			}

		});

		View layout = vwTitle.findViewById(R.id.checklist_detail_layout_title);
		// The title row's tag is the root node, which gives the context menu a node to act on.
		layout.setTag(mRootNode);
		mMenuHandler.RegisterContextMenu(layout);
	}

	@Override
	protected void buildCategoryItems(CheckListNode node, int nNestedLevel)
	{
		super.buildCategoryItems(node, nNestedLevel);
	}

	@Override
	public void addCategoryAfterView(View vwInsertAfter, CheckListNode node, int nNestedLevel)
	{
		super.addCategoryAfterView(vwInsertAfter, node, nNestedLevel);
		if (mTipView != null)
			mLayoutView.removeView(mTipView);
	}

	public void addItemAfterView(View vwInsertAfter, CheckListNode node, int nNestedLevel)
	{
		View vwItem = createCheckableItem(node, nNestedLevel);
		if (vwItem != null)
		{
			// With no anchor view the index stays -1, so the row is inserted at position 0. An
			// anchor at child index 3 puts the new row at 4.
			int nIndex = -1;
			if (vwInsertAfter != null)
				nIndex = mLayoutView.indexOfChild(vwInsertAfter);
			mLayoutView.addView(vwItem, nIndex + 1);

			// update total items
			mChecklistData.mTotalItem += 1;
			mTotalButtonData.setButtonState();

			// Each added row then calls checkParentNode on its node, passing the current edit
			// mode.
			node.checkParentNode(mMenuHandler.mEditMode);

			vwItem.requestFocus();

			if (mTipView != null)
				mLayoutView.removeView(mTipView);
		}
	}

	@Override
	protected void setCheckButtonState(CheckListNode node, View vwParent)
	{
		Button btnCheck = (Button) vwParent.findViewById(R.id.checklist_detail_button_check);
		// The node's computed checked state is copied into its data before the button data object
		// is built from that node.
		node.getData().mChecked = node.isChecked();
		CheckButtonChecklistItemData btnData = new CheckButtonChecklistItemData(btnCheck, this, node);
		btnCheck.setTag(btnData);
		btnCheck.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				CheckButtonChecklistItemData v = (CheckButtonChecklistItemData) view.getTag();
				v.OnButtonClicked();
			}

		});

		setCheckboxEditMode(btnCheck, node.data.mChecked, mMenuHandler.mEditMode);

		// show flag button for tasks
		if (node.data.mType == CheckListItem.NODETYPE_ITEM)
		{
			Button btnFlag = (Button) vwParent.findViewById(R.id.checklist_detail_button_flag);
			FlagButtonChecklistItemData btnFlagData = new FlagButtonChecklistItemData(btnFlag, node);

			btnFlag.setTag(btnFlagData);
			btnFlag.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					FlagButtonChecklistItemData v = (FlagButtonChecklistItemData) view.getTag();
					v.OnButtonClicked();
				}

			});

			setFlagBtnEditMode(btnFlag, node.data.mFlagged, mMenuHandler.mEditMode);
		}
	}

	@Override
	public void setEditMode(CheckListNode node, boolean bEditMode)
	{
		super.setEditMode(node, bEditMode);
		// The quick-add bar follows edit mode alone. The edit bar also needs the show-edit-bar
		// setting, so edit mode with that setting off hides it.
		mLayoutQuickAddBar.setVisibility(bEditMode ? View.VISIBLE : View.GONE);
		mLayoutEditBar.setVisibility((bEditMode && SettingsDataManager.getInstance().mSettingsData.mShowEditBar) ? View.VISIBLE : View.GONE);
	}

	public void showEditBar(boolean bEditMode)
	{
		mLayoutEditBar.setVisibility((bEditMode && SettingsDataManager.getInstance().mSettingsData.mShowEditBar) ? View.VISIBLE : View.GONE);
	}

	public void clearQuickAddBarContents()
	{
		EditText edtTitle = (EditText) mLayoutQuickAddBar.findViewById(R.id.addbar_edittext_title);
		edtTitle.setText("");
	}

	@Override
	protected void buildAddBarControls(View vwParent)
	{
		ImageView imgType = (ImageView) vwParent.findViewById(R.id.addbar_imageview_type);
		EditText edtTitle = (EditText) vwParent.findViewById(R.id.addbar_edittext_title);
		// One data object serves both the type icon and the add icon, so the type picked with the
		// type icon decides what the add icon creates.
		AddBarChecklistViewTypeData data = new AddBarChecklistViewTypeData(imgType, edtTitle);
		data.setControls();
		imgType.setTag(data);
		imgType.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				AddBarChecklistViewTypeData v = (AddBarChecklistViewTypeData) view.getTag();
				v.onClick();
			}
		});

		ImageView imgAdd = (ImageView) vwParent.findViewById(R.id.addbar_imageview_add);
		imgAdd.setTag(data);
		imgAdd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AddBarChecklistViewTypeData v = (AddBarChecklistViewTypeData) view.getTag();
				String strTitle = v.mTitleTxt.getText().toString();

				// An empty title does nothing. The field is cleared only after a successful add,
				// so text stays in place when adding is refused.
				if (!strTitle.equals(""))
				{
					// categories (2) and tasks (1)
					if (v.mType == AddBarChecklistViewTypeData.TYPE_CATEGORY || v.mType == AddBarChecklistViewTypeData.TYPE_TASK)
					{
						// pro only
						if (AppInfo.instance().IsFullVersion())
						{
							mMenuHandler.onAddQuickItem(strTitle, v.mType);
							v.mTitleTxt.getText().clear();
						}
						else
						{
							MessageBox.showMessageBox(mParentActivity, R.string.app_warning, R.string.app_pro_only);
						}
					}
					else
					{
						mMenuHandler.onAddQuickItem(strTitle, v.mType);
						v.mTitleTxt.getText().clear();
					}
				}
			}
		});
		imgAdd.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				AddBarChecklistViewTypeData v = (AddBarChecklistViewTypeData) view.getTag();
				// Unlike the tap, the long press trims the title and does not require it to be
				// non-empty; the handler receives the title and a null first argument.
				String strTitle = v.mTitleTxt.getText().toString().trim();

				if (v.mType == AddBarChecklistViewTypeData.TYPE_ITEM)
				{
					mMenuHandler.addItem(null, strTitle);
				}
				else if (v.mType == AddBarChecklistViewTypeData.TYPE_TASK)
				{
					if (AppInfo.instance().IsFullVersion())
					{
						mMenuHandler.addTask(null, strTitle);
					}
					else
					{
						MessageBox.showMessageBox(mParentActivity, R.string.app_warning, R.string.app_pro_only);
						// Returning false leaves the long press unconsumed, so Android then sends
						// the ordinary click when the touch is lifted, and the tap handler above
						// runs for the same touch.
						return false;
					}
				}
				else // category
				{
					if (AppInfo.instance().IsFullVersion())
					{
						mMenuHandler.addCategoryManually(null, strTitle);
					}
					else
					{
						MessageBox.showMessageBox(mParentActivity, R.string.app_warning, R.string.app_pro_only);
						return false;
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void buildEditBarControls(View vwParent)
	{
		// Each edit-bar icon only sends its EDITBAR constant to the menu handler, which chooses
		// the node it applies to.
		ImageView imgEdit = (ImageView) vwParent.findViewById(R.id.editbar_imageview_edit);
		imgEdit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_EDIT_ID);
			}

		});

		ImageView imgDelete = (ImageView) vwParent.findViewById(R.id.editbar_imageview_delete);
		imgDelete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_DELETE_ID);
			}

		});

		ImageView imgMoveFirst = (ImageView) vwParent.findViewById(R.id.editbar_imageview_movefirst);
		imgMoveFirst.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_MOVEFIRST_ID);
			}

		});

		ImageView imgMoveUp = (ImageView) vwParent.findViewById(R.id.editbar_imageview_moveup);
		imgMoveUp.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_MOVEUP_ID);
			}

		});

		ImageView imgMoveDown = (ImageView) vwParent.findViewById(R.id.editbar_imageview_movedown);
		imgMoveDown.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_MOVEDOWN_ID);
			}

		});

		ImageView imgMoveLast = (ImageView) vwParent.findViewById(R.id.editbar_imageview_movelast);
		imgMoveLast.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_MOVELAST_ID);
			}

		});

		ImageView imgMoveToCategory = (ImageView) vwParent.findViewById(R.id.editbar_imageview_movetocategory);
		imgMoveToCategory.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				mMenuHandler.onEditBarItemSelected(ChecklistItemMenuHandler.EDITBAR_MOVETOCATEGORY_ID);
			}

		});
	}

	/**
	 * Rows whose layout lacks the active-symbol view are left untouched.
	 */
	public void showActiveSymbol(View vwParent, boolean bShow)
	{
		View vwSymbol = vwParent.findViewById(R.id.checklistdetail_view_activesymbol);
		if (vwSymbol != null)
			vwSymbol.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
}
