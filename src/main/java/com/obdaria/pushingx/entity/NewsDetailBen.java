/*
 * Serializable holder for one article's detail: title, source, links, time, the body as a
 * contentjson string and its list of ImgEntity images.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailBen implements Serializable{
private static final long serialVersionUID = 1L;
	
	public String title;
	public String source;
	public String sourceUrl;
	public String newsUrl;
	public String newsTime;
	public String contentjson;
	/**
	 * Starts as an empty list, so callers can add images without creating one first.
	 */
	public ArrayList<ImgEntity> imgList=new ArrayList<ImgEntity>();
	@Override
	public String toString() {
		return "NewsDetailBen [contentjson=" + contentjson + ", imgList="
				+ imgList + ", title=" + title + ", source=" + source
				+ ", sourceUrl=" + sourceUrl + ", newsUrl=" + newsUrl
				+ ", newsTime=" + newsTime + "]";
	}
	
	
	
}
