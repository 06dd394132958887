/*
 * Serializable set of request parameters, all strings: a command plus either a newsId or category
 * paging values; CenterFragment serializes it with JsonTools into the request map.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

/**
 * 封装实体
 * 
 */

public class RequestBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String category;
	public String page;
	public String count;
	public String cmd;
	public String newsId;

	public RequestBean(String cmd) {
		super();
		this.cmd = cmd;
	}

	public RequestBean(String cmd, String newsId) {
		super();
		this.cmd = cmd;
		this.newsId = newsId;
	}

	/**
	 * Paging form used for list loads; newsId stays null here.
	 */
	public RequestBean(String category, String page, String count, String cmd) {
		super();
		this.category = category;
		this.page = page;
		this.count = count;
		this.cmd = cmd;
	}

	@Override
	public String toString() {
		return "RequestBean [category=" + category + ", page=" + page
				+ ", count=" + count + ", cmd=" + cmd + "]";
	}

}
