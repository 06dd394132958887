/*
 * Shared base for the news fragments: category flag and paging constants, a dedupe helper for news
 * lists, and the three setup steps each subclass must supply.
 */
package com.obdaria.pushingx.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Category codes are sent as strings inside each request; CenterFragment uses CENTER_FLAG.
	 */
	public final String MEET_FLAG = "1";		//云会议标识
	public final String LAW_FLAG = "2";			//案例法规标识
	public final String SOUND_FLAG = "3";		//声音市广场
	public final String CENTER_FLAG = "4";		//大会新闻中心
	public final String PUBLIC_FLAG = "5";		//大众证券角落
	public final String PICTURE_FLAG = "6";		//证券风采展馆
	public final String KNOWLEDGE_FLAG = "7";	//创新与服务-知识产权
	public final String INIT_PAGE = "0";		//起始页
	public final String COUNT = "20";			//每页的数目
	public final String isMore = "1";			// 判断是否还有更多数据
	
	/**
	 * Keeps the first occurrence of each newsId in order, rewrites the passed list in place and
	 * returns that same object; ids [3, 1, 3, 2] become [3, 1, 2].
	 */
	public ArrayList<NewsEntity> removeOrder(ArrayList<NewsEntity> list) {
		HashSet<NewsEntity> h = new HashSet<NewsEntity>();
		ArrayList<NewsEntity> newList = new ArrayList<NewsEntity>();
		Iterator<NewsEntity> iter = list.iterator();
		while (iter.hasNext()) {
			NewsEntity element = iter.next();
			if (h.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	
	/**
	 * 获取界面元素
	 * @param view
	 */
	public abstract void findViewById(View view);
	
	/**
	 * 业务逻辑处理
	 */
	public abstract void processBiz();	
	
	/**
	 * 事件监听
	 */
	public abstract void setListener();
}
