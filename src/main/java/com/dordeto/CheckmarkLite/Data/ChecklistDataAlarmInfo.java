/*
 * Holds one checklist entry's alarm setting: none, an absolute date and time, or a relative offset
 * of some minutes, hours, days or weeks before the entry's due time. New or reset instances take
 * their relative offset from the app settings. The setting is stored as a single AlarmInfo XML
 * element, and readXmlString also accepts an older non-XML form. getInfoText and getAlarmCalendar
 * turn the fields into display text and into the Calendar at which the alarm falls.
 */
package com.dordeto.CheckmarkLite.Data;

import android.util.Xml;

import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ChecklistDataAlarmInfo
{
	/**
	 * Decides which fields count: ABSOLUTETYPE uses the date and time strings, RELATIVETYPE uses
	 * mNumber and mDateType, and NONETYPE uses neither.
	 */
	public Short mType;
	public String mAbsoluteDate;
	public String mAbsoluteTime;
	public Integer mNumber;
	/**
	 * Unit of mNumber, one of MINUTES to WEEKS, and also the index into DATETYPE and
	 * DATETYPE_SHORT.
	 */
	public Short mDateType;

	public static final short NONETYPE = 0;
	public static final short ABSOLUTETYPE = 1;
	public static final short RELATIVETYPE = 2;
	
	public static final short MINUTES = 0;
	public static final short HOURS = 1;
	public static final short DAYS = 2;
	public static final short WEEKS = 3;
	
	/**
	 * Both arrays must stay in the order of the unit constants, because mDateType indexes them
	 * directly.
	 */
	public static final String[] DATETYPE = {"minutes", "hours", "days", "weeks"};
	public static final String[] DATETYPE_SHORT = {"mins", "hours", "days", "weeks"};
	
	public ChecklistDataAlarmInfo()
	{
		resetDefault();
	}
	
	/**
	 * Turns the alarm off but fills the relative fields from the settings defaults, so switching
	 * to relative starts from them. The constructor calls this, so
	 * SettingsDataManager.getInstance() must be non-null whenever an instance is created.
	 */
	public void resetDefault()
	{
		mType = NONETYPE;
		mAbsoluteDate = "";
		mAbsoluteTime = "";

		mNumber = SettingsDataManager.getInstance().mSettingsData.mAlarmBeforeDueNum;
		mDateType =	SettingsDataManager.getInstance().mSettingsData.mAlarmBeforeDueType;
	}
	
	public void copy(ChecklistDataAlarmInfo data)
	{
		mType = data.mType;
		mAbsoluteDate= data.mAbsoluteDate;
		mAbsoluteTime = data.mAbsoluteTime;
		mNumber = data.mNumber;
		mDateType = data.mDateType;
	}

	public static List<String> getTypeList()
	{
		// Arrays.asList returns a fixed-size view backed by DATETYPE, so this list cannot be added
		// to or removed from.
		return Arrays.asList(DATETYPE);
	}

	/**
	 * Builds a new list in the same order as getTypeList, so position i here is the unit id of
	 * label i there.
	 */
	public static List<Short> getTypeIdList()
	{
		List<Short> lstId = new ArrayList<Short>();
		lstId.add(MINUTES);
		lstId.add(HOURS);
		lstId.add(DAYS);
		lstId.add(WEEKS);
		return lstId;
	}

	/**
	 * Writes only the attributes the type needs: Type alone for none, Date and Time for absolute,
	 * and Number and DateType for any other type. Returns an empty string on a serializer error.
	 */
	public String writeXmlString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "AlarmInfo");

			serializer.attribute("", "Type", mType.toString());
			if (mType != NONETYPE)
			{
				if (mType == ABSOLUTETYPE)
				{
					serializer.attribute("", "Date", mAbsoluteDate);
					serializer.attribute("", "Time", mAbsoluteTime);
				}
				else
				{
					serializer.attribute("", "Number", mNumber.toString());
					serializer.attribute("", "DateType", mDateType.toString());
				}
			}

			serializer.endTag("", "AlarmInfo");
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
	 * For null or empty input, or a missing Type attribute, the fields keep their current values.
	 * strDueDate is used only for the non-XML form.
	 */
	public void readXmlString(String strAlarmInfo, String strDueDate)
	{
		if (strAlarmInfo == null || strAlarmInfo.equals(""))
		{
			return;
		}
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(strAlarmInfo));
			// Data that is not XML is the older absolute date time data.
			Element docElem = strAlarmInfo.startsWith("<") ? docBuilder.parse(inStream).getDocumentElement() : null;
			if (docElem == null)
			{
				// check if it's absolute date time data
				mType = ABSOLUTETYPE;
				// The non-XML form carries no date of its own, so the entry's due date stands in
				// for it.
				mAbsoluteDate = strDueDate;
				mAbsoluteTime = strAlarmInfo.substring(12);
				return;
			}
			String strType = docElem.getAttribute("Type");
			if (strType.equals(""))
			{
				return;
			}

			// A non-numeric Type, or an empty Number or DateType attribute, throws
			// NumberFormatException, which is not among the exceptions caught here.
			mType = Short.parseShort(strType);
			if (mType != NONETYPE)
			{
				if (mType == ABSOLUTETYPE)
				{
					mAbsoluteDate = docElem.getAttribute("Date");
					mAbsoluteTime = docElem.getAttribute("Time");
				}
				else
				{
					mNumber = Integer.parseInt(docElem.getAttribute("Number"));
					mDateType = Short.parseShort(docElem.getAttribute("DateType"));
				}
			}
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
	
	/**
	 * Returns an empty string for NONETYPE and unknown types. For example, mNumber 15 with MINUTES
	 * gives "15 mins before".
	 */
	public String getInfoText()
	{
		String strText = "";
		switch (mType)
		{
		case ABSOLUTETYPE:
			strText = DateTimeFormatter.getFormatDateWithYear(mAbsoluteDate, 2) +
					" " + DateTimeFormatter.getFormatTime(mAbsoluteTime);
			break;
		case RELATIVETYPE:
			strText = mNumber + " " + DATETYPE_SHORT[mDateType] + " before";
			break;
		}
		return strText;
	}
	
	/**
	 * Returns null when the needed date or time is empty or fails to parse. For NONETYPE it
	 * returns the current moment unchanged, so callers must check mType to tell "no alarm" apart.
	 */
	public Calendar getAlarmCalendar(String strDueDate, String strDueTime)
	{
		Calendar calendar = Calendar.getInstance();
		if (mType == ABSOLUTETYPE)
		{
			if (mAbsoluteDate.equals("") || mAbsoluteTime.equals(""))
			{
				return null;
			}
			int[] nDate = new int[3];
			if (!DateTimeFormatter.parseDate(nDate, mAbsoluteDate))
			{
				return null;
			}
			// Calendar.MONTH is zero-based, with January as 0, and nDate[1] is stored into it
			// unchanged.
			calendar.set(Calendar.YEAR, nDate[0]);
			calendar.set(Calendar.MONTH, nDate[1]);
			calendar.set(Calendar.DAY_OF_MONTH, nDate[2]);
			
			int[] time = new int[2];
			if (!DateTimeFormatter.parseTime(time, mAbsoluteTime))
			{
				return null;
			}

			calendar.set(Calendar.HOUR_OF_DAY, time[0]);
			calendar.set(Calendar.MINUTE, time[1]);
			calendar.set(Calendar.SECOND, 0);
		}
		else if (mType == RELATIVETYPE)
		{
			int[] nDate = new int[3];
			if (!DateTimeFormatter.parseDate(nDate, strDueDate))
			{
				return null;
			}
			calendar.set(Calendar.YEAR, nDate[0]);
			calendar.set(Calendar.MONTH, nDate[1]);
			calendar.set(Calendar.DAY_OF_MONTH, nDate[2]);
			
			int[] time = new int[2];
			if (!DateTimeFormatter.parseTime(time, strDueTime))
			{
				return null;
			}

			calendar.set(Calendar.HOUR_OF_DAY, time[0]);
			calendar.set(Calendar.MINUTE, time[1]);
			calendar.set(Calendar.SECOND, 0);
			
			// Calendar.add carries across day boundaries: a due time of 00:10 with 15 minutes
			// gives 23:55 on the previous day. A unit outside the four leaves the due time itself.
			if (mDateType == MINUTES)
			{
				calendar.add(Calendar.MINUTE, -mNumber);
			}
			else if (mDateType == HOURS)
			{
				calendar.add(Calendar.HOUR, -mNumber);
			}
			else if (mDateType == DAYS)
			{
				calendar.add(Calendar.DAY_OF_MONTH, -mNumber);
			}
			else if (mDateType == WEEKS)
			{
				// Weeks are counted as days: 2 weeks moves the alarm back 14 days.
				calendar.add(Calendar.DAY_OF_MONTH, -7 * mNumber);
			}
		}
		return calendar;
	}
}
