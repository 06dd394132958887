/*
 * Serializable holder for one news item as shown in lists and the carousel, with its identity
 * defined by newsId alone.
 */
package com.obdaria.pushingx.entity;

import java.io.Serializable;

/**
 * 新闻对象
 */
public class NewsEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String imgUrl;
	public String title;
	public String newsId;
	public String newsUrl;
	public String newsTime;
	public String source;
	public String pixel;
	public String description;
	public String spare;
	public String standby;
	public String reserve;
	public String map;
	public String sourceUrl;
	

	@Override
	public String toString() {
		return "NewsBean [imgUrl=" + imgUrl + ", title=" + title + ", newsId="
				+ newsId + ", newsUrl=" + newsUrl + ", newsTime=" + newsTime
				+ ", source=" + source + ", pixel=" + pixel + ", description="
				+ description + ", spare=" + spare + ", map=" + map
				+ ", sourceUrl=" + sourceUrl + "]";
	}
	
	
	/**
	 * Two entities are equal when their newsId strings match, whatever their other fields hold;
	 * hashCode uses the same id, so HashSet and containsAll in the fragments treat items sharing
	 * an id as duplicates.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewsEntity)) {
			return false;
		}
		NewsEntity other = (NewsEntity) o;
		return newsId.equals(other.newsId);
	}

	@Override
	public int hashCode() {
		return newsId.hashCode();
	}


}
