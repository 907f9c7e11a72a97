package com.dordeto.CheckmarkLite.Data;

import android.content.Context;
import android.util.Xml;

import com.dordeto.CheckmarkLite.R;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Repeat setting of a checklist or task: a type, an every-N frequency, a start date (the due date),
 * an optional end date and the type's options. Stored as a RepeatInfo element inside the
 * checklist detail XML.
 */
public class ChecklistDataRepeatInfo
{
	public static final short NONETYPE = 0;
	public static final short DAILY = 1;
	public static final short WEEKLY = 2;
	public static final short MONTHLY = 3;
	public static final short YEARLY = 4;
	public static final short HOURLY = 5;
	public static final short MINUTELY = 6;

	/**
	 * The spinner lists the types from the shortest period to the longest, so a position is not a
	 * type id: TYPE_ID[pos] is the id shown at pos, and TYPE_NAME[pos] its name.
	 */
	private static final short[] TYPE_ID = {NONETYPE, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY};
	private static final String[] TYPE_NAME = {"None", "By minutes", "Hourly", "Daily", "Weekly", "Monthly", "Yearly"};

	public static final int MAX_FREQUENCY = 60;

	public short mType;
	public short mFrequency;
	public String mStartDate;
	public String mEndDate;
	/**
	 * One bit per weekday, Sunday 0x01 through Saturday 0x40.
	 */
	public int mRepeatOnWeekday;
	/**
	 * Monthly only: true repeats on the same day of the month, false on the same weekday of the
	 * same week of the month.
	 */
	public boolean mDayofMonth;
	public boolean mRepeatOnCompletionDate;

	public ChecklistDataRepeatInfo()
	{
		resetDefault();
	}

	public void resetDefault()
	{
		mType = NONETYPE;
		mFrequency = 1;
		mStartDate = "";
		mEndDate = "";
		mRepeatOnWeekday = 0;
		mDayofMonth = true;
		mRepeatOnCompletionDate = false;
	}

	public void copy(ChecklistDataRepeatInfo data)
	{
		mType = data.mType;
		mFrequency = data.mFrequency;
		mStartDate = data.mStartDate;
		mEndDate = data.mEndDate;
		mRepeatOnWeekday = data.mRepeatOnWeekday;
		mDayofMonth = data.mDayofMonth;
		mRepeatOnCompletionDate = data.mRepeatOnCompletionDate;
	}

	public static short getRepeatTypeByPos(int pos)
	{
		return TYPE_ID[pos];
	}

	public static int getRepeatTypePos(short nType)
	{
		for (int i = 0; i < TYPE_ID.length; i++)
		{
			if (TYPE_ID[i] == nType)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Names in spinner order; getTypeIdList gives the ids in the same order.
	 */
	public static List<String> getTypeList()
	{
		return Arrays.asList(TYPE_NAME);
	}

	public static List<Short> getTypeIdList()
	{
		List<Short> lstId = new ArrayList<Short>();
		for (short nId : TYPE_ID)
		{
			lstId.add(nId);
		}
		return lstId;
	}

	/**
	 * "1" to MAX_FREQUENCY: position + 1 is the frequency.
	 */
	public static List<String> getFrequencyList()
	{
		List<String> lstFrequency = new ArrayList<String>();
		for (int i = 1; i <= MAX_FREQUENCY; i++)
		{
			lstFrequency.add(String.valueOf(i));
		}
		return lstFrequency;
	}

	/**
	 * The unit the frequency counts, e.g. "weeks" for WEEKLY; "" for NONETYPE.
	 */
	public static String getFrequencyType(Context ctx, int nType)
	{
		return ctx.getResources().getStringArray(R.array.repeat_frequency_plurals_array)[nType];
	}

	/**
	 * Repeating from the completion date works for every type but NONETYPE.
	 */
	public static boolean canSetCompletionDate(int nType)
	{
		return nType != NONETYPE;
	}

	/**
	 * Short text for list rows, e.g. "Every day" or "Every 2 weeks". NONETYPE gives "".
	 */
	public String getRepeatDescription(Context ctx)
	{
		if (mType == NONETYPE)
		{
			return "";
		}
		if (mFrequency <= 1)
		{
			return "Every " + ctx.getResources().getStringArray(R.array.repeat_frequency_single_array)[mType];
		}
		return "Every " + mFrequency + " " + ctx.getResources().getStringArray(R.array.repeat_frequency_plurals_array)[mType];
	}

	/**
	 * Full summary, e.g. "Every 2 weeks on Monday, Friday until Mar 5, 2031", "Every month on the
	 * second Tuesday" or "Every 3 days after completion". Day and month parts come from the start
	 * date.
	 */
	public String getInfoText(Context ctx)
	{
		if (mType == NONETYPE)
		{
			return "Does not repeat";
		}

		String strText = getRepeatDescription(ctx);
		int[] nDate = new int[3];
		boolean bHasStart = !mStartDate.equals("") && DateTimeFormatter.parseDate(nDate, mStartDate);
		if (mRepeatOnCompletionDate)
		{
			strText += " after completion";
		}
		else if (mType == WEEKLY)
		{
			String strDays = "";
			for (int i = DateTimeFormatter.SUNDAY; i <= DateTimeFormatter.SATURDAY; i++)
			{
				if ((mRepeatOnWeekday & (1 << i)) != 0)
				{
					strDays += (strDays.equals("") ? "" : ", ") + DateTimeFormatter.WEEKDAY[i];
				}
			}
			if (!strDays.equals(""))
			{
				strText += " on " + strDays;
			}
		}
		else if (mType == MONTHLY && bHasStart)
		{
			if (mDayofMonth)
			{
				strText += " on day " + nDate[2];
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.set(nDate[0], nDate[1], nDate[2]);
				strText += " on the " + ctx.getResources().getStringArray(R.array.number_array)[cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]
						+ " " + DateTimeFormatter.WEEKDAY[cal.get(Calendar.DAY_OF_WEEK) - 1];
			}
		}
		else if (mType == YEARLY && bHasStart)
		{
			strText += " on " + DateTimeFormatter.MONTH[nDate[1]] + " " + nDate[2];
		}

		if (!mEndDate.equals(""))
		{
			strText += " until " + DateTimeFormatter.getFormatDate(mEndDate, 2);
		}
		return strText;
	}

	/**
	 * The next occurrence after cal (a due date and time, or the moment of completion), as a new
	 * Calendar: mFrequency minutes, hours, days, weeks, months or years on. Weekly with weekdays
	 * chosen gives the next chosen weekday, and past the week's last one the first chosen weekday
	 * mFrequency weeks on. Monthly by week keeps the weekday and its week of the month, e.g. a third
	 * Tuesday gives the third Tuesday mFrequency months on.
	 */
	public Calendar getNextDate(Calendar cal)
	{
		// The unit of each type id, from NONETYPE to MINUTELY.
		int[] nField = {Calendar.DATE, Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
		Calendar calNext = (Calendar) cal.clone();
		if (mType == WEEKLY && mRepeatOnWeekday != 0)
		{
			do
			{
				calNext.add(Calendar.DATE, 1);
				if (calNext.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				{
					calNext.add(Calendar.WEEK_OF_YEAR, mFrequency - 1);
				}
			}
			while ((mRepeatOnWeekday & (1 << (calNext.get(Calendar.DAY_OF_WEEK) - 1))) == 0);
		}
		else if (mType == MONTHLY && !mDayofMonth)
		{
			int nWeek = calNext.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			int nWeekday = calNext.get(Calendar.DAY_OF_WEEK);
			calNext.set(Calendar.DAY_OF_MONTH, 1);
			calNext.add(Calendar.MONTH, mFrequency);
			calNext.set(Calendar.DAY_OF_WEEK, nWeekday);
			calNext.set(Calendar.DAY_OF_WEEK_IN_MONTH, nWeek);
		}
		else
		{
			calNext.add(nField[mType], mFrequency);
		}
		return calNext;
	}

	public String writeXmlString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "RepeatInfo");

			serializer.attribute("", "Type", Short.toString(mType));
			serializer.attribute("", "Frequency", Short.toString(mFrequency));
			serializer.attribute("", "StartDate", mStartDate);
			serializer.attribute("", "EndDate", mEndDate);
			serializer.attribute("", "RepeatOnWeekday", Integer.toString(mRepeatOnWeekday));
			serializer.attribute("", "DayofMonth", Boolean.toString(mDayofMonth));
			serializer.attribute("", "RepeatOnCompletionDate", Boolean.toString(mRepeatOnCompletionDate));

			serializer.endTag("", "RepeatInfo");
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
	 * Null or empty input leaves every field unchanged; otherwise the fields are reset first, so
	 * missing attributes read as the defaults.
	 */
	public void readXmlString(String strRepeatInfo)
	{
		if (strRepeatInfo == null || strRepeatInfo.equals(""))
		{
			return;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(strRepeatInfo));
			Document dom = docBuilder.parse(inStream);
			Element docElem = dom.getDocumentElement();

			resetDefault();
			if (docElem.hasAttribute("Type"))
				mType = Short.parseShort(docElem.getAttribute("Type"));
			if (docElem.hasAttribute("Frequency"))
				mFrequency = Short.parseShort(docElem.getAttribute("Frequency"));
			mStartDate = docElem.getAttribute("StartDate");
			mEndDate = docElem.getAttribute("EndDate");
			if (docElem.hasAttribute("RepeatOnWeekday"))
				mRepeatOnWeekday = Integer.parseInt(docElem.getAttribute("RepeatOnWeekday"));
			if (docElem.hasAttribute("DayofMonth"))
				mDayofMonth = Boolean.parseBoolean(docElem.getAttribute("DayofMonth"));
			mRepeatOnCompletionDate = Boolean.parseBoolean(docElem.getAttribute("RepeatOnCompletionDate"));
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
}
