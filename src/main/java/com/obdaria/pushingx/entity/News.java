/*
 * Serializable result of a news list request: carousel items, list items and addresses, plus
 * paging fields held as strings.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class News implements Serializable{
private static final long serialVersionUID = 1L;
	/**
	 * 轮播图列表数据
	 */
	public ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	public String haveMore;

	/**
	 * 新闻列表数据
	 */
	public String categoryflag;
	/**
	 * CenterFragment compares currentpage and pagecount as text and treats equal values as the
	 * last page.
	 */
	public String pagecount;
	public String currentpage;
	public ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	public ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();

	@Override
	public String toString() {
		return "News [headNewsList=" + headNewsList + ", haveMore=" + haveMore
				+ ", categoryflag=" + categoryflag + ", newsList=" + newsList
				+ ", addressList=" + addressList + "]";
	}

	

}
