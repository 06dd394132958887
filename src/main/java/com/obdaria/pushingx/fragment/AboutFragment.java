/*
 * Shows the about screen: it inflates the layout, sets the title, wires the back control to the
 * sliding menu of its host activity and reports page start and end to the analytics agent.
 */
package com.obdaria.pushingx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.MainAty;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */
public class AboutFragment extends Fragment {
	
	private TextView txt_title;
	private LinearLayout linear_back;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.about, container, false);
		findViewById(view);
		return view;
	}
	
	/**
	 * Runs after onCreateView, so the views found there are ready when processBiz sets the title
	 * and setListener attaches the click handler.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		processBiz();
		setListener();
	}
	
	private void findViewById(View view){
		linear_back = (LinearLayout) view.findViewById(R.id.linear_back);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
	}
	
	private void processBiz() {
		txt_title.setText("关于");
	}
	
	private void setListener(){
		
		//返回
		linear_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the host to be MainAty; an open menu is toggled shut, and a
				// closed one is shown.
				if (((MainAty)getActivity()).getSlidingMenu().isMenuShowing()) {
					((MainAty)getActivity()).getSlidingMenu().toggle();
				}else{
					((MainAty)getActivity()).getSlidingMenu().showMenu();
				}
			}
		});
	}
	
	// 数据统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutFragment");
	}
}
