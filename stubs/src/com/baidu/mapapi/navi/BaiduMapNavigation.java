/*
 * Stand-in for com.baidu.mapapi.navi.BaiduMapNavigation of the Baidu map SDK: a small
 * replacement. There is no Baidu map app here, so app navigation always fails; web navigation
 * opens a directions address carrying the start and end points.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	private BaiduMapNavigation() {
	}

	public static void openBaiduMapNavi(NaviPara para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
	}

	/** 用浏览器打开导航，例如 https://api.map.baidu.com/direction?origin=39.9,116.4&destination=39.91,116.41&mode=driving */
	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		StringBuilder uri = new StringBuilder("https://api.map.baidu.com/direction");
		uri.append("?origin=").append(point(para.startPoint));
		uri.append("&destination=").append(point(para.endPoint));
		if (para.startName != null) {
			uri.append("&origin_name=").append(Uri.encode(para.startName));
		}
		if (para.endName != null) {
			uri.append("&destination_name=").append(Uri.encode(para.endName));
		}
		uri.append("&mode=driving");
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
	}

	private static String point(LatLng latLng) {
		return latLng.latitude + "," + latLng.longitude;
	}
}
