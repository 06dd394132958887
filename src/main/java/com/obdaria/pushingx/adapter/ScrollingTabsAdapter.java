/*
 * Builds the tab views for the news sections, with one title per entry of R.array.tab_news_titles,
 * read once at construction.
 */
package com.obdaria.pushingx.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.interfaces.TabAdapter;

/**
 * 新闻栏目的标签, 标题取自 R.array.tab_news_titles.
 */
public class ScrollingTabsAdapter implements TabAdapter {

	private Activity activity;
	private String[] titles;

	public ScrollingTabsAdapter(Activity activity) {
		this.activity = activity;
		this.titles = activity.getResources().getStringArray(R.array.tab_news_titles);
	}

	@Override
	public View getView(int index) {
		// A new TextView is inflated on each call, so index must be within the titles array or
		// indexing throws.
		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.tabs, null);
		tab.setText(titles[index]);
		return tab;
	}
}
