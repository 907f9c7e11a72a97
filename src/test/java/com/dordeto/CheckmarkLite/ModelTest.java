/*
 * Exercises the checklist model against the database that the base class supplies as db, with app
 * as the context. It covers a detail round trip through createChecklist, updateChecklistDetail and
 * fetchChecklistWithXmlData, a Base64 .cmk text round trip, a CSV export and import, and finishing
 * tasks and repeating rows. The fetch helper reloads a row by id, so each assertion reads what was
 * saved and not the object in hand. Row 2 is a seeded sample checklist that several tests read or
 * overwrite. Saved dates use a zero-based month and unpadded numbers, as the expected strings
 * show.
 */
package com.dordeto.CheckmarkLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.Data.ChecklistDataAlarmInfo;
import com.dordeto.CheckmarkLite.Data.ChecklistDataRepeatInfo;
import com.dordeto.CheckmarkLite.TreeData.CheckListCSVSerializer;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import java.io.File;
import java.util.Calendar;

/** Data/ChecklistData and Data/ChecklistDataRepeatInfo against the database and .cmk text. */
public class ModelTest extends TestBase {

	/**
	 * Only the id is filled in. fetchChecklistWithXmlData fills the rest of this object in place,
	 * items XML included, because its return value is not used.
	 */
	private ChecklistData fetch(long id) {
		ChecklistData data = new ChecklistData();
		data.mChecklistId = id;
		db.mDbaChecklist.fetchChecklistWithXmlData(data);
		return data;
	}

	// createChecklist, then every field changed and saved with updateChecklistDetail, reads back.
	@Test
	public void checklistDetailReadsBackEveryField() {
		ChecklistData data = new ChecklistData();
		data.mTitle = "First";
		// createChecklist returns the new row's id, which is then set on the object so that
		// updateChecklistDetail and fetch address the same row.
		long id = db.mDbaChecklist.createChecklist(data);
		data.mChecklistId = id;

		data.mParentChecklistId = 99L;
		data.mUpdatedDate = 1234567890L;
		data.mType = 1;
		data.mActionType = 2;
		data.mFrequency = 3;
		data.mPriority = 2;
		data.mActiveType = 2;
		data.mCategoryId = 5;
		data.mTotalItem = 4;
		data.mTotalCheckedItem = 1;
		data.mIsDeleted = true;
		data.mPasswordProtected = true;
		// The title holds quotes, an ampersand and angle brackets, and the note holds a newline,
		// so the read-back below shows that they survive the save and load unchanged.
		data.mTitle = "Trip \"A\" & <B>";
		data.mNote = "line 1\nline 2";
		data.mStartDate = "2031-0-2";
		data.mStartTime = "7:5";
		data.mEndDate = "2031-1-3";
		data.mEndTime = "18:45";
		data.mFinishDate = "2031-1-4";
		data.mFinishTime = "9:0";
		data.mCalendarUri = "12";
		data.mGTaskId = "gt-1";
		data.mGTaskAccount = "me@example.com";
		data.mTemplateType = 1;
		// A relative alarm of 3 with the DAYS unit is what getInfoText renders as "3 days before"
		// further down.
		data.mAlarmInfo.mType = ChecklistDataAlarmInfo.RELATIVETYPE;
		data.mAlarmInfo.mNumber = 3;
		data.mAlarmInfo.mDateType = ChecklistDataAlarmInfo.DAYS;
		data.mRepeatInfo.mType = ChecklistDataRepeatInfo.MONTHLY;
		data.mRepeatInfo.mFrequency = 2;
		data.mRepeatInfo.mStartDate = "2031-1-3";
		data.mRepeatInfo.mEndDate = "2031-11-30";
		// A false mDayofMonth selects the weekday-of-month form of a monthly repeat, as the
		// third-Tuesday case in repeatingRowsMoveToTheirNextOccurrence shows.
		data.mRepeatInfo.mDayofMonth = false;
		data.mRepeatInfo.mRepeatOnCompletionDate = true;
		ChecklistDataActionItem action = new ChecklistDataActionItem();
		action.mType = ChecklistDataActionItem.ACTION_EMAIL;
		action.mData = "bob@example.com";
		data.mActionInfo.mActionItemList.add(action);
		assertTrue(db.mDbaChecklist.updateChecklistDetail(data));

		ChecklistData back = fetch(id);
		// Comparing the serialized detail XML of both objects checks every field that the detail
		// format carries in one assertion; the single-field checks below name the field that
		// differs when one of them fails.
		assertEquals(data.writeDetailXmlString(), back.writeDetailXmlString());
		assertEquals("Trip \"A\" & <B>", back.mTitle);
		assertEquals("line 1\nline 2", back.mNote);
		assertEquals(Long.valueOf(99), back.mParentChecklistId);
		assertEquals(Long.valueOf(1234567890L), back.mUpdatedDate);
		assertEquals(1, back.mType);
		assertEquals(5, back.mCategoryId);
		assertTrue(back.mIsDeleted && back.mPasswordProtected);
		assertEquals("2031-1-4 9:0", back.mFinishDate + " " + back.mFinishTime);
		assertEquals("gt-1 me@example.com 12", back.mGTaskId + " " + back.mGTaskAccount + " " + back.mCalendarUri);
		assertEquals("3 days before", back.mAlarmInfo.getInfoText());
		assertEquals(ChecklistDataRepeatInfo.MONTHLY, back.mRepeatInfo.mType);
		assertFalse(back.mRepeatInfo.mDayofMonth);
		assertTrue(back.mRepeatInfo.mRepeatOnCompletionDate);
		assertEquals("2031-11-30", back.mRepeatInfo.mEndDate);
		assertEquals("bob@example.com", back.mActionInfo.mActionItemList.get(0).mData);

		// an alarm stored in the older form, not XML, reads as an alarm at the due date and that time
		ChecklistDataAlarmInfo older = new ChecklistDataAlarmInfo();
		older.readXmlString("2031-01-03, 18:30", "2031-1-3");
		assertEquals(ChecklistDataAlarmInfo.ABSOLUTETYPE, (short) older.mType);
		assertEquals("2031-1-3 18:30", older.mAbsoluteDate + " " + older.mAbsoluteTime);
	}

	// A checklist written as .cmk text (Base64 of writeToXmlString) reads back with its items.
	@Test
	public void cmkTextReadsBackSameChecklistAndItems() throws Exception {
		ChecklistData data = fetch(2);
		assertEquals("(Sample) Daily to do list", data.mTitle);
		// The .cmk text is the Base64 of the combined XML's bytes. Encoding and decoding both use
		// the platform default charset, so the round trip is symmetric here.
		byte[] cmk = Base64.encodeBase64(data.writeToXmlString().getBytes());

		ChecklistData back = new ChecklistData();
		back.readFromXmlString(new String(Base64.decodeBase64(cmk)));
		assertEquals(data.writeDetailXmlString(), back.writeDetailXmlString());
		assertEquals(data.mXmlData, back.mXmlData);
		// The sample's items XML has 8 checkable items, and getting the same count from the
		// decoded copy shows that no item was lost.
		int nItems = new CheckListSerializer(db, app).readFromXmlString(data.mXmlData).getTotalCheckableItem(false);
		assertEquals(8, nItems);
		assertEquals(nItems, new CheckListSerializer(db, app).readFromXmlString(back.mXmlData).getTotalCheckableItem(false));

		// Saving the decoded copy as a new row and reloading it checks that createChecklist stores
		// the title and items XML unchanged.
		long id = db.mDbaChecklist.createChecklist(back);
		assertEquals(data.mXmlData, fetch(id).mXmlData);
		assertEquals(data.mTitle, fetch(id).mTitle);
	}

	// A .csv export (Pro's format) of an item with a quantity and unit but no due date imports back.
	@Test
	public void csvRowsKeepTheirColumnsWithoutADueDate() throws Exception {
		// The tree is a root holding one item of type 1 with a quantity of 2 and a unit, and no
		// due date is set on it.
		CheckListNode root = new CheckListNode(2);
		CheckListNode node = new CheckListNode(1);
		node.data = new CheckListItem();
		node.data.mType = 1;
		node.data.mTitle = "Flour";
		node.data.mNumber = 2;
		node.data.mUnit = "kg";
		root.addChild(node);
		ChecklistData data = fetch(2);
		// Only the in-memory copy of row 2 gets the new items; nothing is written to the database
		// until the CSV import.
		data.mXmlData = new CheckListSerializer(db, app).writeToXmlString(root);
		File csv = new File(app.getCacheDir(), "baking.csv");
		new CheckListCSVSerializer(db, app).writeToCSVFile(data, csv.getPath());
		// The assertions below expect the import to have stored the CSV's row into row 2, so its
		// saved first item is the exported one with its quantity and unit intact.
		new CheckListCSVSerializer(db, app).readFromCSVFile(csv.getPath());

		CheckListItem back = new CheckListSerializer(db, app).readFromXmlString(fetch(2).mXmlData).getChildren().get(0).getData();
		assertEquals("Flour", back.mTitle);
		assertEquals(2, (int) back.mNumber);
		assertEquals("kg", back.mUnit);
	}

	// Finishing a task stamps its finish date and done flag and cancels its alarm; unfinishing
	// clears them and sets the alarm again.
	@Test
	public void finishAndUnfinishTask() {
		ChecklistData task = new ChecklistData();
		task.mType = 1;
		task.mTitle = "Pay rent";
		task.mEndDate = "2031-1-3";
		task.mEndTime = "10:0";
		task.mAlarmInfo.mType = ChecklistDataAlarmInfo.RELATIVETYPE;
		task.mChecklistId = db.mDbaChecklist.createChecklist(task);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set directly, tagged with the row id as a string, so there is exactly one
		// scheduled alarm for markAsFinished to cancel.
		AlarmServiceManager.setAlarm(app, Long.toString(task.mChecklistId), task.mTitle, "", Calendar.getInstance(), false);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		task.markAsFinished(app, db, false);
		ChecklistData back = fetch(task.mChecklistId);
		// The finish date is compared with today as getDateForSave formats it, while the finish
		// time is only checked as non-empty because its minute cannot be predicted.
		assertEquals(DateTimeFormatter.getDateForSave(Calendar.getInstance()), back.mFinishDate);
		assertFalse(back.mFinishTime.equals(""));
		// For a task the checked count is 1 once finished and 0 otherwise, and isActive follows
		// it.
		assertEquals(1, back.mTotalCheckedItem);
		assertFalse(back.isActive());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// Unfinishing runs on the reloaded object, which carries the saved finish stamp.
		back.markAsUnfinished(app, db, false);
		back = fetch(task.mChecklistId);
		assertEquals("", back.mFinishDate);
		assertEquals("", back.mFinishTime);
		assertEquals(0, back.mTotalCheckedItem);
		assertTrue(back.isActive());
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// The re-set alarm is identified by the row id: the intent saved in its PendingIntent has
		// the id string as its type.
		assertEquals(Long.toString(task.mChecklistId), shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getType());
	}

	/** Finishes a task due at strDue 9:00 with this repeat; gives its saved due date and time, or "finished". */
	private String finishRepeating(String strDue, short nType, int nFrequency, int nWeekdays, boolean bDayofMonth, boolean bOnCompletion, String strEnd) {
		// Each call saves a fresh task due at 9:0 on strDue, finishes it once and reloads it.
		// nFrequency is narrowed to a short, and nWeekdays is the weekday bit mask.
		ChecklistData task = new ChecklistData();
		task.mType = 1;
		task.mTitle = "Water the ferns";
		task.mEndDate = strDue;
		task.mEndTime = "9:0";
		task.mRepeatInfo.mType = nType;
		task.mRepeatInfo.mFrequency = (short) nFrequency;
		task.mRepeatInfo.mRepeatOnWeekday = nWeekdays;
		task.mRepeatInfo.mDayofMonth = bDayofMonth;
		task.mRepeatInfo.mRepeatOnCompletionDate = bOnCompletion;
		task.mRepeatInfo.mEndDate = strEnd;
		task.mChecklistId = db.mDbaChecklist.createChecklist(task);
		task.markAsFinished(app, db, false);
		ChecklistData back = fetch(task.mChecklistId);
		// A repeating task that moves on keeps an empty finish date and a checked count of 0,
		// while one past its repeat's end keeps the finish stamp and counts 1. This is checked
		// before the return value is chosen.
		assertEquals(back.mFinishDate.equals("") ? 0 : 1, back.mTotalCheckedItem);
		return back.mFinishDate.equals("") ? back.mEndDate + " " + back.mEndTime : "finished";
	}

	// Finishing a repeating row moves it to its next occurrence, until the repeat's end date.
	@Test
	public void repeatingRowsMoveToTheirNextOccurrence() {
		// Every 2 days from day 30 of the first month, which has 31 days, lands on day 1 of the
		// next month, so the count rolls over the month end.
		assertEquals("2031-01-01 9:0", finishRepeating("2031-00-30", ChecklistDataRepeatInfo.DAILY, 2, 0, true, false, ""));
		// The bits 0x02 and 0x10 select Monday and Thursday, and the two weekly results below bear
		// this out, since the first due day is a Monday.
		int nMonThu = 0x02 | 0x10;
		// From the Monday, the next selected weekday in the same week is the Thursday three days
		// later.
		assertEquals("2031-00-09 9:0", finishRepeating("2031-00-06", ChecklistDataRepeatInfo.WEEKLY, 2, nMonThu, true, false, ""));
		// From the Thursday no selected day is left in that week, and a frequency of 2 skips a
		// week, so the task goes to the Monday two weeks after the first one.
		assertEquals("2031-00-20 9:0", finishRepeating("2031-00-09", ChecklistDataRepeatInfo.WEEKLY, 2, nMonThu, true, false, ""));
		// Every 2 months from day 31 of month 00 goes to day 31 of month 02, which has 31 days.
		assertEquals("2031-02-31 9:0", finishRepeating("2031-00-31", ChecklistDataRepeatInfo.MONTHLY, 2, 0, true, false, ""));
		// the third Tuesday of January, then of February
		assertEquals("2031-01-18 9:0", finishRepeating("2031-00-21", ChecklistDataRepeatInfo.MONTHLY, 1, 0, false, false, ""));
		// A yearly repeat keeps the month and day and adds one to the year; an hourly repeat with
		// frequency 2 keeps the date and moves 9:0 to 11:0.
		assertEquals("2032-01-28 9:0", finishRepeating("2031-01-28", ChecklistDataRepeatInfo.YEARLY, 1, 0, true, false, ""));
		assertEquals("2031-00-06 11:0", finishRepeating("2031-00-06", ChecklistDataRepeatInfo.HOURLY, 2, 0, true, false, ""));

		// from the completion date: three days after the moment it is finished
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 3);
		// The due date is years in the past, but with mRepeatOnCompletionDate set the next
		// occurrence is counted 3 days from the moment of finishing, with the current time of day.
		String strNext = finishRepeating("2020-00-01", ChecklistDataRepeatInfo.DAILY, 3, 0, true, true, "");
		String strBefore = DateTimeFormatter.getDateForSave(cal) + " " + DateTimeFormatter.getTimeForSave(cal);
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 3);
		// The first cal was taken before finishing and the second one after it, so either
		// formatted value is accepted in case the clock crossed a minute or a day in between.
		assertTrue(strNext, strNext.equals(strBefore) || strNext.equals(DateTimeFormatter.getDateForSave(cal) + " " + DateTimeFormatter.getTimeForSave(cal)));

		// the next Monday is the end date itself; a day earlier it is past the end
		assertEquals("2031-00-13 9:0", finishRepeating("2031-00-06", ChecklistDataRepeatInfo.WEEKLY, 1, 0, true, false, "2031-00-13"));
		// The repeat's end date is therefore inclusive: an occurrence on that date is kept, and
		// one after it finishes the task.
		assertEquals("finished", finishRepeating("2031-00-06", ChecklistDataRepeatInfo.WEEKLY, 1, 0, true, false, "2031-00-12"));

		// a checklist comes back with its items unchecked
		ChecklistData list = fetch(2);
		// Every item is ticked in the stored XML first, so that the 8 checked items counted next
		// show that the later unchecking comes from finishing.
		list.mXmlData = list.mXmlData.replace("Checked='0'", "Checked='1'");
		list.mEndDate = "2031-00-06";
		list.mRepeatInfo.mType = ChecklistDataRepeatInfo.DAILY;
		db.mDbaChecklist.updateChecklistXmlData(list);
		assertEquals(8, new CheckListSerializer(db, app).readFromXmlString(fetch(2).mXmlData).getTotalCheckedItem(false));
		list.markAsFinished(app, db, false);
		ChecklistData back = fetch(2);
		// A daily repeat moves the due date on by one day, and resets both the row's checked count
		// and every item in its XML to unchecked.
		assertEquals("2031-00-07", back.mEndDate);
		assertEquals(0, back.mTotalCheckedItem);
		assertEquals(0, new CheckListSerializer(db, app).readFromXmlString(back.mXmlData).getTotalCheckedItem(false));

		// a linked task ticked in its checklist moves once, however often the checklist is saved
		ChecklistData task = new ChecklistData();
		task.mType = 1;
		task.mTitle = "Put the bins out";
		task.mEndDate = "2031-00-06";
		task.mRepeatInfo.mType = ChecklistDataRepeatInfo.WEEKLY;
		task.mChecklistId = db.mDbaChecklist.createChecklist(task);
		CheckListSerializer serializer = new CheckListSerializer(db, app);
		// The checklist's only child is an item of type 1 whose ItemId points at the task row,
		// which links the two.
		CheckListNode root = serializer.readFromXmlString("<Checklist><Child0 Type='1' ItemId='" + task.mChecklistId + "' /></Checklist>");
		((CheckListNode) root.getChildren().get(0)).getData().mChecked = true;
		// Writing the ticked tree moves the linked weekly task and unticks the child in root, so
		// the second write finds nothing ticked and the task moves one week in all.
		serializer.writeToXmlString(root);
		serializer.writeToXmlString(root);
		assertEquals("2031-00-13", fetch(task.mChecklistId).mEndDate);
		assertEquals(0, root.getTotalCheckedItem(false));
	}
}
