/*
 * Reads a contact's phone numbers, email addresses and postal addresses through the older
 * android.provider.Contacts tables. A caller launches the pick intent from getContactIntent over
 * the People list, reads the picked row's id with getContanctId, then passes that id with a
 * ContentResolver to the three lookup methods. Each lookup binds the id as a selection argument,
 * copies every matching row into a small holder object and closes its cursor before returning the
 * list.
 */
package com.dordeto.CheckmarkLite.ContactsAPI;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

public class ContactsAPISdk3 extends ContactsAPI {

	/**
	 * Reads the _ID column of the cursor's current row, so the cursor must already be positioned
	 * on the picked contact.
	 */
	public String getContanctId(Cursor cursor) {
		String contactId = cursor.getString(cursor.getColumnIndex(Contacts.People._ID));

		return contactId;
	}
	
	public Intent getContactIntent() {
		Intent intentPick = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
		
		return intentPick; 
	}
	
	public ArrayList<Phone> getPhoneNumbers(ContentResolver resolver, String contactId) {
		ArrayList<Phone> phones= new ArrayList<Phone>();
		Cursor pCur = resolver.query(
				Contacts.Phones.CONTENT_URI, 
				null,
				Contacts.Phones.PERSON_ID +" = ?", 
				new String[]{contactId}, 
				null);
		while (pCur.moveToNext()) {
			Phone phone = new Phone(
					pCur.getString(pCur.getColumnIndex(Contacts.Phones.NUMBER)), 
					pCur.getString(pCur.getColumnIndex(Contacts.Phones.TYPE)));
			phones.add(phone);
		}
		pCur.close();
		
		return phones;
	}
	
	public ArrayList<Email> getEmailAddresses(ContentResolver resolver, String contactId) {
		ArrayList<Email> emails = new ArrayList<Email>();
		Cursor emailCur = resolver.query(
				Contacts.ContactMethods.CONTENT_EMAIL_URI, 
				null,
				Contacts.ContactMethods.PERSON_ID + " = ?", 
				new String[]{contactId}, 
				null);
		while (emailCur.moveToNext()) {
			// No type column is read for email rows, so each Email gets an empty type.
			Email e = new Email(
					emailCur.getString(emailCur.getColumnIndex(Contacts.ContactMethods.DATA)), 
					"");
			emails.add(e);
		}
		emailCur.close();

		return emails;
	}
	
	public ArrayList<Address> getContactAddresses(ContentResolver resolver, String contactId) {
		ArrayList<Address> addrList = new ArrayList<Address>();
		
		// ContactMethods mixes several kinds of data, so the KIND filter keeps postal rows only;
		// KIND_POSTAL is passed as text because selection arguments are strings.
		String where = Contacts.ContactMethods.PERSON_ID + " = ? AND " +
	      	Contacts.ContactMethods.KIND + " = ?";
	    String[] whereParameters = new String[]{contactId,
	      	Integer.toString(Contacts.KIND_POSTAL)};
	    Cursor addrCur = resolver.query(
	      	Contacts.ContactMethods.CONTENT_URI, 
	      	null, 
	      	where, 
	      	whereParameters, 
	      	null);
	    while (addrCur.moveToNext()) {
	    	String addr = addrCur.getString(addrCur.getColumnIndex(Contacts.ContactMethods.DATA));
	    	String type = addrCur.getString(addrCur.getColumnIndex(Contacts.ContactMethods.TYPE));
	        // The whole address comes from one DATA string, so Address.toString returns it
	        // unchanged.
	        addrList.add(new Address(addr, type));
	    }
	    addrCur.close();
	    
	    return addrList;
	}

}
