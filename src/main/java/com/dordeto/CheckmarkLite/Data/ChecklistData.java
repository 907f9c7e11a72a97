package com.dordeto.CheckmarkLite.Data;

import android.content.Context;
import android.util.Xml;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One checklist (mType 0) or task (mType 1) row. The Detail column holds every field but the id
 * and the items XML (mXmlData, the Data column) as attributes of a DetailData element; alarm,
 * repeat and actions are nested XML strings in its AlarmInfo, RepeatInfo and ActionInfo
 * attributes.
 */
public class ChecklistData
{
	public long mChecklistId;
	public Long mParentChecklistId;
	public Long mUpdatedDate;
	public short mType;
	public short mActionType;
	public short mFrequency;
	public short mPriority;
	public short mActiveType;
	public int mCategoryId;
	public int mTotalItem;
	/**
	 * For a task (mType 1) this is the 0/1 done flag.
	 */
	public int mTotalCheckedItem;
	public boolean mIsDeleted;
	public boolean mPasswordProtected;
	public String mTitle;
	public String mNote;
	public String mXmlData;
	public String mStartDate;
	public String mStartTime;
	public String mEndDate;
	public String mEndTime;
	public String mFinishDate;
	public String mFinishTime;
	public String mCalendarUri;
	public String mGTaskId;
	public String mGTaskAccount;
	public Short mTemplateType;
	public ChecklistDataAlarmInfo mAlarmInfo;
	public ChecklistDataRepeatInfo mRepeatInfo;
	public ChecklistDataActionInfo mActionInfo;

	/**
	 * A new row is an active, unfinished checklist with no dates, in category 0 until the caller
	 * sets one.
	 */
	public ChecklistData()
	{
		mChecklistId = 0;
		mParentChecklistId = null;
		mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
		mType = 0;
		mActionType = 0;
		mFrequency = 0;
		mPriority = 0;
		mActiveType = 1;
		mCategoryId = 0;
		mTotalItem = 0;
		mTotalCheckedItem = 0;
		mIsDeleted = false;
		mPasswordProtected = false;
		mTitle = "";
		mNote = "";
		mXmlData = "";
		mStartDate = "";
		mStartTime = "";
		mEndDate = "";
		mEndTime = "";
		mFinishDate = "";
		mFinishTime = "";
		mCalendarUri = "";
		mGTaskId = null;
		mGTaskAccount = null;
		mTemplateType = 0;
		mAlarmInfo = new ChecklistDataAlarmInfo();
		mRepeatInfo = new ChecklistDataRepeatInfo();
		mActionInfo = new ChecklistDataActionInfo();
	}

	/**
	 * Copies every field but the id, for a duplicate that gets its own row. The parent, the Google
	 * task id and the calendar event id are not copied: the duplicate is linked into no parent's
	 * items until the caller does so, and never shares the original's task list or calendar event.
	 */
	public void copy(ChecklistData data)
	{
		mParentChecklistId = null;
		mUpdatedDate = data.mUpdatedDate;
		mType = data.mType;
		mActionType = data.mActionType;
		mFrequency = data.mFrequency;
		mPriority = data.mPriority;
		mActiveType = data.mActiveType;
		mCategoryId = data.mCategoryId;
		mTotalItem = data.mTotalItem;
		mTotalCheckedItem = data.mTotalCheckedItem;
		mIsDeleted = data.mIsDeleted;
		mPasswordProtected = data.mPasswordProtected;
		mTitle = data.mTitle;
		mNote = data.mNote;
		mXmlData = data.mXmlData;
		mStartDate = data.mStartDate;
		mStartTime = data.mStartTime;
		mEndDate = data.mEndDate;
		mEndTime = data.mEndTime;
		mFinishDate = data.mFinishDate;
		mFinishTime = data.mFinishTime;
		mCalendarUri = "";
		mGTaskId = null;
		mGTaskAccount = data.mGTaskAccount;
		mTemplateType = data.mTemplateType;
		mAlarmInfo.copy(data.mAlarmInfo);
		mRepeatInfo.copy(data.mRepeatInfo);
		mActionInfo.copy(data.mActionInfo);
	}

	/**
	 * Fills mXmlData with a copy of a checklist's items XML. Each linked task (ItemId) is
	 * duplicated as a new row whose parent is this checklist, so mChecklistId must already be the
	 * new row's id.
	 */
	public void copyChecklistTypeXmlData(CheckmarkDbAdapter dbHelper, Context ctx, String strXmlData)
	{
		CheckListSerializer serializer = new CheckListSerializer(dbHelper, ctx);
		serializer.mCopy = true;
		serializer.mParentChecklistId = mChecklistId;
		CheckListNode root = serializer.readFromXmlString(strXmlData);
		if (root != null)
		{
			mXmlData = serializer.writeToXmlString(root);
		}
	}

	public boolean hasAlarm()
	{
		return mAlarmInfo.mType.shortValue() != ChecklistDataAlarmInfo.NONETYPE;
	}

	/**
	 * True for a row shown under "All": active or favourite, not deleted and not finished.
	 */
	public boolean isActive()
	{
		return mActiveType > 0 && !mIsDeleted && mFinishDate.equals("");
	}

	/**
	 * Stamps the finish date and time (and a task's done flag), saves the detail and cancels the
	 * alarm. A repeating row with a due date moves to its next occurrence instead, unless that lies
	 * after the repeat's end date.
	 */
	public void markAsFinished(Context ctx, CheckmarkDbAdapter dbHelper, boolean bNotify)
	{
		Calendar cal = Calendar.getInstance();
		AlarmServiceManager.cancelAlarm(ctx, Long.toString(mChecklistId));
		if (mRepeatInfo.mType != ChecklistDataRepeatInfo.NONETYPE && !mEndDate.equals(""))
		{
			Calendar calNext = mRepeatInfo.getNextDate(mRepeatInfo.mRepeatOnCompletionDate ? cal : DateTimeFormatter.getCalendarDateTime(mEndDate, mEndTime));
			if (mRepeatInfo.mEndDate.equals("") || DateTimeFormatter.getDateForSave(calNext).compareTo(mRepeatInfo.mEndDate) <= 0)
			{
				moveToNextDate(ctx, dbHelper, calNext, bNotify);
				return;
			}
		}
		mFinishDate = DateTimeFormatter.getDateForSave(cal);
		mFinishTime = DateTimeFormatter.getTimeForSave(cal);
		if (mType == 1)
		{
			mTotalCheckedItem = 1;
		}
		mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
		dbHelper.mDbaChecklist.updateChecklistDetail(this);
	}

	/**
	 * The row stays unfinished with its due date (and time) at calNext; a checklist's saved items
	 * are unchecked. The alarm is set again when the new alarm time lies ahead.
	 */
	private void moveToNextDate(Context ctx, CheckmarkDbAdapter dbHelper, Calendar calNext, boolean bNotify)
	{
		mEndDate = DateTimeFormatter.getDateForSave(calNext);
		// A repeat by hours or minutes needs a time even when the row had none.
		if (!mEndTime.equals("") || mRepeatInfo.mType == ChecklistDataRepeatInfo.HOURLY || mRepeatInfo.mType == ChecklistDataRepeatInfo.MINUTELY)
		{
			mEndTime = DateTimeFormatter.getTimeForSave(calNext);
		}
		mFinishDate = "";
		mFinishTime = "";
		mTotalCheckedItem = 0;
		mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
		if (mType == 1)
		{
			dbHelper.mDbaChecklist.updateChecklistDetail(this);
		}
		else
		{
			ChecklistData dataSaved = new ChecklistData();
			dataSaved.mChecklistId = mChecklistId;
			dbHelper.mDbaChecklist.fetchChecklistWithXmlData(dataSaved);
			CheckListSerializer serializer = new CheckListSerializer(dbHelper, ctx);
			CheckListNode root = serializer.readFromXmlString(dataSaved.mXmlData);
			if (root != null)
			{
				root.checkChildrenNode(false, false);
				mXmlData = serializer.writeToXmlString(root);
			}
			dbHelper.mDbaChecklist.updateChecklistXmlData(this);
		}

		Calendar cal = hasAlarm() ? mAlarmInfo.getAlarmCalendar(mEndDate, mEndTime) : null;
		if (cal != null && cal.after(Calendar.getInstance()))
		{
			AlarmServiceManager.setAlarm(ctx, Long.toString(mChecklistId), mTitle, mNote, cal, bNotify);
		}
	}

	/**
	 * Clears the finish date and time (and a task's done flag), saves the detail and sets the
	 * alarm again when there is one; bNotify is handed to AlarmServiceManager.setAlarm.
	 */
	public void markAsUnfinished(Context ctx, CheckmarkDbAdapter dbHelper, boolean bNotify)
	{
		mFinishDate = "";
		mFinishTime = "";
		if (mType == 1)
		{
			mTotalCheckedItem = 0;
		}
		mUpdatedDate = DateTimeFormatter.getCurrentDateTimeInMS();
		dbHelper.mDbaChecklist.updateChecklistDetail(this);

		if (hasAlarm() && !mIsDeleted)
		{
			Calendar cal = mAlarmInfo.getAlarmCalendar(mEndDate, mEndTime);
			if (cal != null)
			{
				AlarmServiceManager.setAlarm(ctx, Long.toString(mChecklistId), mTitle, mNote, cal, bNotify);
			}
		}
	}

	/**
	 * Returns an empty string if the serializer fails. Optional attributes (ParentChecklistId,
	 * UpdatedDate, GTaskId, GTaskAccount) are written only when set.
	 */
	public String writeDetailXmlString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "DetailData");
			serializer.attribute("", "Title", mTitle);
			serializer.attribute("", "Type", Short.toString(mType));
			serializer.attribute("", "ActionType", Short.toString(mActionType));
			serializer.attribute("", "CategoryId", Integer.toString(mCategoryId));
			serializer.attribute("", "Frequency", Short.toString(mFrequency));
			serializer.attribute("", "Priority", Short.toString(mPriority));
			serializer.attribute("", "Note", mNote);
			serializer.attribute("", "StartDate", mStartDate);
			serializer.attribute("", "StartTime", mStartTime);
			serializer.attribute("", "EndDate", mEndDate);
			serializer.attribute("", "EndTime", mEndTime);
			serializer.attribute("", "FinishDate", mFinishDate);
			serializer.attribute("", "FinishTime", mFinishTime);
			serializer.attribute("", "ActiveType", Short.toString(mActiveType));
			serializer.attribute("", "IsDeleted", Boolean.toString(mIsDeleted));
			serializer.attribute("", "TotalItem", Integer.toString(mTotalItem));
			serializer.attribute("", "TotalCheckedItem", Integer.toString(mTotalCheckedItem));
			serializer.attribute("", "PasswordProtected", Boolean.toString(mPasswordProtected));
			serializer.attribute("", "CalendarUri", mCalendarUri);
			serializer.attribute("", "TemplateType", mTemplateType.toString());
			if (mParentChecklistId != null)
				serializer.attribute("", "ParentChecklistId", mParentChecklistId.toString());
			if (mUpdatedDate != null)
				serializer.attribute("", "UpdatedDate", mUpdatedDate.toString());
			if (mGTaskId != null)
				serializer.attribute("", "GTaskId", mGTaskId);
			if (mGTaskAccount != null)
				serializer.attribute("", "GTaskAccount", mGTaskAccount);
			serializer.attribute("", "AlarmInfo", mAlarmInfo.writeXmlString());
			serializer.attribute("", "RepeatInfo", mRepeatInfo.writeXmlString());
			serializer.attribute("", "ActionInfo", mActionInfo.writeToXmlString());
			serializer.endTag("", "DetailData");
			serializer.endDocument();

			return writer.toString();
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println("Error while writing xml data" + iae);
		}
		catch (IOException ioe)
		{
			System.out.println("Error while writing xml data" + ioe);
		}
		catch (IllegalStateException ise)
		{
			System.out.println("Error while writing xml data" + ise);
		}
		return "";
	}

	/**
	 * Null or empty input leaves every field unchanged. Strings and optional attributes are always
	 * reassigned ("" or null when missing), so an object reloaded in place drops cleared values;
	 * numbers and flags change only when present.
	 */
	public void readDetailXmlString(String strDetail)
	{
		if (strDetail == null || strDetail.equals(""))
		{
			return;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(strDetail));
			Document dom = docBuilder.parse(inStream);
			readDetailElement(dom.getDocumentElement());
		}
		catch (ParserConfigurationException pce)
		{
			System.out.println("Error while trying to instantiate DocumentBuilder." + pce);
		}
		catch (SAXException se)
		{
			System.out.println("Error while parsing xml data" + se);
		}
		catch (IOException ioe)
		{
			System.out.println("Error while parsing xml data" + ioe);
		}
	}

	private void readDetailElement(Element docElem)
	{
		mTitle = docElem.getAttribute("Title");
		if (docElem.hasAttribute("Type"))
			mType = Short.parseShort(docElem.getAttribute("Type"));
		if (docElem.hasAttribute("ActionType"))
			mActionType = Short.parseShort(docElem.getAttribute("ActionType"));
		if (docElem.hasAttribute("CategoryId"))
			mCategoryId = Integer.parseInt(docElem.getAttribute("CategoryId"));
		if (docElem.hasAttribute("Frequency"))
			mFrequency = Short.parseShort(docElem.getAttribute("Frequency"));
		if (docElem.hasAttribute("Priority"))
			mPriority = Short.parseShort(docElem.getAttribute("Priority"));
		mNote = docElem.getAttribute("Note");
		mStartDate = docElem.getAttribute("StartDate");
		mStartTime = docElem.getAttribute("StartTime");
		mEndDate = docElem.getAttribute("EndDate");
		mEndTime = docElem.getAttribute("EndTime");
		mFinishDate = docElem.getAttribute("FinishDate");
		mFinishTime = docElem.getAttribute("FinishTime");
		if (docElem.hasAttribute("ActiveType"))
			mActiveType = Short.parseShort(docElem.getAttribute("ActiveType"));
		if (docElem.hasAttribute("IsDeleted"))
			mIsDeleted = Boolean.parseBoolean(docElem.getAttribute("IsDeleted"));
		if (docElem.hasAttribute("TotalItem"))
			mTotalItem = Integer.parseInt(docElem.getAttribute("TotalItem"));
		if (docElem.hasAttribute("TotalCheckedItem"))
			mTotalCheckedItem = Integer.parseInt(docElem.getAttribute("TotalCheckedItem"));
		if (docElem.hasAttribute("PasswordProtected"))
			mPasswordProtected = Boolean.parseBoolean(docElem.getAttribute("PasswordProtected"));
		mCalendarUri = docElem.getAttribute("CalendarUri");
		if (docElem.hasAttribute("TemplateType"))
			mTemplateType = Short.parseShort(docElem.getAttribute("TemplateType"));
		mParentChecklistId = docElem.hasAttribute("ParentChecklistId") ? Long.valueOf(docElem.getAttribute("ParentChecklistId")) : null;
		if (docElem.hasAttribute("UpdatedDate"))
			mUpdatedDate = Long.valueOf(docElem.getAttribute("UpdatedDate"));
		mGTaskId = docElem.hasAttribute("GTaskId") ? docElem.getAttribute("GTaskId") : null;
		mGTaskAccount = docElem.hasAttribute("GTaskAccount") ? docElem.getAttribute("GTaskAccount") : null;
		// The alarm reads after mEndDate, which it takes as the date of an old plain-time alarm.
		mAlarmInfo.readXmlString(docElem.getAttribute("AlarmInfo"), mEndDate);
		mRepeatInfo.readXmlString(docElem.getAttribute("RepeatInfo"));
		if (docElem.hasAttribute("ActionInfo"))
			mActionInfo.readFromXmlString(docElem.getAttribute("ActionInfo"));
	}

	/**
	 * The whole checklist for a .cmk file: a Checkmark element whose Detail attribute is the detail
	 * XML and whose Data attribute is the items XML.
	 */
	public String writeToXmlString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Checkmark");
			serializer.attribute("", "Detail", writeDetailXmlString());
			serializer.attribute("", "Data", mXmlData);
			serializer.endTag("", "Checkmark");
			serializer.endDocument();

			return writer.toString();
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println("Error while writing xml data" + iae);
		}
		catch (IOException ioe)
		{
			System.out.println("Error while writing xml data" + ioe);
		}
		catch (IllegalStateException ise)
		{
			System.out.println("Error while writing xml data" + ise);
		}
		return "";
	}

	/**
	 * Reads what writeToXmlString wrote; the id is left as it is. Unreadable text throws, so the
	 * import that calls this fails instead of creating an empty checklist.
	 */
	public void readFromXmlString(String strXml) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputSource inStream = new InputSource();
		inStream.setCharacterStream(new StringReader(strXml));
		Document dom = docBuilder.parse(inStream);
		Element docElem = dom.getDocumentElement();
		readDetailXmlString(docElem.getAttribute("Detail"));
		mXmlData = docElem.getAttribute("Data");
	}
}
