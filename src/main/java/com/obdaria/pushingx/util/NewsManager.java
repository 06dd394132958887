/*
 * Keeps public static collections: a list of views, and maps keyed by integer to list views,
 * adapters and linked lists of news entities. Any code can change them, so callers must agree on
 * the keys.
 */
package com.obdaria.pushingx.util;

import android.view.View;
import android.widget.BaseAdapter;

import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NewsManager {
	public static ArrayList<View> viewList = new ArrayList<View>();
	public static HashMap<Integer,View> mapListview = new HashMap<Integer,View>();
	public static HashMap<Integer,BaseAdapter> mapAdapter = new HashMap<Integer,BaseAdapter>();
	public static HashMap<Integer,LinkedList<NewsEntity>> mapDataList = new HashMap<Integer,LinkedList<NewsEntity>>();
	
}
