/*
 * Runs a home-screen widget that lists tasks and checklists grouped by due date, six rows per
 * page. The provider keeps three static fields shared with its nested service: a data manager
 * loaded from the database and sorted by due date, the current page, and the selected group.
 * onUpdate and onReceive reload or change that state and then start UpdateService. The service
 * builds a fresh RemoteViews from the same fields and pushes it to every instance of this widget.
 * Clicks on group buttons, paging arrows, refresh and task check boxes come back to the provider
 * as broadcasts with no action, told apart only by their MIME type; row taps and the add button
 * open activities directly.
 */
package com.dordeto.CheckmarkLite.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.CreateChecklistActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistGroupData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Works as both the widget receiver and the owner of the shared static state; every state change
 * ends by starting UpdateService, which redraws the widget.
 */
public class CalendarWidget4x4Provider extends AppWidgetProvider
{
	/**
	 * Shared with UpdateService and null until first loaded. Static fields are lost when the
	 * process is restarted, so every path that reads it first rebuilds it from the database if it
	 * is null.
	 */
	private static ChecklistDataManager mChecklstDataMgr = null;
	/**
	 * One-based page number into the selected group's list; each page holds six entries.
	 */
	private static int mCurrPage = 1;
	
	// 0: past due, 1: today, 2: tomorrow, 3: this week, 4: future, 5: no due date
	private static int mViewType = 1;
	
	/**
	 * Handles the framework's periodic and first-placement updates by reloading all data and going
	 * back to page 1, whatever group is selected.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		if (mChecklstDataMgr == null)
		{
			mChecklstDataMgr = new ChecklistDataManager();
		}
		
		// The adapter must be opened before the fetch and is closed once the fetch returns; the
		// sort runs after the load so it works on the new data.
		CheckmarkDbAdapter dbHelper = new CheckmarkDbAdapter(context);
		dbHelper.open();
		mChecklstDataMgr.getDataFromDatabase(dbHelper, null, null);
		dbHelper.close();
		mChecklstDataMgr.sortDataByDueDate(0);
		
		// Reset because the freshly loaded list may have fewer pages than the page that was being
		// shown.
		mCurrPage = 1;
    	context.startService(new Intent(context, UpdateService.class));
	}
	
	/**
	 * Only the widget's own click broadcasts arrive with no action; broadcasts that carry an
	 * action go to the base class, which dispatches them to onUpdate and the other callbacks.
	 */
	@Override
	public void onReceive(Context ctxt, Intent intent)
	{	
		if (intent == null)
			return;
		
		if (intent.getAction() == null)
		{
			// This is for manual update
			if (mChecklstDataMgr == null)
			{
				// Reload here because the process may have been restarted since the last update,
				// leaving the static manager null.
				mChecklstDataMgr = new ChecklistDataManager();
				CheckmarkDbAdapter dbHelper = new CheckmarkDbAdapter(ctxt);
				dbHelper.open();
				mChecklstDataMgr.getDataFromDatabase(dbHelper, null, null);
				dbHelper.close();
				mChecklstDataMgr.sortDataByDueDate(0);
			}
			
			// mGroupData is indexed by the same codes as mViewType, so this picks the group that
			// is on screen now.
			ChecklistGroupData grpData = mChecklstDataMgr.mGroupData.get(mViewType);
			// Tasks come first and checklists after them, matching the order buildUpdate uses for
			// rows.
			List<ChecklistData> lstData = new ArrayList<ChecklistData>(grpData.mlstTaskData);
			lstData.addAll(grpData.mlstChecklistData);
			
			if (mViewType == 3)
			{
				// This week also includes Tomorrow
				// So add Tomorrow to this week list
				ChecklistGroupData grpDataTom = mChecklstDataMgr.mGroupData.get(2);
				lstData.addAll(grpDataTom.mlstTaskData);
				lstData.addAll(grpDataTom.mlstChecklistData);	
			}
			
			// Only the size is used, as the upper bound for "next", so the order in which
			// tomorrow's items were appended does not matter here.
			int nTotalCount = lstData.size();
			
			int nRow = 6;
			// Rounds up to whole pages: 13 items give 13/6 = 2 plus one for the remainder of 1, so
			// 3 pages; 12 items give exactly 2.
			int nTotalPage = (nTotalCount / nRow) + ((nTotalCount % nRow) > 0 ? 1 : 0);
			// An empty group still counts as one page, so "next" stays blocked on page 1.
			if (nTotalPage == 0)
				nTotalPage = 1;
			
			if (intent.getType().equals("Refresh"))
			{
				// Refresh reloads from the database and returns to page 1 of the group that is
				// already selected.
				CheckmarkDbAdapter dbHelper = new CheckmarkDbAdapter(ctxt);
				dbHelper.open();
				mChecklstDataMgr.getDataFromDatabase(dbHelper, null, null);
				dbHelper.close();
				
				mChecklstDataMgr.sortDataByDueDate(0);
				
				mCurrPage = 1;
				ctxt.startService(new Intent(ctxt, UpdateService.class));
			}
			else if (intent.getType().equals("Today"))
			{
				// Each group button selects its group and resets to page 1, because the old page
				// number may be past the end of the new list.
				mCurrPage = 1;
				mViewType = 1;
				ctxt.startService(new Intent(ctxt, UpdateService.class));
			}
			else if (intent.getType().equals("Week"))
			{
				mCurrPage = 1;
				mViewType = 3;
				ctxt.startService(new Intent(ctxt, UpdateService.class));	
			}
			else if (intent.getType().equals("Month"))
			{
				// "Month" selects group 4, which buildUpdate titles "Future".
				mCurrPage = 1;
				mViewType = 4;
				ctxt.startService(new Intent(ctxt, UpdateService.class));	
			}
			else if (intent.getType().equals("PastDue"))
			{
				mCurrPage = 1;
				mViewType = 0;
				ctxt.startService(new Intent(ctxt, UpdateService.class));	
			}
			else if (intent.getType().equals("NoDueDate"))
			{
				mCurrPage = 1;
				mViewType = 5;
				ctxt.startService(new Intent(ctxt, UpdateService.class));	
			}
			else if (intent.getType().equals("previous"))
			{
				// On page 1 nothing changes and the service is not started, so the widget is not
				// redrawn.
				if (mCurrPage != 1)
				{
					mCurrPage--;
					ctxt.startService(new Intent(ctxt, UpdateService.class));	
				}
			}
			else if (intent.getType().equals("next"))
			{
				// Moves forward only while pages remain, using the count worked out above from the
				// current data.
				if (mCurrPage < nTotalPage)
				{
					mCurrPage++;
					ctxt.startService(new Intent(ctxt, UpdateService.class));
				}
			}
			else if (intent.getType().equals("CheckTask"))
			{
				try
				{
					// setTaskCheckBox puts the item's id into the intent data as a decimal string;
					// if that string does not parse, the catch below ignores the click.
					long nChecklistId = Long.parseLong(intent.getDataString());
					// Only the id is set before the object is handed to fetchChecklist.
					ChecklistData data = new ChecklistData();
					data.mChecklistId = nChecklistId;
					
					CheckmarkDbAdapter dbHelper = new CheckmarkDbAdapter(ctxt);
					dbHelper.open();
					dbHelper.mDbaChecklist.fetchChecklist(data);
					
					// The database connection stays open from here through the reload below, so
					// all writes and the re-read share one open adapter.
					data.markAsFinished(ctxt, dbHelper, false);
					if (data.mParentChecklistId != null)
					{
						// Has parent, update the parent as well
						mChecklstDataMgr.finishChecklist(dbHelper, data, true);
					}
					
					// Reload after the writes so the finished item is re-read and regrouped, then
					// return to page 1.
					mChecklstDataMgr.getDataFromDatabase(dbHelper, null, null);
					dbHelper.close();
					
					mChecklstDataMgr.sortDataByDueDate(0);
					
					mCurrPage = 1;
					ctxt.startService(new Intent(ctxt, UpdateService.class));
				}
				catch (NumberFormatException e) {}
			}
		}
		else
			super.onReceive(ctxt, intent);
	}
	
    /**
     * Static nested class so the system can create it on its own; each start rebuilds the whole
     * widget from the provider's static fields.
     */
    public static class UpdateService extends Service
    {
    	/**
    	 * stopSelf with this start id stops the service only if no newer start request has arrived
    	 * meanwhile.
    	 */
    	@Override
		public void onStart(Intent intent, int startId)
    	{
			RemoteViews updateViews = buildUpdate(this);
			ComponentName thisWidget = new ComponentName(this, CalendarWidget4x4Provider.class);
			
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
			stopSelf(startId);
    	}
	
    	/**
    	 * Used only as a started service, never bound.
    	 */
    	@Override
    	public IBinder onBind(Intent intent)
    	{
    		return null;
    	}
		
		/**
		 * Builds the full widget in one pass: title, one button image per group, the rows of the
		 * current page, the paging footer and every click handler. All handlers are attached on
		 * every build because each call starts from a new RemoteViews.
		 */
		public RemoteViews buildUpdate(Context context)
		{
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_4x4);
			
			// Calendar.getInstance uses the device's default time zone and locale, so the title
			// shows the local date.
			Calendar c = Calendar.getInstance();
			String strDate = DateTimeFormatter.getFormatDateWithYear(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			
			// Today / This Week / Future / Past Due / No Due Date
			if (mViewType == 1)
				views.setTextViewText(R.id.widget_textview_title, "Today: " + strDate);
			else if (mViewType == 3)
				views.setTextViewText(R.id.widget_textview_title, "This Week");
			else if (mViewType == 4)
				views.setTextViewText(R.id.widget_textview_title, "Future");
			else if (mViewType == 0)
				views.setTextViewText(R.id.widget_textview_title, "Past Due");
			else if (mViewType == 5)
				views.setTextViewText(R.id.widget_textview_title, "No Due Date");
			
			// Re-setup the manager from database if it has been released
			if (mChecklstDataMgr == null)
			{
				// Same lazy reload as in the provider, in case the service runs in a process whose
				// static state was cleared.
				mChecklstDataMgr = new ChecklistDataManager();
				CheckmarkDbAdapter dbHelper = new CheckmarkDbAdapter(context);
				dbHelper.open();
				mChecklstDataMgr.getDataFromDatabase(dbHelper, null, null);
				dbHelper.close();
				mChecklstDataMgr.sortDataByDueDate(0);
			}
			
			// Ends up holding the list of the selected group; it is assigned inside the loop only
			// when the loop's group code equals mViewType.
			List<ChecklistData> lstData = null;

			// Visits groups 0 to 5 except 2, building each list so its button can show one of
			// three images: selected, empty, or normal with data.
			for (int nViewType = 0; nViewType < 6; nViewType++)
			{
				// Tomorrow is shown as part of this week
				if (nViewType == 2)
					continue;
				
				ChecklistGroupData grpData = mChecklstDataMgr.mGroupData.get(nViewType);
				
				// This tasks-then-checklists order becomes the row order on screen.
				List<ChecklistData> lstDataType = new ArrayList<ChecklistData>(grpData.mlstTaskData);
				lstDataType.addAll(grpData.mlstChecklistData);
				
				if (nViewType == 1)
				{
					// The selected group always shows its selected image, even when its list is
					// empty; other groups show the empty image only when they have no items.
					views.setImageViewResource(R.id.widget_imageview_today, 
                            (mViewType == 1) ? 
                            		R.drawable.widget_btn_today_selected :
                            			((lstDataType.size() == 0) ?
										R.drawable.widget_btn_today_nodata : 
											R.drawable.widget_btn_today));
				}
				
				if (nViewType == 3)
				{
					// This week also includes Tomorrow
					// So add Tomorrow to this week list
					ChecklistGroupData grpDataTom = mChecklstDataMgr.mGroupData.get(2);
					// Tomorrow's items go first, then the week's own items, so the week view lists
					// tomorrow on top. With 2 items tomorrow and none later in the week the list
					// has 2 entries, and the week button shows the normal image, not the empty
					// one.
					List<ChecklistData> lstDataWeekType = new ArrayList<ChecklistData>();
					lstDataWeekType.addAll(grpDataTom.mlstTaskData);
					lstDataWeekType.addAll(grpDataTom.mlstChecklistData);
					
					lstDataWeekType.addAll(lstDataType);
					lstDataType = lstDataWeekType;
					
					views.setImageViewResource(R.id.widget_imageview_week, 
									(mViewType == 3) ? 
											R.drawable.widget_btn_week_selected : 
												((lstDataType.size() == 0) ?
													R.drawable.widget_btn_week_nodata : 
														R.drawable.widget_btn_week));
				}
				
				if (nViewType == 4)
				{
					views.setImageViewResource(R.id.widget_imageview_month, 
                            (mViewType == 4) ? 
                            		R.drawable.widget_btn_month_selected : 
                            			((lstDataType.size() == 0) ?
                            				R.drawable.widget_btn_month_nodata: 
                            					R.drawable.widget_btn_month));
				}
				
				if (nViewType == 0)
				{
					views.setImageViewResource(R.id.widget_imageview_pastdue, 
                            (mViewType == 0) ? 
                            		R.drawable.widget_btn_pastdue_selected : 
                            			((lstDataType.size() == 0) ?
                            				R.drawable.widget_btn_pastdue_nodata: 
                            					R.drawable.widget_btn_pastdue));
				}
				
				if (nViewType == 5)
				{
					views.setImageViewResource(R.id.widget_imageview_noduedate, 
							(mViewType == 5) ? 
									R.drawable.widget_btn_noduedate_selected : 
										((lstDataType.size() == 0) ?
											R.drawable.widget_btn_noduedate_nodata: 
												R.drawable.widget_btn_noduedate));
				}
				
				// Runs after the week merge above, so the week view's list already includes
				// tomorrow.
				if (nViewType == mViewType)
					lstData = lstDataType;
			} // for
			
			// Build the data
			if (lstData.size() == 0)
				setViewNoData(context, views);
			else
			{
				// Update total count
				views.setTextViewText(R.id.widget_textview_totalcount, "Total: " + Integer.valueOf(lstData.size()).toString());
				
				// Same round-up page count as onReceive, so the page shown here and the "next"
				// bound there agree.
				int nRow = 6;
				int nTotalCount = lstData.size();
				
				// num of page
				int nTotalPage = (nTotalCount / nRow) + ((nTotalCount % nRow) > 0 ? 1 : 0);
				if (nTotalPage == 0)
					nTotalPage = 1;
				// Shown as current/total, for example "2/3".
				views.setTextViewText(R.id.widget_textview_pagecount, Integer.valueOf(mCurrPage).toString() + "/" + Integer.valueOf(nTotalPage).toString());

				// Previous is drawn disabled on page 1 and next on the last page; with a single
				// page both are disabled.
				views.setImageViewResource(R.id.widget_imageview_previous, 
						(mCurrPage == 1) ? 
								R.drawable.widget_btn_previous_disabled : 
									R.drawable.widget_btn_previous);
				
				views.setImageViewResource(R.id.widget_imageview_next, 
						(mCurrPage == nTotalPage) ? 
								R.drawable.widget_btn_next_disabled : 
									R.drawable.widget_btn_next);

				// Fills the six rows for mCurrPage from the selected list.
				setViewRowData(context, views, lstData);
				
				// Register click handlers
				Intent iPrevious = new Intent(this, CalendarWidget4x4Provider.class);
				// Matched against the type string in onReceive; the intent has no action, so
				// onReceive handles it itself.
				iPrevious.setType("previous");
				// All broadcasts here share request code 0 and no flags; they still yield separate
				// PendingIntents because Intent.filterEquals compares the type, which differs for
				// each button.
				PendingIntent piPrevious = PendingIntent.getBroadcast(context, 0, iPrevious, 0);
				views.setOnClickPendingIntent(R.id.widget_imageview_previous, piPrevious);
				
				Intent iNext = new Intent(this, CalendarWidget4x4Provider.class);
				iNext.setType("next");
				PendingIntent piNext = PendingIntent.getBroadcast(context, 0, iNext, 0);
				views.setOnClickPendingIntent(R.id.widget_imageview_next, piNext);
			}
			
			// The group buttons, refresh and add are wired whether or not the selected list is
			// empty; previous and next are wired only in the branch above.
			Intent iViewType = new Intent(this, CalendarWidget4x4Provider.class);
			iViewType.setType("Today");
			PendingIntent pViewType = PendingIntent.getBroadcast(context, 0, iViewType, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_today, pViewType);
			
			Intent iViewTypeWeek = new Intent(this, CalendarWidget4x4Provider.class);
			iViewTypeWeek.setType("Week");
			PendingIntent pViewTypeWeek = PendingIntent.getBroadcast(context, 0, iViewTypeWeek, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_week, pViewTypeWeek);
			
			Intent iViewTypeMonth = new Intent(this, CalendarWidget4x4Provider.class);
			iViewTypeMonth.setType("Month");
			PendingIntent pViewTypeMonth = PendingIntent.getBroadcast(context, 0, iViewTypeMonth, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_month, pViewTypeMonth);
			
			Intent iViewTypePastDue = new Intent(this, CalendarWidget4x4Provider.class);
			iViewTypePastDue.setType("PastDue");
			PendingIntent pViewTypePastDue = PendingIntent.getBroadcast(context, 0, iViewTypePastDue, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_pastdue, pViewTypePastDue);
			
			Intent iViewTypeNoDuedate = new Intent(this, CalendarWidget4x4Provider.class);
			iViewTypeNoDuedate.setType("NoDueDate");
			PendingIntent pViewTypeNoDueDate = PendingIntent.getBroadcast(context, 0, iViewTypeNoDuedate, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_noduedate, pViewTypeNoDueDate);
			
			Intent iViewTypeRefresh = new Intent(this, CalendarWidget4x4Provider.class);
			iViewTypeRefresh.setType("Refresh");
			PendingIntent pViewTypeRefresh = PendingIntent.getBroadcast(context, 0, iViewTypeRefresh, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_refresh, pViewTypeRefresh);
			
			// Opens the create screen directly; the short value 1 under "Type" is what that
			// activity receives.
			Intent iAppAdd = new Intent(context, CreateChecklistActivity.class);
			iAppAdd.putExtra("Type", (short) 1);
			PendingIntent piAppAdd = PendingIntent.getActivity(context, 0, iAppAdd, 0);
			views.setOnClickPendingIntent(R.id.widget_imageview_add, piAppAdd);			
			
			return views;
		}
    
		/**
		 * Fills six fixed rows starting at (mCurrPage - 1) * 6: on page 3 that is index 12, so
		 * rows show items 12 to 17. Rows past the end of the list are made INVISIBLE, which keeps
		 * their space in the layout.
		 */
		private void setViewRowData(Context context, RemoteViews views, 
				List<ChecklistData> lstData)
		{
			int nRow = 6;
			int nStartIndex = (mCurrPage - 1) * nRow;
			
			// Line 1
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				// Row 1 is also the placeholder that setViewNoData hides views in, so these are
				// made visible again here before the helpers below set them per item.
				views.setViewVisibility(R.id.widget_layout_data1, View.VISIBLE);
				views.setViewVisibility(R.id.widget_imageview_note1, View.VISIBLE);
				views.setViewVisibility(R.id.widget_imageview_alarm1, View.VISIBLE);
				
				views.setTextViewText(R.id.widget_textview_title1, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority1);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox1);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm1, R.id.widget_textview_alarm1,
						R.id.widget_imageview_note1, R.id.widget_textview_note1);
				setActionItems(context, views, data,
						R.id.widget_imageview_action11, R.id.widget_imageview_action12, R.id.widget_imageview_action13);
				// Each row uses its own request code, -11 to -16, because the row intents differ
				// only in extras, which filterEquals ignores; FLAG_CANCEL_CURRENT replaces any
				// earlier PendingIntent so the new ID extra is used.
				setOnClickHandler(context, views, data, R.id.widget_layout_data1, -11);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data1, View.INVISIBLE);
			}
			nStartIndex++;
			
			// Line 2
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				views.setViewVisibility(R.id.widget_layout_data2, View.VISIBLE);
				views.setTextViewText(R.id.widget_textview_title2, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority2);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox2);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm2, R.id.widget_textview_alarm2,
						R.id.widget_imageview_note2, R.id.widget_textview_note2);
				setActionItems(context, views, data,
						R.id.widget_imageview_action21, R.id.widget_imageview_action22, R.id.widget_imageview_action23);
				setOnClickHandler(context, views, data, R.id.widget_layout_data2, -12);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data2, View.INVISIBLE);
			}
			nStartIndex++;
			
			// Line 3
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				views.setViewVisibility(R.id.widget_layout_data3, View.VISIBLE);
				views.setTextViewText(R.id.widget_textview_title3, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority3);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox3);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm3, R.id.widget_textview_alarm3,
						R.id.widget_imageview_note3, R.id.widget_textview_note3);
				setActionItems(context, views, data,
						R.id.widget_imageview_action31, R.id.widget_imageview_action32, R.id.widget_imageview_action33);
				setOnClickHandler(context, views, data, R.id.widget_layout_data3, -13);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data3, View.INVISIBLE);
			}
			nStartIndex++;
			
			// Line 4
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				views.setViewVisibility(R.id.widget_layout_data4, View.VISIBLE);
				views.setTextViewText(R.id.widget_textview_title4, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority4);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox4);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm4, R.id.widget_textview_alarm4,
						R.id.widget_imageview_note4, R.id.widget_textview_note4);
				setActionItems(context, views, data,
						R.id.widget_imageview_action41, R.id.widget_imageview_action42, R.id.widget_imageview_action43);
				setOnClickHandler(context, views, data, R.id.widget_layout_data4, -14);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data4, View.INVISIBLE);
			}
			nStartIndex++;
			
			// Line 5
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				views.setViewVisibility(R.id.widget_layout_data5, View.VISIBLE);
				views.setTextViewText(R.id.widget_textview_title5, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority5);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox5);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm5, R.id.widget_textview_alarm5,
						R.id.widget_imageview_note5, R.id.widget_textview_note5);
				setActionItems(context, views, data,
						R.id.widget_imageview_action51, R.id.widget_imageview_action52, R.id.widget_imageview_action53);
				setOnClickHandler(context, views, data, R.id.widget_layout_data5, -15);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data5, View.INVISIBLE);
			}
			nStartIndex++;
			
			// Line 6
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				views.setViewVisibility(R.id.widget_layout_data6, View.VISIBLE);
				views.setTextViewText(R.id.widget_textview_title6, getChecklistTitle(data));				
				setPriority(views, data, R.id.widget_imageview_priority6);
				setTaskCheckBox(context, views, data, R.id.widget_imageview_checkbox6);
				setExtraInfo(views, data, 
						R.id.widget_imageview_alarm6, R.id.widget_textview_alarm6,
						R.id.widget_imageview_note6, R.id.widget_textview_note6);
				setActionItems(context, views, data,
						R.id.widget_imageview_action61, R.id.widget_imageview_action62, R.id.widget_imageview_action63);
				setOnClickHandler(context, views, data, R.id.widget_layout_data6, -16);
			}
			else
			{
				views.setViewVisibility(R.id.widget_layout_data6, View.INVISIBLE);
			}
			
			// Shows the footer with the paging controls whenever rows are filled.
			views.setViewVisibility(R.id.widget_layout_footer, View.VISIBLE);
		}
		
		/**
		 * Tapping a row opens the main activity with the item's id under "ID" and the splash flag
		 * set to false.
		 */
		private void setOnClickHandler(Context context, RemoteViews views, ChecklistData data, int nLayoutId, int nRequestCode)
		{
			Intent iApp = new Intent(context, CheckmarkActivity.class);
			iApp.putExtra("ID", data.mChecklistId);
			iApp.putExtra("com.dordeto.Checkmark.CheckmarkActivity.ShowSplash", false);   // No needs show Splash
			PendingIntent piApp = PendingIntent.getActivity(context, 
					nRequestCode,
					iApp, 
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(nLayoutId, piApp);
		}
		
		/**
		 * Priority 1, 2 and 3 show the low, medium and high colours; any other value, including 0,
		 * hides the marker.
		 */
		private void setPriority(RemoteViews views, ChecklistData data, int nPriorityViewId)
		{
			if (data.mPriority == 1)
			{
				views.setViewVisibility(nPriorityViewId, View.VISIBLE);
				views.setImageViewResource(nPriorityViewId, R.color.PriorityLow);
			}
			else if (data.mPriority == 2)
			{
				views.setViewVisibility(nPriorityViewId, View.VISIBLE);
				views.setImageViewResource(nPriorityViewId, R.color.PriorityMedium);
			}
			else if (data.mPriority == 3)
			{
				views.setViewVisibility(nPriorityViewId, View.VISIBLE);
				views.setImageViewResource(nPriorityViewId, R.color.PriorityHigh);
			}
			else
				views.setViewVisibility(nPriorityViewId, View.INVISIBLE);
		}
		
		/**
		 * Every non-zero type gets a check box, always drawn unchecked, since finished items are
		 * regrouped after a reload.
		 */
		private void setTaskCheckBox(Context context, RemoteViews views, ChecklistData data, int nTaskViewId)
		{
			// Type 0 is a checklist, which has no check box
			if (data.mType == 0)
			{
				views.setViewVisibility(nTaskViewId, View.GONE);
			}
			else
			{
				views.setViewVisibility(nTaskViewId, View.VISIBLE);
				views.setImageViewResource(nTaskViewId, R.drawable.widget_task_unchecked);
				
				Intent intent = new Intent(this, CalendarWidget4x4Provider.class);
				// Putting the id in the intent data makes each task's PendingIntent distinct under
				// filterEquals even though all share request code 0; onReceive reads it back with
				// getDataString.
				intent.setDataAndType(Uri.parse(Long.valueOf(data.mChecklistId).toString()), "CheckTask");
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
				views.setOnClickPendingIntent(nTaskViewId, pi);
			}
		}
		
		/**
		 * All three slots are hidden first, then one slot is shown for each of the first three
		 * action items; with 2 items slots 1 and 2 are shown, and items past the third are not
		 * shown.
		 */
		private void setActionItems(Context context, RemoteViews views, ChecklistData data,
				int nActionView1Id, int nActionView2Id, int  nActionView3Id)
		{			
			views.setViewVisibility(nActionView1Id, View.GONE);
			views.setViewVisibility(nActionView2Id, View.GONE);
			views.setViewVisibility(nActionView3Id, View.GONE);
			
			if (data.mActionInfo.mActionItemList.size() > 0)
				setActionOnClickHandler(context, views, data, nActionView1Id, 0);
			if (data.mActionInfo.mActionItemList.size() > 1)
				setActionOnClickHandler(context, views, data, nActionView2Id, 1);
			if (data.mActionInfo.mActionItemList.size() > 2)
				setActionOnClickHandler(context, views, data, nActionView3Id, 2);
		}
		
		/**
		 * The icon is always shown; a click handler is attached only when AppInfo reports the full
		 * version, otherwise the icon cannot be tapped.
		 */
		private void setActionOnClickHandler(Context context, RemoteViews views, ChecklistData data,
				int nActionViewId, int nIndex)
		{
			views.setViewVisibility(nActionViewId, View.VISIBLE);
			ChecklistDataActionItem actionItem = data.mActionInfo.mActionItemList.get(nIndex);
			views.setImageViewResource(nActionViewId, actionItem.getImageSource(false));
			
			if (AppInfo.instance().IsFullVersion())
			{
				Intent intent = actionItem.getActionIntent();
				PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
				views.setOnClickPendingIntent(nActionViewId, pi);
			}
		}
		
		/**
		 * Task titles are shown as is; other types get their checked and total counts, so
		 * "Packing" with 3 of 5 items checked reads "Packing (3/5)".
		 */
		private String getChecklistTitle(ChecklistData data)
		{
			// Type 1 is a task; checklists show their checked/total item counts
			return data.mType == 1 ? data.mTitle :
				data.mTitle + String.format(" (%d/%d)", data.mTotalCheckedItem, data.mTotalItem);
		}
		
		/**
		 * Shows the note when it is non-empty, and the due date when mEndDate is neither null nor
		 * empty; each icon and its text are shown or hidden together.
		 */
		private void setExtraInfo(RemoteViews views, ChecklistData data, 
				int nAlarmImageId, int nAlarmTextId,
				int nNoteImageId, int nNoteTextId)
		{
			if (data.mNote.equals(""))
			{
				views.setViewVisibility(nNoteImageId, View.GONE);
				views.setViewVisibility(nNoteTextId, View.GONE);
			}
			else
			{
				views.setViewVisibility(nNoteImageId, View.VISIBLE);
				views.setViewVisibility(nNoteTextId, View.VISIBLE);
				views.setTextViewText(nNoteTextId, data.mNote);
			}
			
			if (data.mEndDate == null || data.mEndDate.equals(""))
			{
				views.setViewVisibility(nAlarmImageId, View.GONE);
				views.setViewVisibility(nAlarmTextId, View.GONE);
			}
			else
			{
				views.setViewVisibility(nAlarmImageId, View.VISIBLE);
				// show different icon for past due view
				if (mViewType == 0)
				{
					views.setImageViewResource(nAlarmImageId, data.mRepeatInfo.mType == 0 ?
							R.drawable.img_duedate_pastdue :
							R.drawable.img_duedate_pastdue_repeating);
				}
				else
				{
					views.setImageViewResource(nAlarmImageId, data.mRepeatInfo.mType == 0 ?
							R.drawable.img_duedate :
							R.drawable.img_duedate_repeating);
				}
				views.setViewVisibility(nAlarmTextId, View.VISIBLE);
				
				String strText;
				// Without an end time only the date is shown, in format 2; with a time, the
				// formatted time is added after a space.
				if (data.mEndTime == null || data.mEndTime.equals(""))
					strText = DateTimeFormatter.getFormatDateWithYear(data.mEndDate, 2);
				else
					strText = DateTimeFormatter.getFormatDateWithYear(data.mEndDate, 2) + " " +
							DateTimeFormatter.getFormatTime(data.mEndTime);
				views.setTextViewText(nAlarmTextId, strText);	     
			}
		}
		
		/**
		 * Turns row 1 into a message naming the selected group, hides rows 2 to 6 and all of row
		 * 1's item views, and shows "0/0" with both arrows disabled; no paging handlers are
		 * attached in this case.
		 */
		private void setViewNoData(Context context, RemoteViews views)
		{
			views.setViewVisibility(R.id.widget_layout_data1, View.VISIBLE);
			
			if (mViewType == 1)
				views.setTextViewText(R.id.widget_textview_title1, "There is no task due today");
			else if (mViewType == 3)
				views.setTextViewText(R.id.widget_textview_title1, "There is no task due in a week");
			else if (mViewType == 4)
				views.setTextViewText(R.id.widget_textview_title1, "There is no task due in the future");
			else if (mViewType == 0)
				views.setTextViewText(R.id.widget_textview_title1, "There is no past due task");
			else if (mViewType == 5)
				views.setTextViewText(R.id.widget_textview_title1, "There is no task without a due date");
			
			views.setViewVisibility(R.id.widget_imageview_note1, View.GONE);
			views.setTextViewText(R.id.widget_textview_note1, "");
			
			views.setTextViewText(R.id.widget_textview_alarm1, "");
			views.setViewVisibility(R.id.widget_imageview_alarm1, View.GONE);
			
			views.setViewVisibility(R.id.widget_imageview_priority1, View.GONE);
			views.setViewVisibility(R.id.widget_imageview_checkbox1, View.GONE);
			
			views.setViewVisibility(R.id.widget_imageview_action11, View.GONE);
			views.setViewVisibility(R.id.widget_imageview_action12, View.GONE);
			views.setViewVisibility(R.id.widget_imageview_action13, View.GONE);
			
			views.setViewVisibility(R.id.widget_layout_data2, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_layout_data3, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_layout_data4, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_layout_data5, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_layout_data6, View.INVISIBLE);
			
			views.setImageViewResource(R.id.widget_imageview_previous, R.drawable.widget_btn_previous_disabled);
			views.setImageViewResource(R.id.widget_imageview_next, R.drawable.widget_btn_next_disabled);
			
			views.setTextViewText(R.id.widget_textview_totalcount, "Total: 0");
			views.setTextViewText(R.id.widget_textview_pagecount, "0/0");

			// Tapping the message opens the main activity with no "ID" extra, only the splash
			// flag.
			Intent iApp = new Intent(context, CheckmarkActivity.class);
			iApp.putExtra("com.dordeto.Checkmark.CheckmarkActivity.ShowSplash", false);   // No needs to show Splash
			PendingIntent piApp = PendingIntent.getActivity(context, 
					0,
					iApp, 
					0);
			views.setOnClickPendingIntent(R.id.widget_layout_data1, piApp);
		}
    }
}
