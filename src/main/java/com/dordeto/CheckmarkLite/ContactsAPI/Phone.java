/*
 * Holds one phone number and its type label, both as strings.
 */
package com.dordeto.CheckmarkLite.ContactsAPI;

public class Phone {
	public String number;
	public String type;
	
	public Phone(String n, String t) {
		this.number = n;
		this.type = t;
	}
}
