/*
 * Drives the two calendar home-screen widgets end to end under Robolectric. Placing a widget
 * delivers the update broadcast, the provider starts its UpdateService, and the helpers run that
 * service by hand so its RemoteViews land on the widget. Taps go through the inflated views and
 * the main looper, and each test then reads titles, counts, page labels, images and visibilities
 * off the host's view. Checklists are seeded through the database adapter with due dates relative
 * to today, so the week, future, past-due and no-due-date views have known contents. place sets
 * host, widget and service, which every later helper reads, so it must run first.
 */
package com.dordeto.CheckmarkLite;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Widget.CalendarWidget4x4Provider;
import com.dordeto.CheckmarkLite.Widget.CalendarWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the WidgetHost shadow for every test in this class.
 */
@Config(shadows = OutsideWidgetTest.WidgetHost.class)
public class OutsideWidgetTest extends TestBase {

	/** The host's part: an update for a provider reaches each of its widgets, as Android's widget service does it. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards an update sent for a whole provider component to each widget id registered
			// for it, so getViewFor(widget) shows what the service sent.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Set by place and read by view, text and image.
	 */
	private ShadowAppWidgetManager host;
	private int widget;
	/**
	 * The update service class that runService builds; set by place.
	 */
	private Class<? extends Service> service;

	/** A checklist (type 0) or task (type 1) in category 1, due in the given days at noon (no due date when null). */
	private long add(String title, int type, Integer days, int priority, String note) {
		ChecklistData data = new ChecklistData();
		data.mTitle = title;
		data.mType = (short) type;
		data.mCategoryId = 1;
		data.mPriority = (short) priority;
		data.mNote = note;
		// With days null no end date is set, which puts the row in the no-due-date view.
		if (days != null) {
			Calendar cal = Calendar.getInstance();
			// days may be negative: -7 gives a date a week ago, which lands in the past-due view.
			cal.add(Calendar.DATE, days);
			data.mEndDate = DateTimeFormatter.getDateForSave(cal);
			// Noon in the app's stored time format; the widget renders it as 12:00.
			data.mEndTime = "12:0";
		}
		return db.mDbaChecklist.createChecklist(data);
	}

	/** Places a widget: APPWIDGET_UPDATE reaches the provider, which starts its update service. */
	private void place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> svc) {
		host = shadowOf(AppWidgetManager.getInstance(app));
		service = svc;
		// createWidget delivers the update broadcast to the provider; the assert below checks that
		// it started its service.
		widget = host.createWidget(provider, layout);
		assertTrue(runService());
	}

	/** Runs the service the provider started, if any, as Android would. */
	private boolean runService() {
		// Takes the next recorded service start; each call consumes one, so a start left unrun
		// here would be seen by the following click.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null)
			return false;
		// Builds the service class recorded by place with the captured intent and runs one start
		// command (flags 0, start id 1).
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		return true;
	}

	/** Taps a view of the widget; true when the provider started an update. */
	private boolean click(int id) {
		view(id).performClick();
		// The tap's pending intent is delivered on the main looper, so it must be idled before
		// looking for a started service.
		shadowOf(Looper.getMainLooper()).idle();
		// False means the tap started no update, as when it launches an activity or hits a
		// disabled button.
		return runService();
	}

	private View view(int id) {
		return host.getViewFor(widget).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int image(int id) {
		// The resource id the drawable was created from, so button states can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widget4x2ShowsTheWeekWithRowDetails() {
		// A task due tomorrow with priority 3 and a note, and a checklist due in three days; both
		// fall in this week.
		add("Call Bob", 1, 1, 3, "bring the notes");
		add("Trip", 0, 3, 0, "");
		place(CalendarWidgetProvider.class, R.layout.widget_calendar, CalendarWidgetProvider.UpdateService.class);
		assertTrue(click(R.id.widget_imageview_week));

		assertEquals("This Week", text(R.id.widget_textview_title));
		assertEquals(R.drawable.widget_btn_week_selected, image(R.id.widget_imageview_week));
		assertEquals(R.drawable.widget_btn_month_nodata, image(R.id.widget_imageview_month));
		assertEquals("Call Bob", text(R.id.widget_textview_title1));
		assertEquals(View.VISIBLE, view(R.id.widget_imageview_checkbox1).getVisibility());
		assertEquals("bring the notes", text(R.id.widget_textview_note1));
		assertTrue(text(R.id.widget_textview_alarm1).contains("12:00"));
		assertEquals(R.drawable.img_duedate, image(R.id.widget_imageview_alarm1));
		// A checklist's title carries its checked and total item counts, (0/0) with no items, and
		// its row has no checkbox.
		assertEquals("Trip (0/0)", text(R.id.widget_textview_title2));
		assertEquals(View.GONE, view(R.id.widget_imageview_checkbox2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.widget_imageview_priority2).getVisibility());
		// Two rows leave the third slot hidden as INVISIBLE.
		assertEquals(View.INVISIBLE, view(R.id.widget_layout_data3).getVisibility());
		assertEquals("Total: 2", text(R.id.widget_textview_totalcount));
		assertEquals("1/1", text(R.id.widget_textview_pagecount));

		// Refresh reads the database again
		add("Pay rent", 1, 2, 0, "");
		assertTrue(click(R.id.widget_imageview_refresh));
		assertEquals("Total: 3", text(R.id.widget_textview_totalcount));
	}

	@Test
	public void widget4x4ServiceFillsSixRowsInAFreshProcess() {
		for (int i = 1; i <= 7; i++)
			add("Future " + i, 1, 30, 0, "");
		place(CalendarWidget4x4Provider.class, R.layout.widget_calendar_4x4, CalendarWidget4x4Provider.UpdateService.class);
		assertTrue(click(R.id.widget_imageview_month));
		// A new process has no data loaded when Android starts the update service
		ReflectionHelpers.setStaticField(CalendarWidget4x4Provider.class, "mChecklstDataMgr", null);
		// Started with no intent, unlike runService.
		Robolectric.buildService(CalendarWidget4x4Provider.UpdateService.class).create().startCommand(0, 1);

		assertEquals("Future", text(R.id.widget_textview_title));
		assertEquals("Total: 7", text(R.id.widget_textview_totalcount));
		// Seven rows at six per page make two pages; page two holds only the seventh.
		assertEquals("1/2", text(R.id.widget_textview_pagecount));
		assertEquals(View.VISIBLE, view(R.id.widget_layout_data6).getVisibility());
		assertTrue(click(R.id.widget_imageview_next));
		assertEquals("2/2", text(R.id.widget_textview_pagecount));
		assertEquals(View.VISIBLE, view(R.id.widget_layout_data1).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.widget_layout_data2).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.widget_layout_data6).getVisibility());
	}

	@Test
	public void tickingATaskFinishesIt() {
		long id = add("Call Bob", 1, 1, 0, "");
		place(CalendarWidgetProvider.class, R.layout.widget_calendar, CalendarWidgetProvider.UpdateService.class);
		assertTrue(click(R.id.widget_imageview_week));
		assertEquals(R.drawable.widget_task_unchecked, image(R.id.widget_imageview_checkbox1));

		assertTrue(click(R.id.widget_imageview_checkbox1));
		ChecklistData data = new ChecklistData();
		data.mChecklistId = id;
		db.mDbaChecklist.fetchChecklist(data);
		// Finishing sets a non-empty finish date and counts one checked item.
		assertNotEquals("", data.mFinishDate);
		assertEquals(1, data.mTotalCheckedItem);
		// With its only task finished, the week view shows its empty message in the first row.
		assertEquals("There is no task due in a week", text(R.id.widget_textview_title1));
	}

	@Test
	public void aRowOpensTheDashboardAndAddOpensTheEditor() {
		long id = add("Trip", 0, 30, 0, "");
		place(CalendarWidgetProvider.class, R.layout.widget_calendar, CalendarWidgetProvider.UpdateService.class);
		assertTrue(click(R.id.widget_imageview_month));

		// A row tap opens an activity rather than an update, so no service is started.
		assertFalse(click(R.id.widget_layout_data1));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CheckmarkActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getLongExtra(CheckmarkActivity.CHECKMARK_CHECKLISTID, 0));
		// The default passed is true, so a false result means the extra was set to false.
		assertFalse(open.getBooleanExtra(CheckmarkActivity.CHECKMARK_SHOWSPLASH, true));

		assertFalse(click(R.id.widget_imageview_add));
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(CreateChecklistActivity.class.getName(), add.getComponent().getClassName());
		// Type 1 is the task type, as in add.
		assertEquals(1, add.getShortExtra("Type", (short) 0));
	}

	@Test
	public void pagesOfThreeRowsAndTheirButtons() {
		for (int i = 1; i <= 7; i++)
			add("Future " + i, 1, 30, 0, "");
		place(CalendarWidgetProvider.class, R.layout.widget_calendar, CalendarWidgetProvider.UpdateService.class);
		assertTrue(click(R.id.widget_imageview_month));
		// Seven rows at three per page make three pages (3, 3 and 1), with Previous disabled on
		// the first.
		assertEquals("1/3", text(R.id.widget_textview_pagecount));
		assertEquals(R.drawable.widget_btn_previous_disabled, image(R.id.widget_imageview_previous));
		assertEquals(R.drawable.widget_btn_next, image(R.id.widget_imageview_next));
		// A disabled button starts no update.
		assertFalse(click(R.id.widget_imageview_previous));

		assertTrue(click(R.id.widget_imageview_next));
		assertTrue(click(R.id.widget_imageview_next));
		assertEquals("3/3", text(R.id.widget_textview_pagecount));
		assertEquals(R.drawable.widget_btn_previous, image(R.id.widget_imageview_previous));
		assertEquals(R.drawable.widget_btn_next_disabled, image(R.id.widget_imageview_next));
		assertEquals(View.VISIBLE, view(R.id.widget_layout_data1).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.widget_layout_data2).getVisibility());
		// Next on the last page likewise starts nothing.
		assertFalse(click(R.id.widget_imageview_next));

		assertTrue(click(R.id.widget_imageview_previous));
		assertEquals("2/3", text(R.id.widget_textview_pagecount));
		// Another view starts again on its first page
		assertTrue(click(R.id.widget_imageview_month));
		// Switching views resets the page to 1.
		assertEquals("1/3", text(R.id.widget_textview_pagecount));
	}

	@Test
	public void viewsSplitByDueDateAndAnEmptyViewSaysSo() {
		add("Tomorrow", 1, 1, 0, "");
		add("In three days", 1, 3, 0, "");
		add("Next month", 1, 30, 0, "");
		// Due a week ago with priority 2, so it shows only in the past-due view.
		add("Last week", 1, -7, 2, "");
		place(CalendarWidgetProvider.class, R.layout.widget_calendar, CalendarWidgetProvider.UpdateService.class);

		// This week holds tomorrow and the days after it
		assertTrue(click(R.id.widget_imageview_week));
		// Only tomorrow's and the three-day task count; next month and last week fall outside the
		// week.
		assertEquals("Total: 2", text(R.id.widget_textview_totalcount));
		assertEquals("Tomorrow", text(R.id.widget_textview_title1));
		assertTrue(click(R.id.widget_imageview_pastdue));
		assertEquals("Past Due", text(R.id.widget_textview_title));
		assertEquals(R.drawable.img_duedate_pastdue, image(R.id.widget_imageview_alarm1));
		assertTrue(click(R.id.widget_imageview_noduedate));
		assertEquals("No Due Date", text(R.id.widget_textview_title));

		// Finishing the only future task empties the future view
		assertTrue(click(R.id.widget_imageview_month));
		assertEquals("Next month", text(R.id.widget_textview_title1));
		assertTrue(click(R.id.widget_imageview_checkbox1));
		assertEquals("There is no task due in the future", text(R.id.widget_textview_title1));
		assertEquals("Total: 0", text(R.id.widget_textview_totalcount));
		// An empty view shows 0/0 pages, a disabled Next and a hidden second row.
		assertEquals("0/0", text(R.id.widget_textview_pagecount));
		assertEquals(R.drawable.widget_btn_next_disabled, image(R.id.widget_imageview_next));
		assertEquals(View.INVISIBLE, view(R.id.widget_layout_data2).getVisibility());
	}
}
