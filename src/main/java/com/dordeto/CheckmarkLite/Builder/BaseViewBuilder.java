/*
 * Builds an activity's screen content and fills in the detail block shown under a checklist row.
 * Subclasses supply the root view, build the child views and give a menu handler. initializeViews
 * runs them in a fixed order: loadData, then getLayoutViewInformation, then buildViews, then
 * setContentView. setItemDetails is the shared row helper. It decides whether the whole detail
 * block shows, then hands the note, due date, repeat and category parts to private setters. Those
 * setters size their text from the note font size setting.
 */
package com.dordeto.CheckmarkLite.Builder;

import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.BaseActivity;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.ViewHandler.BaseViewMenuHandler;

import java.util.Calendar;

/**
 * Holds the parent activity, the database adapter and the screen orientation for subclasses;
 * mInflater and mLayoutView stay null here until a subclass assigns them.
 */
public abstract class BaseViewBuilder
{
	protected LayoutInflater mInflater = null;

	public CheckmarkDbAdapter mDbHelper;

	protected boolean mLandscapeMode;

	protected BaseActivity mParentActivity;

	protected ViewGroup mLayoutView;

	public BaseViewBuilder(BaseActivity parentActivity, CheckmarkDbAdapter dbHelper)
	{
		mParentActivity = parentActivity;
		mDbHelper = dbHelper;

		// Orientation is sampled once at construction, so a later rotation is only seen by a new
		// builder instance.
		Display display = parentActivity.getWindow().getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();
		// Width must strictly exceed height: an 800x480 display gives landscape, while a square
		// display counts as portrait.
		mLandscapeMode = (w > h) ? true : false;
	}

	protected abstract View getLayoutViewInformation();

	protected abstract void buildViews();

	public abstract BaseViewMenuHandler getMenuHandler();

	/**
	 * Data is loaded before the layout is asked for, so subclasses can build views from it. When
	 * the layout view is null, buildViews is skipped and the activity's content is left unchanged.
	 */
	public void initializeViews()
	{
		loadData();

		View vwMain = getLayoutViewInformation();
		if (vwMain != null)
		{
			buildViews();
			mParentActivity.setContentView(vwMain);
		}
	}

	/**
	 * Empty by default; subclasses override it to fetch what buildViews needs.
	 */
	protected void loadData()
	{

	}

	// build note, due date, repeat and category views
	protected void setItemDetails(View vwLayout, String strNote, String strDueDate, String strDueTime, String strAlarmTime, String strRepeat, boolean bFromDashBoard, boolean bIsFinished, String strCategory)
	{
		// The block is hidden only when all three are absent: an empty note, an empty due date and
		// a null category. An empty repeat string alone does not keep it visible.
		if (strNote.equals("") && strDueDate.equals("") && strCategory == null)
		{
			vwLayout.setVisibility(View.GONE);
		}
		else
		{
			vwLayout.setVisibility(View.VISIBLE);
			View layoutNote = vwLayout.findViewById(R.id.checklistrow_layout_note);
			setNote(layoutNote, strNote, bFromDashBoard);

			View layoutDueDate = vwLayout.findViewById(R.id.checklistrow_layout_duedate);
			setDueDate(layoutDueDate, strDueDate, strDueTime, strAlarmTime, bIsFinished);

			// Repeat views are touched only for a non-empty value; otherwise they keep whatever
			// visibility the layout gives them.
			if (strRepeat != null && !strRepeat.equals(""))
			{
				View layoutRepeat = vwLayout.findViewById(R.id.checklistrow_layout_repeat);
				setRepeat(layoutRepeat, strRepeat);
			}

			// The category label is shown only for rows built from the dashboard, even when a
			// category is passed.
			if (bFromDashBoard && strCategory != null)
			{
				View layoutCategory = vwLayout.findViewById(R.id.checklistrow_layout_category);
				layoutCategory.setVisibility(View.VISIBLE);

				TextView txtCategory = (TextView) vwLayout.findViewById(R.id.checklistrow_textview_category);
				txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());
				txtCategory.setText(strCategory);
			}
		}
	}

	private void setNote(View vwLayout, String strNote, boolean bFromDashBoard)
	{
		// A note-lines setting of 0 hides notes entirely, even when note text exists.
		if (strNote.equals("") || SettingsDataManager.getInstance().mSettingsData.mNoteLines == 0)
		{
			vwLayout.setVisibility(View.GONE);
		}
		else
		{
			vwLayout.setVisibility(View.VISIBLE);

			View imgNote = vwLayout.findViewById(R.id.checklistrow_imageview_note);
			TextView txtNote = (TextView) vwLayout.findViewById(R.id.checklistrow_textview_note);
			imgNote.setVisibility(View.VISIBLE);
			txtNote.setVisibility(View.VISIBLE);

			txtNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());

			if (!AppInfo.ANDROID_VERSION.equals("3") || !bFromDashBoard)
			{
				// Settings of 1, 2 or 3 set the matching line limit. Any other nonzero value
				// leaves the TextView's current maxLines in place.
				if (SettingsDataManager.getInstance().mSettingsData.mNoteLines == 1)
					txtNote.setMaxLines(1);
				else if (SettingsDataManager.getInstance().mSettingsData.mNoteLines == 2)
					txtNote.setMaxLines(2);
				else if (SettingsDataManager.getInstance().mSettingsData.mNoteLines == 3)
					txtNote.setMaxLines(3);
				txtNote.setText(strNote);
			}
			else
			{
				txtNote.setSingleLine(true);
				txtNote.setText(strNote);
			}
		}
	}

	private void setDueDate(View vwLayout, String strDueDate, String strDueTime, String strAlarmTime, boolean bIsFinished)
	{
		// An empty due date hides the whole due-date layout, and that includes the alarm views
		// inside it.
		if (strDueDate.equals(""))
		{
			vwLayout.setVisibility(View.GONE);
		}
		else
		{
			vwLayout.setVisibility(View.VISIBLE);
			ImageView imgDueDate = (ImageView) vwLayout.findViewById(R.id.checklistrow_imageview_duedate);
			TextView txtDueDate = (TextView) vwLayout.findViewById(R.id.checklistrow_textview_duedate);
			txtDueDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());

			Calendar cal = DateTimeFormatter.parseDateTime(strDueDate, strDueTime);
			// When parsing fails, the date text and icon keep their previous contents, but the
			// alarm views below are still updated.
			if (cal != null)
			{
				if (strDueTime != null && !strDueTime.equals(""))
				{
					txtDueDate.setText(DateTimeFormatter.getFormatDateWithYear(strDueDate, 2) + " " + DateTimeFormatter.getFormatTime(strDueTime));
				}
				else
				{
					txtDueDate.setText(DateTimeFormatter.getFormatDateWithYear(strDueDate, 2));
				}

				// A finished item always shows the finish icon. Otherwise the past-due icon is
				// used when the parsed due moment is before the current time, and the normal icon
				// when it is now or later.
				if (bIsFinished)
				{
					imgDueDate.setImageResource(R.drawable.img_finishdate);
				}
				else if (cal.compareTo(Calendar.getInstance()) < 0)
				{
					imgDueDate.setImageResource(R.drawable.img_duedate_pastdue);
				}
				else
				{
					imgDueDate.setImageResource(R.drawable.img_duedate);
				}
			}

			ImageView imgAlarm = (ImageView) vwLayout.findViewById(R.id.checklistrow_imageview_alarm);
			TextView txtAlarm = (TextView) vwLayout.findViewById(R.id.checklistrow_textview_alarm);

			// The alarm is hidden for finished items even when an alarm time is stored.
			if (strAlarmTime.equals("") || bIsFinished)
			{
				imgAlarm.setVisibility(View.GONE);
				txtAlarm.setVisibility(View.GONE);
			}
			else
			{
				imgAlarm.setVisibility(View.VISIBLE);
				txtAlarm.setVisibility(View.VISIBLE);
				txtAlarm.setText(strAlarmTime);
				txtAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());
			}
		}
	}

	private void setRepeat(View vwLayout, String strRepeat)
	{
		if (!strRepeat.equals(""))
		{
			View layoutRepeat = vwLayout.findViewById(R.id.checklistrow_layout_repeat);
			layoutRepeat.setVisibility(View.VISIBLE);

			TextView txtRepeat = (TextView) vwLayout.findViewById(R.id.checklistrow_textview_repeat);
			txtRepeat.setText(strRepeat);
			txtRepeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsDataManager.getInstance().mSettingsData.getNoteFontSize());
		}
	}
}
