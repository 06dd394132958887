/*
 * Pages a ViewPager with the views of a fixed list of fragments. instantiateItem adds each
 * fragment to the FragmentManager only once, without a container, and then attaches its view to
 * the pager by hand. destroyItem detaches only the view, so the fragment and its state stay alive
 * while off-screen. On page selection it calls onPause on the page being left and onResume on the
 * new one. It also forwards all three pager callbacks to an optional extra listener.
 */
package com.obdaria.pushingx.adapter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以 Fragment 的 View 作为 ViewPager 的页面. 每个 Fragment 只加入 FragmentManager 一次, 页面销毁时
 * 只移除 View. 切换页面时调用旧页面的 onPause() 和新页面的 onResume(), 让页面在第一次显示时加载.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	/**
	 * Starts at 0 because the pager shows its first page without firing onPageSelected, so the
	 * first switch pauses page 0.
	 */
	private int currentPageIndex = 0;

	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		// The constructor installs itself as both adapter and page-change listener. A listener set
		// directly on the pager later would replace it and stop the pause/resume calls, so other
		// code should use setOnExtraPageChangeListener.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The key returned by instantiateItem is the fragment's view itself, so identity
		// comparison is enough.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the fragment stays added and is not recreated when the page
		// comes back.
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// Adding is guarded by isAdded, so each fragment enters the manager once even though the
		// pager may instantiate the same position many times. The tag is the fragment class's
		// simple name.
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			// 立即执行, 以便下面拿到 fragment 的 View
			fragmentManager.executePendingTransactions();
		}
		// After destroyItem the view has no parent and is attached again. If it is still attached,
		// it is not added a second time, which would throw.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(i, v, i2);
		}
	}

	@Override
	public void onPageSelected(int i) {
		// Going from page 0 to page 2 calls fragments[0].onPause(), then fragments[2].onResume()
		// if that fragment is added, and sets currentPageIndex to 2.
		fragments.get(currentPageIndex).onPause();
		// A fragment the pager has not instantiated yet is not added, so it is not resumed here;
		// it loads when instantiateItem adds it.
		if (fragments.get(i).isAdded()) {
			fragments.get(i).onResume();
		}
		currentPageIndex = i;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(i);
		}
	}

	/**
	 * 页面切换的额外监听, 由本适配器转发 ViewPager 的三个回调.
	 */
	public interface OnExtraPageChangeListener {
		void onExtraPageScrolled(int i, float v, int i2);

		void onExtraPageSelected(int i);

		void onExtraPageScrollStateChanged(int i);
	}
}
