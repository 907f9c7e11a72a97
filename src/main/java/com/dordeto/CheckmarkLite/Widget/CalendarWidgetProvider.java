/*
 * Shows a home-screen widget that lists checklists and tasks grouped by due date, three rows per
 * page. The provider and its nested UpdateService share three static fields: a data manager loaded
 * from the database and sorted by due date, the current page, and the selected view type, which is
 * an index into the manager's group list. Widget buttons send broadcasts back to the provider with
 * no action and a command string stored as the intent type. The provider changes the shared state,
 * reloading or writing to the database if needed, and then starts UpdateService. The service
 * builds a RemoteViews from that state, pushes it to the widgets of this provider and stops
 * itself. Group 2 is never shown on its own; its items are merged into the week view (type 3).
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

public class CalendarWidgetProvider extends AppWidgetProvider 
{			
	/**
	 * Shared by the provider and the service and created lazily by whichever one runs first. It
	 * must be loaded from the database and sorted before mGroupData is read, because mGroupData is
	 * indexed by view type.
	 */
	private static ChecklistDataManager mChecklstDataMgr = null;
	/**
	 * The page is 1-based. It is reset to 1 whenever the data is reloaded or the view changes,
	 * because the new list may have fewer pages.
	 */
	private static int mCurrPage = 1;
	/**
	 * Selects which group of mGroupData is listed. Only 0, 1, 3, 4 and 5 are ever assigned,
	 * matching the titles set in buildUpdate, and 1 (today) is the starting view.
	 */
	private static int mViewType = 1;	
	
	/**
	 * Each host update reloads all data, returns to page 1 and redraws. The selected view type is
	 * kept.
	 */
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
        super.onUpdate(context, appWidgetManager, appWidgetIds);
                
        if (mChecklstDataMgr == null)
        	mChecklstDataMgr = new ChecklistDataManager();
					
		// The adapter is opened only around the load, so no connection is held between broadcasts.
		CheckmarkDbAdapter mDbHelper = new CheckmarkDbAdapter(context);
		mDbHelper.open();	
		
		// Get data from the database 
		mChecklstDataMgr.getDataFromDatabase(mDbHelper, null, null);					
		mDbHelper.close();
		
		mChecklstDataMgr.sortDataByDueDate(0);
		mCurrPage = 1;
		context.startService(new Intent(context, UpdateService.class));
    }

	/**
	 * Widget buttons send intents with no action, whose type names a command. Intents that carry
	 * an action, such as the system update broadcast, go to the base class, which dispatches them
	 * to onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null)
			return;
		
		if (intent.getAction() == null)
		{	
			// The process may have started fresh with this click, leaving the static manager
			// empty. It is loaded here so the page count below can be computed.
			if (mChecklstDataMgr == null)
			{
				mChecklstDataMgr = new ChecklistDataManager();

				CheckmarkDbAdapter mDbHelper = new CheckmarkDbAdapter(context);
				mDbHelper.open();	

				// Get data from the database 
				mChecklstDataMgr.getDataFromDatabase(mDbHelper, null, null);
				mDbHelper.close();

				mChecklstDataMgr.sortDataByDueDate(0);	
			}
			
			// The selected view's list is built here only to count its items. It holds the group's
			// tasks followed by its checklists, the same items buildUpdate shows, so the page
			// bounds agree with the display.
			ChecklistGroupData grpData = mChecklstDataMgr.mGroupData.get(mViewType);			
			List<ChecklistData> lstData = new ArrayList<ChecklistData>(grpData.mlstTaskData);
			lstData.addAll(grpData.mlstChecklistData);
			// Get week data
			if (mViewType == 3)
			{
				ChecklistGroupData grpDataTom = mChecklstDataMgr.mGroupData.get(2);
				lstData.addAll(grpDataTom.mlstTaskData);
				lstData.addAll(grpDataTom.mlstChecklistData);
			}				

			// Ceiling division by three rows per page. For 7 items, 7/3 = 2 and 7%3 = 1 > 0,
			// giving 3 pages; 6 items give 2 pages. An empty list gives 0, which is raised to 1 so
			// paging stays on page 1.
			int nTotalPage = lstData.size()/3 +  (lstData.size()%3 > 0 ? 1 : 0);			
			if (nTotalPage == 0)
				nTotalPage = 1;
			
			// Refresh does the same reload as onUpdate but keeps the chosen view.
			if (intent.getType().equals("Refresh"))
			{				
				CheckmarkDbAdapter mDbHelper = new CheckmarkDbAdapter(context);
				mDbHelper.open();	
				
				// Get data from the database 
				mChecklstDataMgr.getDataFromDatabase(mDbHelper, null, null);					
				mDbHelper.close();
				
				mChecklstDataMgr.sortDataByDueDate(0);
				mCurrPage = 1;
				context.startService(new Intent(context, UpdateService.class));				
			}			
			else if (intent.getType().equals("Today"))
			{	
				// A view button resets the page to 1 and redraws.
				mCurrPage = 1;
				mViewType = 1;
				context.startService(new Intent(context, UpdateService.class));
			}						
			else if (intent.getType().equals("Week"))
			{	
				mCurrPage = 1;
				mViewType = 3;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("Month"))
			{	
				mCurrPage = 1;
				mViewType = 4;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("PastDue"))
			{	
				mCurrPage = 1;
				mViewType = 0;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("NoDueDate"))
			{	
				mCurrPage = 1;
				mViewType = 5;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("previous") && mCurrPage != 1)
			{
				mCurrPage--;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("next") && mCurrPage < nTotalPage)
			{
				mCurrPage++;
				context.startService(new Intent(context, UpdateService.class));
			}
			else if (intent.getType().equals("CheckTask"))
			{				
				try
				{
					ChecklistData checklistData = new ChecklistData();
					checklistData.mChecklistId = Long.parseLong(intent.getDataString());
					
					CheckmarkDbAdapter mDbHelper = new CheckmarkDbAdapter(context);
					mDbHelper.open();								
					
					// Fills the rest of the object from the database, using the id set above.
					mDbHelper.mDbaChecklist.fetchChecklist(checklistData);
					boolean bIsTemplate = false;
					checklistData.markAsFinished(context, mDbHelper, bIsTemplate);	
					
					if (checklistData.mParentChecklistId != null)
					{
						// To finish the checklist which contains task.
						mChecklstDataMgr.finishChecklist(mDbHelper, checklistData, true);
					}
					
					// The data is reloaded after the write and before the adapter closes, so the
					// checked task leaves the list. The display then returns to page 1.
					mChecklstDataMgr.getDataFromDatabase(mDbHelper, null, null);
					
					mDbHelper.close();
					
					mChecklstDataMgr.sortDataByDueDate(0);
					mCurrPage = 1;
					context.startService(new Intent(context, UpdateService.class));					
				}
				catch (NumberFormatException e)
				{					
					// The intent doesn't contain the data. Just ignore it.
				}
			}
		}
		else
		{		
			super.onReceive(context, intent);
		}
	}
	
    /**
     * A started, unbound service. Each start rebuilds the whole widget from the shared static
     * state.
     */
    public static class UpdateService extends Service 
    {
        /**
         * Pushes one update to the widgets of this provider, addressed by component name.
         * stopSelf(startId) lets the service stop once the latest start has been handled.
         */
        @Override
        public void onStart(Intent intent, int startId) 
        {                 
            // Build the widget update
            RemoteViews updateViews = buildUpdate(this);
                                  
            ComponentName thisWidget = new ComponentName(this, CalendarWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);         
            stopSelf(startId);
        }
        
		@Override
		public IBinder onBind(Intent intent) 
		{
			// Binding is not supported; the service is only used through startService.
			return null;
		}        
        		       
        /**
         * Assembles the title, the five view buttons with their icon states, the rows and pager
         * for the current page, and every click intent. It reads mViewType and mCurrPage as the
         * provider last set them.
         */
        public RemoteViews buildUpdate(Context context) 
        {
        	// Build an update that holds the updated widget contents
        	 RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                     R.layout.widget_calendar);	       	 
			 
			 // Add title with current date
			 Calendar currentDate = Calendar.getInstance();			
			 String strCurrDate = DateTimeFormatter.getFormatDateWithYear(currentDate.get(Calendar.YEAR), 
																		  currentDate.get(Calendar.MONTH),
																		  currentDate.get(Calendar.DATE));
			 if (mViewType == 1)
				 updateViews.setTextViewText(R.id.widget_textview_title, "Today: " + strCurrDate);
			 else if (mViewType == 3)
				 updateViews.setTextViewText(R.id.widget_textview_title, "This Week");
			 else if (mViewType == 4)
				 updateViews.setTextViewText(R.id.widget_textview_title, "Future");
			 else if (mViewType == 0)
				 updateViews.setTextViewText(R.id.widget_textview_title, "Past Due");
			 else if (mViewType == 5)
				 updateViews.setTextViewText(R.id.widget_textview_title, "No Due Date");
			 
				// Reloads when the service runs in a process where the provider has not yet filled
				// the manager.
				if (mChecklstDataMgr == null)
				{
					mChecklstDataMgr = new ChecklistDataManager();
										
					CheckmarkDbAdapter mDbHelper = new CheckmarkDbAdapter(context);
					mDbHelper.open();	
					
					// Get data from the database 
					mChecklstDataMgr.getDataFromDatabase(mDbHelper, null, null);					
					mDbHelper.close();
					
					mChecklstDataMgr.sortDataByDueDate(0);
				}						
			 
			 List<ChecklistData> lstData = null;			 
			 // Builds each group's list so every view button can show a selected, empty or normal
			 // icon. The list for the selected view is kept in lstData.
			 for (int i=0; i<6; i++)
			 {
				 // Group 2 gets no button of its own; it is only merged into the week list when i
				 // is 3.
				 if (i == 2)	// Tomorrow
					 continue;
				 
				 ChecklistGroupData grpData = mChecklstDataMgr.mGroupData.get(i);							 	
				 List<ChecklistData> lstDataType = new ArrayList<ChecklistData>(grpData.mlstTaskData);
				 lstDataType.addAll(grpData.mlstChecklistData);				 
				 
				 // Set the view button icon.				 
				 if (i == 1)
				 {	 
					 // Set the today view icon
					 int nViewIcon = 0; 
					 if (mViewType == 1)
						 nViewIcon = R.drawable.widget_btn_today_selected; 
					 else
					 {
						 if (lstDataType.size() == 0)
							 nViewIcon = R.drawable.widget_btn_today_nodata;
						 else
							 nViewIcon = R.drawable.widget_btn_today;
					 }					 
					 updateViews.setImageViewResource(R.id.widget_imageview_today, nViewIcon);					 
				 }		
				 
				 // The week list puts group 2 items first, then group 3 items. With 2 items in
				 // group 2 and 3 in group 3, the list has 5 items and, when the week view is not
				 // selected, the normal week icon is shown.
				 if (i == 3)
				 {	 
					 // Add tomorrow's data
					 ChecklistGroupData grpDataTom = mChecklstDataMgr.mGroupData.get(2); 
					 List<ChecklistData> lstDataWeekType = new ArrayList<ChecklistData>();
					 lstDataWeekType.addAll(grpDataTom.mlstTaskData);
					 lstDataWeekType.addAll(grpDataTom.mlstChecklistData);
					 lstDataWeekType.addAll(lstDataType);
					 lstDataType = lstDataWeekType;
					 
					 // Set the week view icon
					 int nViewIcon = 0; 
					 if (mViewType == 3)
						 nViewIcon = R.drawable.widget_btn_week_selected; 
					 else
					 {
						 if (lstDataType.size() == 0)
							 nViewIcon = R.drawable.widget_btn_week_nodata;
						 else
							 nViewIcon = R.drawable.widget_btn_week;
					 }					 
					 updateViews.setImageViewResource(R.id.widget_imageview_week, nViewIcon);					 
				 }	
				 
				 if (i == 4)
				 {	 
					 // Set the month view icon
					 int nViewIcon = 0; 
					 if (mViewType == 4)
						 nViewIcon = R.drawable.widget_btn_month_selected; 
					 else
					 {
						 if (lstDataType.size() == 0)
							 nViewIcon = R.drawable.widget_btn_month_nodata;
						 else
							 nViewIcon = R.drawable.widget_btn_month;
					 }					 
					 updateViews.setImageViewResource(R.id.widget_imageview_month, nViewIcon);					 
				 }	
				 
				 if (i == 0)
				 {	 
					 // Set the past due view icon
					 int nViewIcon = 0; 
					 if (mViewType == 0)
						 nViewIcon = R.drawable.widget_btn_pastdue_selected; 
					 else
					 {
						 if (lstDataType.size() == 0)
							 nViewIcon = R.drawable.widget_btn_pastdue_nodata;
						 else
							 nViewIcon = R.drawable.widget_btn_pastdue;
					 }					 
					 updateViews.setImageViewResource(R.id.widget_imageview_pastdue, nViewIcon);					 
				 }
				 
				 if (i == 5)
				 {					 
					 // Set the no due date view icon
					 int nViewIcon = 0; 
					 if (mViewType == 5)
						 nViewIcon = R.drawable.widget_btn_noduedate_selected; 
					 else
					 {
						 if (lstDataType.size() == 0)
							 nViewIcon = R.drawable.widget_btn_noduedate_nodata;
						 else
							 nViewIcon = R.drawable.widget_btn_noduedate;
					 }					 
					 updateViews.setImageViewResource(R.id.widget_imageview_noduedate, nViewIcon);					 
				 }					 
				
				 // For the week view this keeps the merged list, so the rows and counts include
				 // group 2.
				 if (i == mViewType)
					 lstData = lstDataType;				
			 }			
			 
			// Check if there is data
			 if (lstData.size() == 0)
			 {
				 setViewNoData(context, updateViews);				 
			 }
			 else
			 {
				// Set the total number
				updateViews.setTextViewText(R.id.widget_textview_totalcount, "Total: " + Integer.valueOf(lstData.size()).toString());				
				
				// Set the page number
				int nTotalPage = lstData.size()/3 +  (lstData.size()%3 > 0 ? 1 : 0);				
				if (nTotalPage == 0)
					nTotalPage = 1;	
				
				updateViews.setTextViewText(R.id.widget_textview_pagecount, Integer.valueOf(mCurrPage).toString() + "/" + Integer.valueOf(nTotalPage).toString());				
				
				// These only grey out the icons. The page limits themselves are enforced in
				// onReceive.
				updateViews.setImageViewResource(R.id.widget_imageview_previous, (mCurrPage == 1 ? R.drawable.widget_btn_previous_disabled : R.drawable.widget_btn_previous));
				updateViews.setImageViewResource(R.id.widget_imageview_next, (mCurrPage == nTotalPage ? R.drawable.widget_btn_next_disabled : R.drawable.widget_btn_next));
				
				// Set row data
				setViewRowData(context, updateViews, lstData);				
				
				// Set previous/next button
				Intent iPrevious = new Intent(this, CalendarWidgetProvider.class);
				iPrevious.setType("previous");
				PendingIntent piPrevious = PendingIntent.getBroadcast(context, 0, iPrevious, 0);
				updateViews.setOnClickPendingIntent(R.id.widget_imageview_previous, piPrevious);		
				
				Intent iNext = new Intent(this, CalendarWidgetProvider.class);
				iNext.setType("next");
				PendingIntent piNext = PendingIntent.getBroadcast(context, 0, iNext, 0);
				updateViews.setOnClickPendingIntent(R.id.widget_imageview_next, piNext);					
			 }
			 
			// Set view button 
			Intent iViewType = new Intent(this, CalendarWidgetProvider.class);
			iViewType.setType("Today");
			PendingIntent pViewType = PendingIntent.getBroadcast(context, 0, iViewType, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_today, pViewType);
			
			// Set view week button
			Intent iViewTypeWeek = new Intent(this, CalendarWidgetProvider.class);
			iViewTypeWeek.setType("Week");
			PendingIntent pViewTypeWeek = PendingIntent.getBroadcast(context, 0, iViewTypeWeek, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_week, pViewTypeWeek);
			
			// Set view month button
			Intent iViewTypeMonth = new Intent(this, CalendarWidgetProvider.class);
			iViewTypeMonth.setType("Month");
			PendingIntent pViewTypeMonth = PendingIntent.getBroadcast(context, 0, iViewTypeMonth, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_month, pViewTypeMonth);
			
			// Set view past due button
			Intent iViewTypePastDue = new Intent(this, CalendarWidgetProvider.class);
			iViewTypePastDue.setType("PastDue");
			PendingIntent pViewTypePastDue = PendingIntent.getBroadcast(context, 0, iViewTypePastDue, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_pastdue, pViewTypePastDue);
			
			// Set view no due date button
			Intent iViewTypeNoDuedate = new Intent(this, CalendarWidgetProvider.class);
			iViewTypeNoDuedate.setType("NoDueDate");
			PendingIntent pViewTypeNoDueDate = PendingIntent.getBroadcast(context, 0, iViewTypeNoDuedate, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_noduedate, pViewTypeNoDueDate);
			
			//  Set refresh button
			Intent iViewTypeRefresh = new Intent(this, CalendarWidgetProvider.class);
			iViewTypeRefresh.setType("Refresh");
			PendingIntent pViewTypeRefresh = PendingIntent.getBroadcast(context, 0, iViewTypeRefresh, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_refresh, pViewTypeRefresh);			
			
			//  Add checklist
			Intent iAppAdd = new Intent(context, CreateChecklistActivity.class);
			iAppAdd.putExtra("Type", (short) 1);
			PendingIntent piAppAdd = PendingIntent.getActivity(context, 0, iAppAdd, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_imageview_add, piAppAdd);			
                     
            return updateViews;
        }        
        
        /**
         * The first row shows index (page - 1) * 3; for example, page 2 shows indexes 3, 4 and 5.
         * Rows past the end of the list are made INVISIBLE, which keeps their space in the layout.
         */
        private void setViewRowData(Context context, RemoteViews updateViews, List<ChecklistData> lstData)
		{			
			int nStartIndex = (mCurrPage - 1) * 3;
			
			// The first row
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);
				
				// Row 1 is the row setViewNoData reuses for its message, so its container and
				// icons are shown again here; setExtraInfo below sets the final visibility of the
				// note and alarm views.
				updateViews.setViewVisibility(R.id.widget_layout_data1, View.VISIBLE);
				updateViews.setViewVisibility(R.id.widget_imageview_note1, View.VISIBLE);
				updateViews.setViewVisibility(R.id.widget_imageview_alarm1, View.VISIBLE);
				
				updateViews.setTextViewText(R.id.widget_textview_title1, getChecklistTitle(data));
				setPriority(updateViews, data, R.id.widget_imageview_priority1);				
				
				// Set checkbox for a task
				setTaskCheckBox(context, updateViews, data, R.id.widget_imageview_checkbox1);
				
				// Set extra information
				setExtraInfo(updateViews, data,	
											R.id.widget_imageview_alarm1,
											R.id.widget_textview_alarm1,
											R.id.widget_imageview_note1,
											R.id.widget_textview_note1);
				
				
				// Show action items
				setActionItems(context, updateViews, data, R.id.widget_imageview_action11, R.id.widget_imageview_action12, R.id.widget_imageview_action13) ;
								
				// Set on click handler
				setOnClickHandler(context, updateViews, data, R.id.widget_layout_data1, -1);				
			}
			else
			{
				updateViews.setViewVisibility(R.id.widget_layout_data1, View.INVISIBLE);								
			}
			
			// The second row
			nStartIndex++;
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);				
				updateViews.setViewVisibility(R.id.widget_layout_data2, View.VISIBLE);								
				updateViews.setTextViewText(R.id.widget_textview_title2, getChecklistTitle(data));				
				setPriority(updateViews, data, R.id.widget_imageview_priority2);				
				
				// Set checkbox for a task
				setTaskCheckBox(context, updateViews, data, R.id.widget_imageview_checkbox2);
				
				// Set extra information
				setExtraInfo(updateViews, data,	R.id.widget_imageview_alarm2,
												R.id.widget_textview_alarm2,
												R.id.widget_imageview_note2,
												R.id.widget_textview_note2);				
				
				// Show action items
				setActionItems(context, updateViews, data, R.id.widget_imageview_action21, R.id.widget_imageview_action22, R.id.widget_imageview_action23) ;
				
				// Set on click handler
				setOnClickHandler(context, updateViews, data, R.id.widget_layout_data2, -2);			
			}
			else
				updateViews.setViewVisibility(R.id.widget_layout_data2, View.INVISIBLE);			
			
			// The third row
			nStartIndex++;
			if (nStartIndex < lstData.size())
			{
				ChecklistData data = lstData.get(nStartIndex);	
				updateViews.setViewVisibility(R.id.widget_layout_data3, View.VISIBLE);								
				updateViews.setTextViewText(R.id.widget_textview_title3, getChecklistTitle(data));				
				setPriority(updateViews, data, R.id.widget_imageview_priority3);	
				
				// Set checkbox for a task
				setTaskCheckBox(context, updateViews, data, R.id.widget_imageview_checkbox3);
				
				// Set extra information
				setExtraInfo(updateViews, data,	R.id.widget_imageview_alarm3,
												R.id.widget_textview_alarm3,
												R.id.widget_imageview_note3,
												R.id.widget_textview_note3);
				
				// Show action items
				setActionItems(context, updateViews, data, R.id.widget_imageview_action31, R.id.widget_imageview_action32, R.id.widget_imageview_action33) ;
				
				// Set on click handler
				setOnClickHandler(context, updateViews, data, R.id.widget_layout_data3, -3);				
			}
			else
				updateViews.setViewVisibility(R.id.widget_layout_data3, View.INVISIBLE);
				
			// The footer is shown whenever there is data to page through.
			updateViews.setViewVisibility(R.id.widget_layout_footer, View.VISIBLE);
		}
        
		/**
		 * Each row uses its own request code (-1, -2, -3). Their intents differ only in extras,
		 * which do not count for PendingIntent equality. FLAG_CANCEL_CURRENT replaces any earlier
		 * PendingIntent, so the new ID extra takes effect after paging.
		 */
		private void setOnClickHandler(Context context, RemoteViews updateViews, ChecklistData data, int nLayoutId, int nRequestCode)
		{
			Intent iApp = new Intent(context, CheckmarkActivity.class);
			iApp.putExtra("ID", data.mChecklistId);
			iApp.putExtra("com.dordeto.Checkmark.CheckmarkActivity.ShowSplash", false);	// Don't show the splash screen
			PendingIntent piApp = PendingIntent.getActivity(context, nRequestCode, iApp, PendingIntent.FLAG_CANCEL_CURRENT);
			updateViews.setOnClickPendingIntent(nLayoutId, piApp);
		}

		/**
		 * Priorities 1 to 3 map to colour resources. Any other value hides the marker with
		 * INVISIBLE, so titles stay aligned.
		 */
		private void setPriority(RemoteViews updateViews, ChecklistData data, int nPriorityViewId)
		{
			if (data.mPriority == 1)	// Low
			{				
				updateViews.setViewVisibility(nPriorityViewId, View.VISIBLE);				
				updateViews.setImageViewResource(nPriorityViewId, R.color.PriorityLow);				
			}
			else if (data.mPriority == 2)	// Medium
			{
				updateViews.setViewVisibility(nPriorityViewId, View.VISIBLE);
				updateViews.setImageViewResource(nPriorityViewId, R.color.PriorityMedium);
			}
			else if (data.mPriority == 3)	// High
			{
				updateViews.setViewVisibility(nPriorityViewId, View.VISIBLE);
				updateViews.setImageViewResource(nPriorityViewId, R.color.PriorityHigh);
			}
			else
				updateViews.setViewVisibility(nPriorityViewId, View.INVISIBLE);
		}

		/**
		 * Items of type 0 get no checkbox (GONE frees the space). Every other item gets an
		 * unchecked box whose click broadcasts CheckTask, which onReceive handles to mark the item
		 * finished.
		 */
		private void setTaskCheckBox(Context context, RemoteViews updateViews, ChecklistData data, int nTaskViewId)
		{
			if (data.mType == 0)
				updateViews.setViewVisibility(nTaskViewId, View.GONE);
			else
			{
				updateViews.setViewVisibility(nTaskViewId, View.VISIBLE);				
				updateViews.setImageViewResource(nTaskViewId, R.drawable.widget_task_unchecked);
				
				Intent intent = new Intent(this, CalendarWidgetProvider.class);
				// The id is sent as the data string, and intent equality includes data. Each row's
				// PendingIntent therefore carries its own id even though all use request code 0.
				intent.setDataAndType(Uri.parse(Long.valueOf(data.mChecklistId).toString()), "CheckTask");
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
				updateViews.setOnClickPendingIntent(nTaskViewId, pi);
			}
		}

		/**
		 * All three slots are hidden first, so a row reused from an item with more actions shows
		 * no leftover icons. Only the first three action items are ever shown.
		 */
		private void setActionItems(Context context, RemoteViews updateViews, ChecklistData data, 
				int nActionView1Id, int nActionView2Id, int nActionView3Id)
		{			
			updateViews.setViewVisibility(nActionView1Id, View.GONE);			
			updateViews.setViewVisibility(nActionView2Id, View.GONE);			
			updateViews.setViewVisibility(nActionView3Id, View.GONE);
			
			if (data.mActionInfo.mActionItemList.size() > 0)
			{
				// Set the first action item.
				setActionOnClickHandler(context, updateViews, data, nActionView1Id, 0);
			}
			
			if (data.mActionInfo.mActionItemList.size() > 1)
			{
				// Set the second action item.
				setActionOnClickHandler(context, updateViews, data, nActionView2Id, 1);									
			}
			
			if (data.mActionInfo.mActionItemList.size() > 2)
			{
				// Set the third action item.
				setActionOnClickHandler(context, updateViews, data, nActionView3Id, 2);				
			}
		}

		/**
		 * The icon always shows. A click handler is attached only when AppInfo reports the full
		 * version, so in other versions the icon does nothing when tapped.
		 */
		private void setActionOnClickHandler(Context context, RemoteViews updateViews, ChecklistData data, int nActionViewId, int nIndex)
		{
			updateViews.setViewVisibility(nActionViewId, View.VISIBLE);
			
			ChecklistDataActionItem actionItem = data.mActionInfo.mActionItemList.get(nIndex);
			updateViews.setImageViewResource(nActionViewId, actionItem.getImageSource(false));

			// Add action on click handler only for full version.
			if (AppInfo.instance().IsFullVersion() == true)
			{
				Intent intent = actionItem.getActionIntent();				
				PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
				updateViews.setOnClickPendingIntent(nActionViewId, pi);
			}
		}
		
	   /**
	    * Type 1 items show only their title. Any other type appends checked and total counts; for
	    * example, 2 of 5 checked gives "Title (2/5)".
	    */
	   private String getChecklistTitle(ChecklistData data)
	   {
		  if (data.mType == 1)
			  return data.mTitle;
		  else
		  	 return data.mTitle + String.format(" (%d/%d)", data.mTotalCheckedItem, data.mTotalItem);
	   }
	   		
		/**
		 * Row 1 is reused as a message line, and all its icons are hidden. The counters read
		 * "Total: 0" and "0/0", unlike the page formula, which would give 1 page. Rows 2 and 3 are
		 * hidden.
		 */
		private void setViewNoData(Context context, RemoteViews updateViews)
		{			
			updateViews.setViewVisibility(R.id.widget_layout_data1, View.VISIBLE);
			if (mViewType == 1)
				updateViews.setTextViewText(R.id.widget_textview_title1, "There is no task due today");
			else if (mViewType == 3)
				updateViews.setTextViewText(R.id.widget_textview_title1, "There is no task due in a week");
			else if (mViewType == 4)
				updateViews.setTextViewText(R.id.widget_textview_title1, "There is no task due in the future");
			else if (mViewType == 0)
				updateViews.setTextViewText(R.id.widget_textview_title1, "There is no past due task");
			else if (mViewType == 5)
				updateViews.setTextViewText(R.id.widget_textview_title1, "There is no task without a due date");
			updateViews.setViewVisibility(R.id.widget_imageview_note1, View.GONE);			
			updateViews.setTextViewText(R.id.widget_textview_note1, "");			
			
			updateViews.setTextViewText(R.id.widget_textview_alarm1, "");
			updateViews.setViewVisibility(R.id.widget_imageview_alarm1, View.GONE);
			
			updateViews.setViewVisibility(R.id.widget_imageview_priority1, View.GONE);
			updateViews.setViewVisibility(R.id.widget_imageview_checkbox1, View.GONE);
			
			updateViews.setViewVisibility(R.id.widget_imageview_action11, View.GONE);			
			updateViews.setViewVisibility(R.id.widget_imageview_action12, View.GONE);			
			updateViews.setViewVisibility(R.id.widget_imageview_action13, View.GONE);
			
			updateViews.setViewVisibility(R.id.widget_layout_data2, View.INVISIBLE);
			updateViews.setViewVisibility(R.id.widget_layout_data3, View.INVISIBLE);
			
			updateViews.setImageViewResource(R.id.widget_imageview_previous, R.drawable.widget_btn_previous_disabled);
			updateViews.setImageViewResource(R.id.widget_imageview_next, R.drawable.widget_btn_next_disabled);
			
			updateViews.setTextViewText(R.id.widget_textview_totalcount, "Total: 0");
			updateViews.setTextViewText(R.id.widget_textview_pagecount, "0/0");

			// If there is no data, clicking the widget to call CheckmarkActivity.
			Intent iApp = new Intent(context, CheckmarkActivity.class);			
			iApp.putExtra("com.dordeto.Checkmark.CheckmarkActivity.ShowSplash", false);	// Don't show the splash screen
			PendingIntent piApp = PendingIntent.getActivity(context, 0, iApp, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_layout_data1, piApp);			
		}				
		
		/**
		 * The note views are shown only for a non-empty note. The due date is shown only when an
		 * end date exists. The icon has a past-due form when the past-due view is open and a
		 * repeating form when the repeat type is not 0. The text adds the end time when one is
		 * set.
		 */
		private void setExtraInfo(RemoteViews updateViews, ChecklistData data,	int nAlarmImageId,
																				int nAlarmTextId,																			
																				int nNoteImageId,
																				int nNoteTextId)
		{
			if (data.mNote.equals(""))
			{
				updateViews.setViewVisibility(nNoteImageId, View.GONE);			
				updateViews.setViewVisibility(nNoteTextId, View.GONE);
			}
			else
			{
				updateViews.setViewVisibility(nNoteImageId, View.VISIBLE);				
				updateViews.setViewVisibility(nNoteTextId, View.VISIBLE);
				updateViews.setTextViewText(nNoteTextId, data.mNote);			
			}
			
			if (data.mEndDate == null || data.mEndDate.equals(""))
			{
				updateViews.setViewVisibility(nAlarmImageId, View.GONE);				
				updateViews.setViewVisibility(nAlarmTextId, View.GONE);						
			}
			else
			{	
				updateViews.setViewVisibility(nAlarmImageId, View.VISIBLE);
				if (mViewType == 0)
				{					
					updateViews.setImageViewResource(nAlarmImageId, (data.mRepeatInfo.mType == 0 ? R.drawable.img_duedate_pastdue : R.drawable.img_duedate_pastdue_repeating));
				}
				else
					updateViews.setImageViewResource(nAlarmImageId, (data.mRepeatInfo.mType == 0 ? R.drawable.img_duedate : R.drawable.img_duedate_repeating));
								
				updateViews.setViewVisibility(nAlarmTextId, View.VISIBLE);
				String strText = "";
				if (data.mEndTime != null && !data.mEndTime.equals(""))
				{
					strText = DateTimeFormatter.getFormatDateWithYear(data.mEndDate, 2) + 
											   " " + 
											   DateTimeFormatter.getFormatTime(data.mEndTime);
				}
				else
				{
					strText = DateTimeFormatter.getFormatDateWithYear(data.mEndDate, 2);
				}
				
				updateViews.setTextViewText(nAlarmTextId, strText);
			}						
		}
    }
}
