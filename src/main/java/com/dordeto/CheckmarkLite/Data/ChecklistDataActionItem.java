/*
 * Models one action as a type code plus a data string: a phone number, email address, postal
 * address or web address. It picks the icon for that type, stores the two fields as Type and Data
 * XML attributes, and builds the matching Android Intent. performAction gets that intent from
 * getActionIntent and starts it.
 */
package com.dordeto.CheckmarkLite.Data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dordeto.CheckmarkLite.R;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.xmlpull.v1.XmlSerializer;

public class ChecklistDataActionItem
{
	/**
	 * Type codes are written to XML as decimal text. ACTION_LAST is 5, one past the highest real
	 * type, and none of the switches handles it.
	 */
	public static final short ACTION_PHONE = 0;
	public static final short ACTION_MSG = 1;
	public static final short ACTION_EMAIL = 2;
	public static final short ACTION_MAP = 3;
	public static final short ACTION_BROWSE = 4;
	public static final short ACTION_LAST = 5;

	/**
	 * Indexed by type code, so entries 0 and 1 both ask for a phone number, because calls and
	 * messages both target a number.
	 */
	public final static String[] ACTION_HINTS = {"Enter phone number", "Enter phone number", "Enter email address",
		"Enter postal address", "Enter web address" };

	public Short mType; // 0-Phone, 1-Msg, 2-Email, 3-Map, 4-Browse
	public String mData;

	public ChecklistDataActionItem()
	{
		mType = ACTION_PHONE;
		mData = "";
	}

	public void copy(ChecklistDataActionItem data)
	{
		mType = data.mType;
		mData = data.mData;
	}

	/**
	 * bMoreActions selects the "_more" variant of each icon. Any unknown type code falls back to
	 * the phone icons.
	 */
	public int getImageSource(boolean bMoreActions)
	{
		int imgId = 0;
		switch (mType)
		{
			case ACTION_PHONE:
				imgId = bMoreActions ? R.drawable.img_action_phone_more : R.drawable.img_action_phone;
				break;
			case ACTION_EMAIL:
				imgId = bMoreActions ? R.drawable.img_action_email_more : R.drawable.img_action_email;
				break;
			case ACTION_MSG:
				imgId = bMoreActions ? R.drawable.img_action_msg_more : R.drawable.img_action_msg;
				break;
			case ACTION_MAP:
				imgId = bMoreActions ? R.drawable.img_action_map_more : R.drawable.img_action_map;
				break;
			case ACTION_BROWSE:
				imgId = bMoreActions ? R.drawable.img_action_browse_more : R.drawable.img_action_browse;
				break;
			default:
				imgId = bMoreActions ? R.drawable.img_action_phone_more : R.drawable.img_action_phone;
				break;
		}
		return imgId;
	}

	/**
	 * Adds attributes to the element the caller has already opened. For example, an email item
	 * writes Type="2".
	 */
	public void writeToXmlString(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		serializer.attribute("", "Type", mType.toString());
		serializer.attribute("", "Data", mData);
	}

	/**
	 * A missing Type or Data attribute makes getNamedItem return null, which throws
	 * NullPointerException. A non-numeric Type throws NumberFormatException. Both are unchecked
	 * and reach the caller.
	 */
	public void readFromXmlString(NamedNodeMap attribs) throws IllegalArgumentException, IllegalStateException, IOException
    {
		mType = Short.parseShort(attribs.getNamedItem("Type").getNodeValue());
		mData = attribs.getNamedItem("Data").getNodeValue();
    }

	/**
	 * Nothing starts when getActionIntent returns null, which happens for any type outside 0–4.
	 * Email goes through a system chooser so the user can pick the mail app.
	 */
	public void performAction(Activity act)
	{
		Intent intent = getActionIntent();
		if (intent != null)
		{
			switch (mType)
			{
				case ACTION_PHONE:
					act.startActivity(intent);
					break;
				case ACTION_EMAIL:
					act.startActivity(Intent.createChooser(intent, "Choose Email Client"));
					break;
				case ACTION_MSG:
					act.startActivity(intent);
					break;
				case ACTION_MAP:
					act.startActivity(intent);
					break;
				case ACTION_BROWSE:
					act.startActivity(intent);
					break;
			}
		}
	}

	public Intent getActionIntent()
	{
		Intent intent = null;
		switch (mType)
		{
		case ACTION_PHONE:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData));
			break;
		case ACTION_EMAIL:
			intent = new Intent(android.content.Intent.ACTION_SEND);
	       	String [] tos = {mData};
        	intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        	// The message/rfc822 MIME type is what lets email apps match this send intent.
        	intent.setType("message/rfc822");
			break;
		case ACTION_MSG:
			intent = new Intent(Intent.ACTION_VIEW);
			// The recipient number travels in the "address" extra, and the MIME type selects the
			// messaging app.
			intent.putExtra("address", mData);
			intent.setType("vnd.android-dir/mms-sms");
			break;
		case ACTION_MAP:
			// Asks a map app to search for the address. Uri.encode escapes spaces and commas, so
			// "1 Main St" becomes "1%20Main%20St".
			intent=new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("geo:0,0?q=" + Uri.encode(mData)));
			break;
		case ACTION_BROWSE:
			String strUrl = (mData.length() > 7 && (mData.substring(0, 7).equals("http://")) ||
				(mData.length() > 8 && mData.substring(0, 8).equals("https://")))
				? mData : "http://" + mData;
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(strUrl));
			break;
		}
		return intent;
	}
}
