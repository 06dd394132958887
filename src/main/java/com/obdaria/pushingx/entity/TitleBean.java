/*
 * Serializable pair of a title string and an Integer source value, with an empty constructor for
 * filling the fields later.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

public class TitleBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String title;
	public Integer source;
	
	public TitleBean() {
		super();
	}
	public TitleBean(String title, Integer source) {
		super();
		this.title = title;
		this.source = source;
	}
	@Override
	public String toString() {
		return "TitleBean [title=" + title + ", source=" + source + "]";
	}
	
	
}
