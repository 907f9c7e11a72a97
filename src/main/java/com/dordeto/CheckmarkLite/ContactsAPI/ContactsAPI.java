/*
 * Hides contact lookups behind an abstract class. Callers get the one cached implementation from
 * instance(), then query a ContentResolver by a contact id string for lists of phone numbers,
 * email addresses and addresses.
 */
package com.dordeto.CheckmarkLite.ContactsAPI;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Contact access used by the item and checklist editors. instance() gives the implementation
 * that reads android.provider.Contacts.
 */
public abstract class ContactsAPI {
	private static ContactsAPI api;

	/**
	 * Later calls return the instance made on the first call.
	 */
	public static ContactsAPI instance() {
		if (api == null) {
			api = new ContactsAPISdk3();
		}
		return api;
	}

	public abstract String getContanctId(Cursor cursor);

	public abstract Intent getContactIntent();

	public abstract ArrayList<Phone> getPhoneNumbers(ContentResolver resolver, String contactId);

	public abstract ArrayList<Email> getEmailAddresses(ContentResolver resolver, String contactId);

	public abstract ArrayList<Address> getContactAddresses(ContentResolver resolver, String contactId);
}
