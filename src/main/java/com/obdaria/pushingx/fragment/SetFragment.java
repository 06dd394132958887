/*
 * Settings screen with a title, a back button that opens or closes the host's sliding menu, and an
 * entry that clears the app's internal cache; it also reports page start and end to analytics.
 */
package com.obdaria.pushingx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.MainAty;
import com.obdaria.pushingx.util.DataCleanManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置Fragment
 *
 */
public class SetFragment extends Fragment implements View.OnClickListener{
	private LinearLayout linear_back;
	private TextView txt_title;
	private TextView txt_cache;
	private TextView txt_update;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.set, container, false);
		findViewById(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both calls use views found in onCreateView, which runs before this callback.
		processBiz();
		setListener();
	}
	
	private void findViewById(View view){
		linear_back=(LinearLayout) view.findViewById(R.id.linear_back);
		txt_title=(TextView) view.findViewById(R.id.txt_title);
		txt_cache= (TextView) view.findViewById(R.id.txt_cache);
		txt_update= (TextView) view.findViewById(R.id.txt_update);
	}
	
	private void processBiz(){
		txt_title.setText("设置");
	}
	
	private void setListener(){
		linear_back.setOnClickListener(this);
		txt_cache.setOnClickListener(this);
		txt_update.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:
			// The host is cast to MainAty, so this fragment works only inside that activity; the
			// button closes the menu when it is showing and opens it otherwise.
			if (((MainAty)getActivity()).getSlidingMenu().isMenuShowing()) {
				((MainAty)getActivity()).getSlidingMenu().toggle();
			}else {
				((MainAty)getActivity()).getSlidingMenu().showMenu();
			}
			break;
		case R.id.txt_cache:
			DataCleanManager.cleanInternalCache(getActivity());
			// The toast is shown as soon as cleanInternalCache returns.
			Toast.makeText(getActivity(), "缓存清除成功", Toast.LENGTH_LONG).show();
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetFragment");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("SetFragment");
	}
}
