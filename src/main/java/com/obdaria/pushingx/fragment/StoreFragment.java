/*
 * Shows a titled screen whose back control opens or closes the host's sliding menu, and whose two
 * images open PictureAty and InformationAty. Views are bound in onCreateView; onActivityCreated
 * then sets the title and registers this fragment as the click listener for all three views.
 */
package com.obdaria.pushingx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.InformationAty;
import com.obdaria.pushingx.activity.MainAty;
import com.obdaria.pushingx.activity.PictureAty;
import com.umeng.analytics.MobclickAgent;

public class StoreFragment extends Fragment implements View.OnClickListener {

	private LinearLayout linear_back;
	private TextView txt_title;
	private ImageView img_store_pic,img_store_store;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store, container, false);
		findViewById(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after findViewById has bound the views in onCreateView, so txt_title and the click
		// targets are non-null here.
		processBiz();
		setListener();
	}

	private void findViewById(View view) {
		linear_back = (LinearLayout) view.findViewById(R.id.linear_back);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		img_store_pic = (ImageView) view.findViewById(R.id.img_store_pic);
		img_store_store = (ImageView) view.findViewById(R.id.img_store_store);

	}

	private void processBiz() {
		txt_title.setText("收藏");
	}

	private void setListener() {
		linear_back.setOnClickListener(this);
		img_store_pic.setOnClickListener(this);
		img_store_store.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:
			// The host activity must be MainAty for these casts to succeed. An open menu is
			// toggled closed, and a closed one is shown.
			if(((MainAty)getActivity()).getSlidingMenu().isMenuShowing()){
				((MainAty)getActivity()).getSlidingMenu().toggle();
			}else{
				((MainAty)getActivity()).getSlidingMenu().showMenu();
			}
			break;
		case R.id.img_store_pic:
			Intent intent = new Intent(getActivity(),PictureAty.class);
			getActivity().startActivity(intent);
			break;
		case R.id.img_store_store:
			Intent intents = new Intent(getActivity(),InformationAty.class);
			getActivity().startActivity(intents);
			break;

		default:
			break;
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts under the same name.
		MobclickAgent.onPageEnd("StoreFragment");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StoreFragment");
	}
}
