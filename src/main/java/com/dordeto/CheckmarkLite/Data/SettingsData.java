/*
 * Holds every user preference for the app in public fields with defaults, and converts them to and
 * from a single XML string for storage. writeXmlString puts each setting on one SettingsData root
 * element as an attribute. It nests the secondary sort map as a separate XML document inside one
 * attribute, then lets the GTasks settings object write its own part. readDetailXmlString reverses
 * this and changes only the fields whose attributes are found. getTitleFontSize and
 * getNoteFontSize turn the stored font choice into point sizes.
 */
package com.dordeto.CheckmarkLite.Data;

import android.media.RingtoneManager;
import android.util.Xml;

import com.dordeto.CheckmarkLite.GTasks.GTasksSettingsData;
import com.dordeto.CheckmarkLite.Utility.CalendarOptionData;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SettingsData{
	
	/**
	 * Allowed values of mFontSize; getTitleFontSize and getNoteFontSize turn them into sizes and
	 * treat any other value like FONT_HUGE.
	 */
	public static final short FONT_TINY = 0;
	public static final short FONT_SMALL = 1;
	public static final short FONT_NORMAL = 2;
	public static final short FONT_BIG = 3;
	public static final short FONT_HUGE = 4;
	/**
	 * Allowed values of mNoteLines; the default is NOTE_ALL.
	 */
	public static final short NOTE_NONE = 0;
	public static final short NOTE_ONELINE = 1;
	public static final short NOTE_TWOLINE = 2;
	public static final short NOTE_THREELINE = 3;
	public static final short NOTE_ALL = 4;
	
	/**
	 * These fields are boxed types so each can be written with toString(). Their starting values
	 * are the defaults that stay in place when an attribute is absent on read.
	 */
	public Integer mReleaseVersion = 0;
	public Boolean mShowHelpAtStartup = true;
	public Integer mDefaultCategory = 0;
	public Short mSortOptions = 0;
	public Boolean mShowEditBar = true;
	public Boolean mShowDashboardQuickAddBar = true;
	public String mSyncCalendarId = CalendarOptionData.CALENDARNONE_ID;
	public String mSyncGTaskAccount = null;//Account name of the Google Task App
	public Boolean mAutoSyncCalendar = false;
	public Boolean mSyncOneDayEarly = false;
	public Boolean mSyncOneDayLate = false;
	/**
	 * Defaults to the string form of the system's default notification sound URI, looked up when
	 * the object is built.
	 */
	public String mAlarmRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
	public Boolean mAlarmVibration = true;
	public Boolean mAlarmLights = false;
	/**
	 * Together with mAlarmBeforeDueType this gives the default alarm offset: 20 units of
	 * ChecklistDataAlarmInfo.HOURS.
	 */
	public Integer mAlarmBeforeDueNum = 20;
	public Short mAlarmBeforeDueType = ChecklistDataAlarmInfo.HOURS;
	public Short mFontSize = FONT_NORMAL;
	public Short mNoteLines = NOTE_ALL;
	public Boolean mVerbose = true;
	public Boolean mShowSplashScreen = true;
	public Boolean mMixedDisplay = false;
	public Short mAutoSaveNum = 0;
	public String mAutoSaveDate = "";
	/**
	 * Null means no password. When set, it is stored Base64-encoded under the Password attribute,
	 * and an absent attribute on read leaves this field unchanged.
	 */
	public String mPassword = null;
	public Boolean mMilitaryTimeFormat = false;
	/**
	 * Maps a primary sort type to its secondary sort type. The constructor fills six pairs, and
	 * readSecondarySortOptionsXmlString overwrites them one key at a time.
	 */
	public Map<Short, Short> mSecondarySortOptions = new HashMap<Short, Short>();
	
	/**
	 * Written after all of the root's own attributes by its writeXmlString(serializer), and read
	 * back from the same root element.
	 */
	public GTasksSettingsData mGTasksSettingData;

	
	/**
	 * Builds the defaults. mGTasksSettingData must exist before either XML method runs, because
	 * both call into it without a null check.
	 */
	public SettingsData() {
		// Default secondary sort option for each primary sort option
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_DUEDATE, ChecklistDataManager.SORTTYPE_PRIORITY);
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_PRIORITY, ChecklistDataManager.SORTTYPE_DUEDATE);
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_TITLE, ChecklistDataManager.SORTTYPE_PRIORITY);
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_TITLENOHEADING, ChecklistDataManager.SORTTYPE_PRIORITY);
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_FINISHDATE, ChecklistDataManager.SORTTYPE_PRIORITY);
		mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_CATEGORY, ChecklistDataManager.SORTTYPE_PRIORITY);
		
		mGTasksSettingData = new GTasksSettingsData();
	}
	
	/**
	 * Serializes all settings into an XML declaration plus a SettingsData element and returns the
	 * text. If the serializer throws IllegalArgumentException, IOException or
	 * IllegalStateException, it prints the error and returns "".
	 */
	public String writeXmlString() {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SettingsData");
			serializer.attribute("", "ReleaseVersion", mReleaseVersion.toString());
			serializer.attribute("", "ShowHelpAtStartup", mShowHelpAtStartup.toString());
			serializer.attribute("", "DefaultCategory", mDefaultCategory.toString());
			serializer.attribute("", "SortOptions", mSortOptions.toString());
			// GTaskAccount is written only when set, and the reader maps its absence back to null.
			if (mSyncGTaskAccount != null) {
				serializer.attribute("", "GTaskAccount", mSyncGTaskAccount);
			}
			// ShowEditBar is written only when false. readDetailXmlString treats the mere presence
			// of the attribute as false and its absence as true, so the value text is never
			// parsed.
			if (mShowEditBar != true) {
				serializer.attribute("", "ShowEditBar", mShowEditBar.toString());
			}
			serializer.attribute("", "SyncCalendar", mSyncCalendarId);
			serializer.attribute("", "AutoSyncCalendar", mAutoSyncCalendar.toString());
			serializer.attribute("", "SyncOneDayEarly", mSyncOneDayEarly.toString());
			serializer.attribute("", "SyncOneDayLate", mSyncOneDayLate.toString());
			serializer.attribute("", "ShowDashboardQuickAddBar", mShowDashboardQuickAddBar.toString());
			serializer.attribute("", "AlarmRingtoneUri", mAlarmRingtoneUri.toString());
			serializer.attribute("", "AlarmVibration", mAlarmVibration.toString());
			// AlarmLights is the mirror case: it is written only when true, and read back as true
			// exactly when present.
			if (mAlarmLights != false) {
				serializer.attribute("", "AlarmLights", mAlarmLights.toString());
			}
			serializer.attribute("", "AlarmBeforeDueNum", mAlarmBeforeDueNum.toString());
			serializer.attribute("", "AlarmBeforeDueType", mAlarmBeforeDueType.toString());
			serializer.attribute("", "FontSize", mFontSize.toString());
			serializer.attribute("", "NoteLines", mNoteLines.toString());
			serializer.attribute("", "Verbose", mVerbose.toString());
			serializer.attribute("", "ShowSplashScreen", mShowSplashScreen.toString());
			serializer.attribute("", "MixedDisplay", mMixedDisplay.toString());
			serializer.attribute("", "AutoSaveNum", mAutoSaveNum.toString());
			serializer.attribute("", "AutoSaveDate", mAutoSaveDate);
			serializer.attribute("", "MilitaryTimeFormat", mMilitaryTimeFormat.toString());
			// Base64 of the password's bytes in the platform default charset; for example "ab" is
			// the bytes 0x61 0x62, which encode to "YWI=". The reader decodes with the same
			// default charset.
			if (mPassword != null) {
				serializer.attribute("", "Password", new String(Base64.encodeBase64(mPassword.getBytes())));
			}
			// The secondary sort map is a whole XML document stored as this attribute's value. The
			// serializer escapes its markup, and the reader parses the unescaped text a second
			// time.
			serializer.attribute("", "SecondarSortOptions", writeSecondarySortOptionsXmlString());

			// Runs after the root's own attributes and before the end tag, so whatever the GTasks
			// settings write ends up inside SettingsData.
			mGTasksSettingData.writeXmlString(serializer);
			
			serializer.endTag("", "SettingsData");
			serializer.endDocument();

			return writer.toString();
		} catch (IllegalArgumentException iae) {
			System.out.println("Error while writing xml data" + iae);
		} catch (IOException ioe) {
			System.out.println("Error while writing xml data" + ioe);
		} catch (IllegalStateException ise) {
			System.out.println("Error while writing xml data" + ise);
		}

		// Reached only after a caught exception. saveDataToDatabase would then store this empty
		// string, and readDetailXmlString skips an empty string entirely.
		return "";
	}
	
	/**
	 * Parses a string from writeXmlString and copies its attributes into the fields. Most fields
	 * change only when their attribute is non-empty, so a string lacking some attributes keeps the
	 * current values for them. Parse errors and NumberFormatException are printed and swallowed.
	 * Fields assigned before the failing attribute keep their new values, and later ones keep
	 * their old values.
	 */
	public void readDetailXmlString(String strSettingsData) {
		if (strSettingsData != null && !strSettingsData.equals("")) {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    try {
		        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		        
		        InputSource inStream = new InputSource();
		        inStream.setCharacterStream(new StringReader(strSettingsData));
		        
		        Document dom = docBuilder.parse(inStream);
		        Element docElem = dom.getDocumentElement();
		        if (docElem != null) {
		        	String strAttribute = "";
		        	
		        	strAttribute = docElem.getAttribute("ReleaseVersion");
			        if (!strAttribute.equals("")) {
			        	// A non-numeric value here or in any later Integer or Short field throws
			        	// NumberFormatException. The last catch handles it, and all attributes
			        	// after that one stay unread.
			        	mReleaseVersion = Integer.parseInt(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("ShowHelpAtStartup");
			        if (!strAttribute.equals("")) {
			        	mShowHelpAtStartup = Boolean.parseBoolean(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("DefaultCategory");
			        if (!strAttribute.equals("")) {
			        	mDefaultCategory = Integer.parseInt(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("SortOptions");
			        if (!strAttribute.equals("")) {
			        	mSortOptions = Short.parseShort(strAttribute);
			        }
			        
			        // These two flags depend on presence only and are assigned on every call. So
			        // ShowEditBar and GTaskAccount are reset from the string, not kept from the
			        // current state.
			        mShowEditBar = !docElem.hasAttribute("ShowEditBar");
			        mSyncGTaskAccount = docElem.hasAttribute("GTaskAccount") ? docElem.getAttribute("GTaskAccount") : null;
			        
			        strAttribute = docElem.getAttribute("SyncCalendar");
			        if (!strAttribute.equals("")) {
			        	mSyncCalendarId = strAttribute;
			        }
			        
			        strAttribute = docElem.getAttribute("AutoSyncCalendar");
			        if (!strAttribute.equals("")) {
			        	mAutoSyncCalendar = Boolean.parseBoolean(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("SyncOneDayEarly");
			        if (!strAttribute.equals("")) {
			        	mSyncOneDayEarly = Boolean.parseBoolean(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("SyncOneDayLate");
			        if (!strAttribute.equals("")) {
			        	mSyncOneDayLate = Boolean.parseBoolean(strAttribute);
			        }
			        strAttribute = docElem.getAttribute("ShowDashboardQuickAddBar");
			        if (!strAttribute.equals("")) {
			        	mShowDashboardQuickAddBar = Boolean.parseBoolean(strAttribute);
			        }
			        
			        // An empty value is the silent ringtone, so presence alone counts here.
			        strAttribute = docElem.getAttribute("AlarmRingtoneUri");
			        if (docElem.hasAttribute("AlarmRingtoneUri")) {
			        	mAlarmRingtoneUri = strAttribute;
			        }
			        
			        strAttribute = docElem.getAttribute("AlarmVibration");
			        if (!strAttribute.equals("")) {
			        	mAlarmVibration = Boolean.parseBoolean(strAttribute);
			        }

			        // Like ShowEditBar, this is assigned on every read: an absent attribute means
			        // false, whatever the field held before.
			        mAlarmLights = docElem.hasAttribute("AlarmLights");
			        
			        strAttribute = docElem.getAttribute("AlarmBeforeDueNum");
			        if (!strAttribute.equals("")) {
			        	mAlarmBeforeDueNum = Integer.parseInt(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("AlarmBeforeDueType");
			        if (!strAttribute.equals("")) {
			        	mAlarmBeforeDueType = Short.parseShort(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("FontSize");
			        if (!strAttribute.equals("")) {
			        	mFontSize = Short.parseShort(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("NoteLines");
			        if (!strAttribute.equals("")) {
			        	mNoteLines = Short.parseShort(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("Verbose");
			        if (!strAttribute.equals("")) {
			        	mVerbose = Boolean.parseBoolean(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("ShowSplashScreen");
			        if (!strAttribute.equals("")) {
			        	mShowSplashScreen = Boolean.parseBoolean(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("MixedDisplay");
			        if (!strAttribute.equals("")) {
			        	mMixedDisplay = Boolean.parseBoolean(strAttribute);
			        }
			        
			        strAttribute = docElem.getAttribute("AutoSaveNum");
			        if (!strAttribute.equals("")) {
			        	mAutoSaveNum = Short.parseShort(strAttribute);
			        }

			        strAttribute = docElem.getAttribute("AutoSaveDate");
			        if (!strAttribute.equals("")) {
			        	mAutoSaveDate = strAttribute;
			        }
			        
			        strAttribute = docElem.getAttribute("MilitaryTimeFormat");
			        if (!strAttribute.equals("")) {
			        	mMilitaryTimeFormat = Boolean.parseBoolean(strAttribute);
			        }
			        // Only presence is checked, so an empty Password attribute decodes to an empty
			        // string, not null.
			        if (docElem.hasAttribute("Password")) {
			        	mPassword = new String(Base64.decodeBase64(docElem.getAttribute("Password").getBytes()));
			        }
			        // The nested options document goes to a second parser. Its parse errors are
			        // printed inside that method and do not stop the GTasks read below. A
			        // non-numeric option value, though, propagates to the NumberFormatException
			        // catch here and skips that read.
			        strAttribute = docElem.getAttribute("SecondarSortOptions");
			        if (!strAttribute.equals("")) {
			        	readSecondarySortOptionsXmlString(strAttribute);
			        }
			        // Reads the GTasks part from the same root element. It comes last, so it is
			        // skipped whenever an earlier attribute throws.
			        mGTasksSettingData.readXmlString(docElem);

		        }
			} catch (ParserConfigurationException pce) {
		        System.out.println("Error while trying to instantiate DocumentBuilder." + pce);
		    } catch (SAXException se) {
		        System.out.println("Error while parsing xml data" + se);
		    }
		    catch (IOException ioe) {
		    	System.out.println("Error while parsing xml data" + ioe);
		    } catch (NumberFormatException nfe) {
		    	System.out.println("Error while parsing xml data" + nfe);
		    }
		}
		
	}
	
	/**
	 * Title size from mFontSize: TINY 14, SMALL 16, NORMAL 18, BIG 20, and 22 for HUGE or any
	 * unknown value.
	 */
	public int getTitleFontSize() {
		return (mFontSize.shortValue() == FONT_TINY ? 14 : 
			(mFontSize.shortValue() == FONT_SMALL ? 16 : 
				(mFontSize.shortValue() == FONT_NORMAL ? 18 : 
					(mFontSize.shortValue() == FONT_BIG ? 20 : 22))));
	}
	
	/**
	 * Uses the same steps and is always 4 below the title size: 10, 12, 14, 16, then 18 for HUGE
	 * or any other value.
	 */
	public int getNoteFontSize() {
		return (mFontSize.shortValue() == FONT_TINY ? 10 : 
			(mFontSize.shortValue() == FONT_SMALL ? 12 : 
				(mFontSize.shortValue() == FONT_NORMAL ? 14 : 
					(mFontSize.shortValue() == FONT_BIG ? 16 : 18))));
	}
	
	/**
	 * Parses the Options document from writeSecondarySortOptionsXmlString and puts one map entry
	 * for each non-empty attribute. Absent keys keep their current entry, so the constructor's
	 * defaults survive. NumberFormatException is not caught here and reaches the caller.
	 */
	public void readSecondarySortOptionsXmlString(String strOptions) {
		if (strOptions != null && !strOptions.equals("")) {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    try {
		        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		        
		        InputSource inStream = new InputSource();
		        inStream.setCharacterStream(new StringReader(strOptions));
		        
		        Document dom = docBuilder.parse(inStream);
		        Element docElem = dom.getDocumentElement();
		        // Each attribute name must match the one used in
		        // writeSecondarySortOptionsXmlString character for character, or that entry is
		        // never restored.
		        String strOption = docElem.getAttribute("DueDate");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_DUEDATE, Short.parseShort(strOption));
		        }
		        strOption = docElem.getAttribute("Priority");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_PRIORITY, Short.parseShort(strOption));
		        }
		        strOption = docElem.getAttribute("Title");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_TITLE, Short.parseShort(strOption));
		        }
		        strOption = docElem.getAttribute("TilteWithoutHeading");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_TITLENOHEADING, Short.parseShort(strOption));
		        }
		        strOption = docElem.getAttribute("FinishedDate");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_FINISHDATE, Short.parseShort(strOption));
		        }
		        strOption = docElem.getAttribute("Category");
		        if (!strOption.equals("")) {
		        	mSecondarySortOptions.put(ChecklistDataManager.SORTTYPE_CATEGORY, Short.parseShort(strOption));
		        }
			} catch (ParserConfigurationException pce) {
		        System.out.println("Error while trying to instantiate DocumentBuilder." + pce);
		    } catch (SAXException se) {
		        System.out.println("Error while parsing xml data" + se);
		    }
		    catch (IOException ioe) {
		    	System.out.println("Error while parsing xml data" + ioe);
		    }
		}
	}
	
	/**
	 * Writes the secondary sort map as its own XML document with one Options element. Each of the
	 * six known primary types becomes an attribute only when the map holds it, and other keys are
	 * not written.
	 */
	public String writeSecondarySortOptionsXmlString() {
		XmlSerializer serializer = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Options");
		
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_DUEDATE))
				serializer.attribute("", "DueDate", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_DUEDATE).toString());
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_PRIORITY))
				serializer.attribute("", "Priority", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_PRIORITY).toString());
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_TITLE))
				serializer.attribute("", "Title", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_TITLE).toString());
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_TITLENOHEADING))
				serializer.attribute("", "TilteWithoutHeading", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_TITLENOHEADING).toString());
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_FINISHDATE))
				serializer.attribute("", "FinishedDate", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_FINISHDATE).toString());
			if (mSecondarySortOptions.containsKey(ChecklistDataManager.SORTTYPE_CATEGORY))
				serializer.attribute("", "Category", mSecondarySortOptions.get(ChecklistDataManager.SORTTYPE_CATEGORY).toString());
			
			serializer.endTag("", "Options");
			serializer.endDocument();
			
			return writer.toString();
		} catch (IllegalArgumentException iae) {
			System.out.println("Error while writing xml data" + iae);
		} catch (IOException ioe) {
			System.out.println("Error while writing xml data" + ioe);
		} catch (IllegalStateException ise) {
			System.out.println("Error while writing xml data" + ise);
		}
		
		// On a serializer error this "" becomes an empty SecondarSortOptions attribute, which the
		// reader skips.
		return "";
	}
	
	
}
