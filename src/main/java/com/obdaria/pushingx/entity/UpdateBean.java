/*
 * Serializable holder for version update information: a forceUpdate flag, source, version code,
 * name, description and download URL, all kept as strings.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

public class UpdateBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String forceUpdate;
	public String source;
	public String verCode;
	public String verName;
	public String verDesc;
	public String verUrl;
	
	@Override
	public String toString() {
		return "UpdateBean [forceUpdate=" + forceUpdate + ", source=" + source
				+ ", verCode=" + verCode + ", verName=" + verName
				+ ", verDesc=" + verDesc + ", verUrl=" + verUrl + "]";
	}
	
}
