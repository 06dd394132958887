/*
 * Keeps a horizontal strip of tab views in step with a ViewPager. setAdapter and setViewPage can
 * be called in either order; whichever comes second builds the tabs, one per pager page, inside a
 * single horizontal LinearLayout. A tap on a tab moves the pager to that page and then calls
 * selectTab. selectTab marks only the tab at the given position as selected and, after the next
 * layout pass, scrolls the strip so that tab sits in the middle.
 */
package com.obdaria.pushingx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obdaria.pushingx.interfaces.TabAdapter;

/**
 * A horizontally scrolling row of tabs, one per page of the pager. The tab views come from the
 * TabAdapter; a tap on a tab shows its page. Page changes made by swiping reach selectTab through
 * the caller.
 */
public class ScrollableTabView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private TabAdapter mAdapter;
	private ViewPager mPager;

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabAdapter adapter) {
		mAdapter = adapter;
		if (mPager != null) {
			initTabs();
		}
	}

	public void setViewPage(ViewPager pager) {
		mPager = pager;
		if (mAdapter != null) {
			initTabs();
		}
	}

	private void initTabs() {
		mContainer.removeAllViews();
		// The tab count comes from the pager's adapter, not from the TabAdapter, so
		// mAdapter.getView must answer every index below that count. removeAllViews first makes a
		// second call rebuild the strip instead of appending to it.
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
					selectTab(index);
				}
			});
			mContainer.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The pager's current page is selected on build, so a pager already moved past page 0
		// shows the right tab.
		selectTab(mPager.getCurrentItem());
	}

	/**
	 * 选中第position个标签，并把它滚到中间
	 */
	public void selectTab(int position) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setSelected(i == position);
		}
		// A position outside the strip gives null here, so the selection is cleared and no scroll
		// happens.
		final View tab = mContainer.getChildAt(position);
		if (tab != null) {
			// 标签还没布局时宽度为0，等布局后再滚动
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For a 300px wide strip and a 100px tab whose left edge is
					// at 500, this scrolls to 500 - (300 - 100) / 2 = 400. Targets past either end
					// are clamped by HorizontalScrollView.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth())
							/ 2, 0);
				}
			});
		}
	}
}
