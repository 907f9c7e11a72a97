/*
 * Holds one email address and its type label, both as strings.
 */
package com.dordeto.CheckmarkLite.ContactsAPI;

public class Email {
	public String address;
	public String type;
	
	public Email(String a, String t) {
		this.address = a;
		this.type = t;
	}
}
