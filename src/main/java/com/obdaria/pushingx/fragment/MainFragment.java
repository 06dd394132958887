/*
 * Hosts a title bar, a back button and a swipeable pager of seven child fragments with a scrolling
 * tab strip, inside a sliding-menu activity. onCreateView inflates the layout and caches its
 * views. onActivityCreated then builds the pages and tabs before wiring the listeners, because
 * setListener needs the adapter that initPage creates. Page changes reported by the adapter keep
 * the tab strip in step and limit menu swipes to the first page. The back button opens or closes
 * the host's sliding menu.
 */
package com.obdaria.pushingx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.FragmentViewPagerAdapter;
import com.obdaria.pushingx.adapter.ScrollingTabsAdapter;
import com.obdaria.pushingx.view.MyViewPager;
import com.obdaria.pushingx.view.ScrollableTabView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainFragment extends Fragment {

	/**
	 * Pages in the order initPage adds them; the list itself is handed to the adapter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TextView txt_title;
	private LinearLayout linear_back;

	private ScrollableTabView mScrollableTabView;
	private MyViewPager viewPager;

	private FragmentViewPagerAdapter adapter;
	private ScrollingTabsAdapter mScrollingTabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main, container, false);
		findViewById(view);
		return view;
	}

	private void findViewById(View view) {
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		linear_back = (LinearLayout) view.findViewById(R.id.linear_back);
		viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
		mScrollableTabView = (ScrollableTabView) view
				.findViewById(R.id.scrollabletabview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// processBiz must run first: it creates adapter, which setListener dereferences, so
		// swapping the two calls would throw a NullPointerException.
		processBiz();
		setListener();
	}

	private void processBiz() {
		txt_title.setText("十二届全国人大三次会议");
		initPage();
		navigation();
	}

	private void initPage() {
		fragments.add(new MeetingFragment());
		fragments.add(new LawFragment());
		fragments.add(new CenterFragment());
		fragments.add(new SoundFragment());
		fragments.add(new PublicFragment());
		fragments.add(new PictrueFragment());
		fragments.add(new KnowledgeFragment());
		// The adapter gets the child fragment manager, so the pages are nested under this
		// fragment, together with the pager and the page list.
		adapter = new FragmentViewPagerAdapter(getChildFragmentManager(),
				viewPager, fragments);
	}

	private void navigation() {
		mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity());
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		// Hands the tab strip the same pager instance that the adapter was given.
		mScrollableTabView.setViewPage(viewPager);
	}

	private void setListener() {
		linear_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assumes the host is a SlidingFragmentActivity, and the cast fails otherwise. A
				// showing menu is toggled shut and a hidden one is shown.
				if (((SlidingFragmentActivity) getActivity())
						.getSlidingMenu().isMenuShowing()) {
					((SlidingFragmentActivity) getActivity())
							.getSlidingMenu().toggle();
				} else {
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.showMenu();
				}
			}
		});

		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				// Only the first page lets a swipe open the sliding menu
				if (i >= 1) {
					((SlidingFragmentActivity) getActivity())
							.getSlidingMenu().setTouchModeAbove(
									SlidingMenu.TOUCHMODE_NONE);
				} else {
					((SlidingFragmentActivity) getActivity())
							.getSlidingMenu().setTouchModeAbove(
									SlidingMenu.TOUCHMODE_MARGIN);
				}
				// Keeps the highlighted tab on the selected page, e.g. selecting page 3 selects
				// tab 3.
				if (mScrollableTabView != null) {
					mScrollableTabView.selectTab(i);
				}
			}

			@Override
			public void onExtraPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onExtraPageScrollStateChanged(int i) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment");
	}
}
