/*
 * Stand-in for com.baidu.mapapi.navi.NaviPara of the Baidu map SDK: a small replacement, the
 * start and end of a navigation.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
