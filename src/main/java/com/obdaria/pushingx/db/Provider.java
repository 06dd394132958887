/*
 * Holds the constant names that describe the news data as a content provider: the table name, the
 * authority, cursor MIME types, the content URI and the column names. It has no behaviour; every
 * member is static and final.
 */
package com.obdaria.pushingx.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings its _ID and _COUNT column names in alongside the ones declared
 * here.
 */
public class Provider implements BaseColumns{
			
	// For database
	public static final String TABLE_NAME = "news";
	
	// For providers
	public static final String AUTHORITY = "com.meet.provider.news";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.meet";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.meet";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/meeting");


	// string type column names
	public static final String  NEWSID= "newsId";
	public static final String  TITLE = "title";
	public static final String IMGURL = "imgUrl";
	public static final String NEWSURL= "newsUrl";
	public static final String NEWSTIME= "newsTime";
	
	
	
	public static final String SOURCE= "source";
	public static final String DESCRIPTION= "description";
	public static final String SPARE= "spare"; 
	public static final String STANDBY= "standby";
	public static final String RESERVE= "reserve";
	
	public static final String SOURCEURL = "sourceUrl";
	
	  
	public Provider(){
	}
}
