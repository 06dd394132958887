/*
 * Serializable holder for one address entry with position, name, phone and two location values,
 * all kept as strings; News carries a list of these, and the carousel passes that list to
 * AddressAty.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

public class AddressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String addressPos;
	public String addressName;
	public String addressPhone;
	public String addressLocx;
	public String addressLocy;

	@Override
	public String toString() {
		return "AddressBean [addressPos=" + addressPos + ", addressName="
				+ addressName + ", addressPhone=" + addressPhone
				+ ", addressLocx=" + addressLocx + ", addressLocy="
				+ addressLocy + "]";
	}
	
	
}
