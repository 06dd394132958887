/*
 * Sliding-menu panel whose four entries switch the host MainAty's center content between
 * MainFragment, StoreFragment, SetFragment and AboutFragment. onClick highlights the tapped entry,
 * and index remembers the last entry switched to, so a repeat tap only toggles the menu. Any other
 * tap switches the center through MainAty.switchCenter and then toggles the menu. updateMenu
 * resets the highlight to the main entry by posting to handler. The instance is retained across
 * activity re-creation.
 */
package com.obdaria.pushingx.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.MainAty;
import com.umeng.analytics.MobclickAgent;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private MainAty mActivity;
	/**
	 * The entries of this instance's view, refreshed each time a view is created.
	 */
	private LinearLayout linear_main, linear_store, linear_set,
			linear_about;
	/**
	 * Entry last switched to, 1 to 4 in menu order. It starts at 0, so the first tap on any entry
	 * switches, even on main.
	 */
	private int index;

	public MenuFragment() {

	}

	/**
	 * The activity passed in here is replaced in onCreate by getActivity().
	 */
	public MenuFragment(MainAty mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// The cast requires a MainAty host; any other activity throws ClassCastException here.
		mActivity = (MainAty) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.frag_menu, container,
				false);
		findViewById(contextView);
		setListener();
		return contextView;
	}

	public void processBiz() {
		// The views exist only after onCreateView, so a call before then does nothing. Only the
		// backgrounds change; index keeps its value.
		if (linear_main != null) {
			linear_main.setBackgroundResource(R.drawable.menu_unselect);
			linear_store.setBackgroundResource(R.color.transparent);
			linear_set.setBackgroundResource(R.color.transparent);
			linear_about.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructed
	 * this fragment. updateMenu posts here, so processBiz touches the views on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				processBiz();
				break;
			default:
				break;
			}
		};
	};

	public void updateMenu() {
		handler.sendEmptyMessage(1);
	}

	private void findViewById(View contextView) {
		linear_main = (LinearLayout) contextView.findViewById(R.id.linear_main);
		linear_store = (LinearLayout) contextView
				.findViewById(R.id.linear_store);
		linear_set = (LinearLayout) contextView.findViewById(R.id.linear_set);
		linear_about = (LinearLayout) contextView
				.findViewById(R.id.linear_about);
	}

	private void setListener() {
		linear_main.setOnClickListener(this);
		linear_store.setOnClickListener(this);
		linear_set.setOnClickListener(this);
		linear_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_main:
			linear_main.setBackgroundResource(R.drawable.menu_unselect);
			linear_store.setBackgroundResource(R.color.transparent);
			linear_set.setBackgroundResource(R.color.transparent);
			linear_about.setBackgroundResource(R.color.transparent);
			// A repeat tap on the current entry toggles the menu and returns early, skipping the
			// toggle at the end of the method.
			if (index == 1) {
				mActivity.getSlidingMenu().toggle();
				return;
			}
			index = 1;
			switchFragment(MainFragment.class);
			break;
		case R.id.linear_store:
			linear_main.setBackgroundResource(R.color.transparent);
			linear_store.setBackgroundResource(R.drawable.menu_unselect);
			linear_set.setBackgroundResource(R.color.transparent);
			linear_about.setBackgroundResource(R.color.transparent);
			if (index == 2) {
				mActivity.getSlidingMenu().toggle();
				return;
			}
			index = 2;
			switchFragment(StoreFragment.class);
			break;
		case R.id.linear_set:
			linear_main.setBackgroundResource(R.color.transparent);
			linear_store.setBackgroundResource(R.color.transparent);
			linear_about.setBackgroundResource(R.color.transparent);
			linear_set.setBackgroundResource(R.drawable.menu_unselect);
			if (index == 3) {
				mActivity.getSlidingMenu().toggle();
				return;
			}
			index = 3;
			switchFragment(SetFragment.class);
			break;
		case R.id.linear_about:
			linear_main.setBackgroundResource(R.color.transparent);
			linear_store.setBackgroundResource(R.color.transparent);
			linear_set.setBackgroundResource(R.color.transparent);
			linear_about.setBackgroundResource(R.drawable.menu_unselect);
			if (index == 4) {
				mActivity.getSlidingMenu().toggle();
				return;
			}
			index = 4;
			switchFragment(AboutFragment.class);
			break;
		}
		// Reached only after a switch, so every switch also toggles the menu.
		mActivity.getSlidingMenu().toggle();
	}

	private void switchFragment(Class<? extends Fragment> clazz) {
		// Unlike onClick, which uses mActivity, this checks the attached activity and skips the
		// switch when the fragment is detached or the host is not a MainAty.
		if (getActivity() != null) {
			if (getActivity() instanceof MainAty) {
				((MainAty) getActivity()).switchCenter(clazz);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MenuFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MenuFragment");
	}
}
