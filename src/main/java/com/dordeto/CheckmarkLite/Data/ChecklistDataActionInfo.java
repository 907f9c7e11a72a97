/*
 * Holds the list of actions attached to a checklist entry and is the only code shown that runs
 * them. The list is stored as an XML string with an ActionItems root and one ActionItem element
 * per entry, and each ChecklistDataActionItem writes and reads its own attributes.
 * getContactActionItems can fill the list from a contact's phone numbers, emails and addresses.
 * OnButtonClicked runs the action directly when there is just one; otherwise it shows
 * ActionOptionsDlg, whose listener runs the action the user picks.
 */
package com.dordeto.CheckmarkLite.Data;

import android.app.Activity;
import android.content.ContentResolver;
import android.util.Xml;

import com.dordeto.CheckmarkLite.ContactsAPI.Address;
import com.dordeto.CheckmarkLite.ContactsAPI.ContactsAPI;
import com.dordeto.CheckmarkLite.ContactsAPI.Email;
import com.dordeto.CheckmarkLite.ContactsAPI.Phone;
import com.dordeto.CheckmarkLite.Utility.ActionOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ChecklistDataActionInfo
{
	/**
	 * Order matters: it is the order written to XML and the order of the array handed to the
	 * chooser dialog.
	 */
	public List<ChecklistDataActionItem> mActionItemList;

	public ChecklistDataActionInfo()
	{
		mActionItemList = new ArrayList<ChecklistDataActionItem>();
	}

	/**
	 * Deep copy: each source item gets a new ChecklistDataActionItem, so later edits to one list's
	 * items leave the other list alone. Passing this same instance empties the list, because clear
	 * runs before the loop reads it.
	 */
	public void copy(ChecklistDataActionInfo data)
	{
		mActionItemList.clear();
		for (ChecklistDataActionItem item : data.mActionItemList)
		{
			ChecklistDataActionItem itemNew = new ChecklistDataActionItem();
			itemNew.copy(item);
			mActionItemList.add(itemNew);
		}
	}

	/**
	 * An empty list still yields the root element, so an empty string returned here means a
	 * serializer error, not an empty list.
	 */
	public String writeToXmlString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ActionItems");

			for (ChecklistDataActionItem data : mActionItemList)
			{
				serializer.startTag("", "ActionItem");
				// The item adds only its Type and Data attributes, so the start and end tags
				// around it belong to this loop.
				data.writeToXmlString(serializer);
				serializer.endTag("", "ActionItem");
			}

			serializer.endTag("", "ActionItems");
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
	 * Any earlier contents are dropped. On a parse error the list stays empty, since parsing ends
	 * before any item is added. Unchecked exceptions from an item's readFromXmlString are not
	 * caught here and propagate.
	 */
	public void readFromXmlString(String strXmlData)
	{
		mActionItemList.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(strXmlData));
			Document dom = docBuilder.parse(inStream);
			Element docElem = dom.getDocumentElement();
			// getElementsByTagName matches ActionItem elements at any depth below the root, in
			// document order.
			NodeList lstNode = docElem.getElementsByTagName("ActionItem");
			int numOfItems = lstNode.getLength();
			for (int i = 0 ; i < numOfItems ; i++)
			{
				NamedNodeMap attribs = lstNode.item(i).getAttributes();
				ChecklistDataActionItem data = new ChecklistDataActionItem();
				data.readFromXmlString(attribs);
				mActionItemList.add(data);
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
	 * With no items nothing happens, and with one the action runs without a dialog, so the chooser
	 * only appears when there is a real choice.
	 */
	public void OnButtonClicked(Activity act)
	{
		if (mActionItemList.size() == 0)
		{
			return;
		}
		if (mActionItemList.size() == 1)
		{
			mActionItemList.get(0).performAction(act);
		}
		else
		{
			ChecklistDataActionItem[] itemArray = new ChecklistDataActionItem[mActionItemList.size()];
			mActionItemList.toArray(itemArray);
			ActionOptionsDlg dialog = new ActionOptionsDlg(act, itemArray, new OnActionOptionSelectedListener(act));
			dialog.show();
		}
	}

	/**
	 * Appends without clearing, so calling it twice duplicates entries. Each phone number yields
	 * two items, a call and then a message. For example, two numbers and one email give five items
	 * in this order: call, call, message, message, email.
	 */
	public void getContactActionItems(ContentResolver cr, String id)
	{
		ArrayList<Phone> phones = ContactsAPI.instance().getPhoneNumbers(cr, id);
		for (Phone phone : phones)
		{
			ChecklistDataActionItem item = new ChecklistDataActionItem();
			item.mType = ChecklistDataActionItem.ACTION_PHONE;
			item.mData = phone.number;
			mActionItemList.add(item);
		}
		for (Phone phone : phones)
		{
			ChecklistDataActionItem item = new ChecklistDataActionItem();
			item.mType = ChecklistDataActionItem.ACTION_MSG;
			item.mData = phone.number;
			mActionItemList.add(item);
		}
		ArrayList<Email> emails = ContactsAPI.instance().getEmailAddresses(cr, id);
		for (Email email : emails)
		{
			ChecklistDataActionItem item = new ChecklistDataActionItem();
			item.mType = ChecklistDataActionItem.ACTION_EMAIL;
			item.mData = email.address;
			mActionItemList.add(item);
		}
		ArrayList<Address> addresses = ContactsAPI.instance().getContactAddresses(cr, id);
		for (Address addr : addresses)
		{
			ChecklistDataActionItem item = new ChecklistDataActionItem();
			item.mType = ChecklistDataActionItem.ACTION_MAP;
			item.mData = addr.toString();
			mActionItemList.add(item);
		}
	}

	/**
	 * Runs the chosen action against the activity given to OnButtonClicked. The cast requires the
	 * dialog to hand back one of the ChecklistDataActionItem objects from the array it received.
	 */
	private class OnActionOptionSelectedListener implements OptionsDlg.OptionSelectedListener
	{
		private Activity mAct;

		public OnActionOptionSelectedListener(Activity act)
		{
			mAct = act;
		}

		@Override
		public void onOptionSelected(Object obj)
		{
			ChecklistDataActionItem option = (ChecklistDataActionItem) obj;
			option.performAction(mAct);
		}
	}
}
