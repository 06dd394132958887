/*
 * Shows a list of addresses passed in the launching intent and starts navigation from the device's
 * current position to a tapped row. onCreate reads the list, binds it to the adapter and starts
 * location updates, and the listener stores only the first fix in mlocation. A tap on a row's go
 * view reads its Integer tag as the list index. If a fix exists, that tap opens the map app's
 * navigation and falls back to web navigation when the app cannot navigate; without a fix it
 * restarts location and asks the user to wait.
 */
package com.obdaria.pushingx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.AddressAdapter;
import com.obdaria.pushingx.entity.AddressBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AddressAty extends BaseActivity {
	private ListView listview;
	private LinearLayout linear_back;
	private ArrayList<AddressBean> addressList;
	private AddressAdapter adapter;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the listener on the first non-null fix, after which later fixes are ignored.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private LatLng mlocation;
	/**
	 * fromIntentBundle must run before processBiz, because the adapter is built from addressList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_address);
		fromIntentBundle();
		findViewById();
		processBiz();
		setListener();
	}
	
	private void fromIntentBundle() {
		if(getIntent().getExtras().getSerializable("addressList")!=null){
			addressList = (ArrayList<AddressBean>) getIntent().getExtras().getSerializable("addressList");
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;
		case R.id.linear_go:
			// The clicked view's tag must be the Integer row index; it selects the entry in
			// addressList.
			int position = (Integer) v.getTag();
			if (addressList.get(position) != null) {
				if (mlocation != null) {
					// addressLocy is parsed as latitude and addressLocx as longitude, so "39.9"
					// and "116.4" give LatLng(39.9, 116.4); a non-numeric string throws
					// NumberFormatException.
					LatLng end = new LatLng(Double.parseDouble(addressList
							.get(position).addressLocy), Double
							.parseDouble(addressList.get(position).addressLocx));
					startNavi(mlocation, end);
				} else {
					// isFirstLoc stays true until a fix arrives, so the new client's first fix
					// fills mlocation and the next tap can navigate.
					initLocation();
					Toast.makeText(AddressAty.this, "正在获取当前位置，请稍后",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	
    public void startNavi(LatLng pt1 ,LatLng pt2){
        // 构建 导航参数
        NaviPara para = new NaviPara();
        para.startPoint = pt1;
        para.startName = "从这里开始";
        para.endPoint = pt2;
        para.endName = "到这里结束";
        // When the installed map app cannot navigate, the SDK throws
        // BaiduMapAppNotSupportNaviException, and the same two points are sent to web navigation
        // instead.
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            startWebNavi(pt1 ,pt2);
        }
    }
    
    public void startWebNavi(LatLng pt1 ,LatLng pt2){
        // 构建 导航参数
        NaviPara para = new NaviPara();
        para.startPoint = pt1;
        para.endPoint = pt2;

        BaiduMapNavigation.openWebBaiduMapNavi(para, this);
    }


	@Override
	protected void findViewById() {
		listview = (ListView) findViewById(R.id.listview);
		linear_back = (LinearLayout) findViewById(R.id.linear_back);
	}

	@Override
	protected void processBiz() {
		adapter = new AddressAdapter(this, addressList);
		listview.setAdapter(adapter);
		initLocation();
	}

	@Override
	protected void setListener() {
		linear_back.setOnClickListener(this);
	}

	void initLocation() {
		// Stopping the previous client first keeps repeated calls from leaving several clients
		// running; each call registers the same listener on a fresh client.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, but the listener keeps only the first one, so mlocation is
		// not updated as the user moves.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddressAty"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddressAty"); 
		MobclickAgent.onPause(this);
	}
	
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				mlocation = new LatLng(location.getLatitude(),
						location.getLongitude());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
