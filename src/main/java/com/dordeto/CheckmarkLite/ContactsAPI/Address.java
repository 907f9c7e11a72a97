/*
 * Holds one postal address, either as a single preformatted string or as separate parts, with a
 * type label, and turns it into one display line in toString.
 */
package com.dordeto.CheckmarkLite.ContactsAPI;

public class Address {
	public String asString = "";
	public String mPOBox = null;
	public String mStreet = null;
	public String mCity = null;
	public String mState = null;
	public String mPostal = null;
	public String mCountry = null;
	public String mType;
	
	public Address(String asString, String tp) {
		this.asString = asString;
		mType = tp;
	}
	
	public Address(String pobox, String street, String city, 
			String state, String postal, String country,
			String tp) {
		mPOBox = pobox;
		mStreet = street;
		mCity = city;
		mState = state;
		mPostal = postal;
		mCountry = country;
		mType = tp;
	}
	
	@Override
	public String toString() {
		String addr = "";
		
		// A non-empty asString wins; otherwise each non-null part is appended with a trailing
		// space, the city with a comma instead. Street "S", city "C" and state "T" give "S C, T ".
		if (asString.length() > 0) {
			addr = asString;
		} else {
			if (mPOBox != null) {
				addr += mPOBox + " ";
			}
			if (mStreet != null) {
				addr += mStreet + " ";
			}
			if (mCity != null) {
				addr += mCity + ", ";
			}
			if (mState != null) {
				addr += mState + " ";
			}
			if (mPostal != null) {
				addr += mPostal + " ";
			}
			if (mCountry != null) {
				addr += mCountry;
			}
		}
		return addr;
	}
}
