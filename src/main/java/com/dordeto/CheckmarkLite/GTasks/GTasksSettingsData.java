/*
 * Holds the Google account name and two session tokens as strings, and saves them as XML
 * attributes through an XmlSerializer and reads them back from a DOM element.
 */
package com.dordeto.CheckmarkLite.GTasks;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class GTasksSettingsData {
	public String mAccountName;
	public String mAuthToken;
	public String mGSessionId;
	
	/**
	 * Fields start empty, so a fresh object writes empty attributes instead of failing on
	 * toString.
	 */
	public GTasksSettingsData() {
		mAccountName = "";
		mAuthToken = "";
		mGSessionId = "";
	} 

    /**
     * Only attributes are emitted, so the caller must already have an open start tag on the
     * serializer.
     */
    public void writeXmlString(XmlSerializer serializer) throws IllegalArgumentException,IllegalStateException,IOException {
       	serializer.attribute("", "AccountName", mAccountName.toString());
       	serializer.attribute("", "AuthToken", mAuthToken.toString());   
       	serializer.attribute("", "GSessionId", mGSessionId.toString());   
	}
    
    public void readXmlString(Element docElem) {
    	String tag = "";
    	tag = docElem.getAttribute("AccountName");
    	// getAttribute returns an empty string for a missing attribute, so a missing or empty
    	// value keeps the current field rather than clearing it.
    	if (!tag.equals(""))
    		mAccountName = tag;
    	tag = docElem.getAttribute("AuthToken");
    	if (!tag.equals(""))
    		mAuthToken = tag;  
    	tag = docElem.getAttribute("GSessionId");
    	if (!tag.equals(""))
    		mGSessionId = tag;  
    }   	
	

	
	
}
