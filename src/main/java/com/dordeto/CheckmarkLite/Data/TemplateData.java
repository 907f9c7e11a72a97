/*
 * Describes one template's summary fields and converts them to and from a DetailData XML element
 * with one attribute per field. writeDetailXmlString and readDetailXmlString use the same
 * attribute names. mTemplateId and mXmlData are not part of that XML.
 */
package com.dordeto.CheckmarkLite.Data;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TemplateData{	
	
	/**
	 * Values for mType; both constructors start at TYPE_NONE.
	 */
	public static final short TYPE_NONE = 0;
	public static final short TYPE_PACKLIST = 1;
	
	public long mTemplateId;
	public String mTitle;
	public int mCategoryId;
	public Short mType;
	public String mNote;
	public int mTotalItem;
	public String mXmlData;
	public boolean mDefault;
	public Boolean mIsCategory;
	
	/**
	 * Blank template; mTemplateId keeps Java's default of 0.
	 */
	public TemplateData(){
		mTitle = "";
		mCategoryId = 0;
		mType = TYPE_NONE;
		mNote = "";
		mTotalItem = 0;
		mXmlData = "";
		mDefault = false;
		mIsCategory = false;
	}
	
	public TemplateData(String strTitle, int nCategoryId, int nTotalItem) {
		mTitle = strTitle;
		mCategoryId = nCategoryId;
		mType = TYPE_NONE;
		mNote = "";
		mTotalItem = nTotalItem;
		mXmlData = "";
		mDefault = false;
		mIsCategory = false;
		
	}
	/**
	 * Returns the XML declaration and DetailData element as text. If the serializer throws, it
	 * prints the error and returns "". mNote and mType must not be null, because toString() is
	 * called on them.
	 */
	public String writeDetailXmlString() {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "DetailData");
			serializer.attribute("", "Title", mTitle);
			serializer.attribute("", "CategoryId", Integer.valueOf(mCategoryId).toString());
			serializer.attribute("", "Type", mType.toString());
			serializer.attribute("", "Note", mNote.toString());
			serializer.attribute("", "TotalItem", Integer.valueOf(mTotalItem).toString());
			serializer.attribute("", "Default", Boolean.valueOf(mDefault).toString());
			serializer.attribute("", "IsCategory", mIsCategory.toString());
			
			serializer.endTag("", "DetailData");
			serializer.endDocument();

			return writer.toString();
		} catch (IllegalArgumentException iae) {
			System.out.println("Error while writing xml data" + iae);
		} catch (IOException ioe) {
			System.out.println("Error while writing xml data" + ioe);
		} catch (IllegalStateException ise) {
			System.out.println("Error while writing xml data" + ise);
		}

		return "";
	}
	
	/**
	 * Reads every field from the element written above. CategoryId, Type and TotalItem must be
	 * present: a missing one gives parseInt("") or parseShort(""), and the NumberFormatException
	 * is not caught here, with mTitle already replaced. A missing Default reads as false.
	 */
	public void readDetailXmlString(String strDetail) {
		if (strDetail != null && !strDetail.equals("")) {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    
		    try {
		        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		        
		        InputSource inStream = new InputSource();
		        inStream.setCharacterStream(new StringReader(strDetail));
		        
		        Document dom = docBuilder.parse(inStream);
		        Element docElem = dom.getDocumentElement();
		        mTitle = docElem.getAttribute("Title"); 
		        mCategoryId = Integer.parseInt(docElem.getAttribute("CategoryId"));
		        mType = Short.parseShort(docElem.getAttribute("Type"));
		        mNote = docElem.getAttribute("Note");
		        mTotalItem = Integer.parseInt(docElem.getAttribute("TotalItem"));
		        mDefault = Boolean.parseBoolean(docElem.getAttribute("Default"));
		        // IsCategory is optional, so a string without it keeps the current value, which is
		        // false after construction.
		        if (docElem.hasAttribute("IsCategory")) {
		        	mIsCategory = Boolean.parseBoolean(docElem.getAttribute("IsCategory"));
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
}
