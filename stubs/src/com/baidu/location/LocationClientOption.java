/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK: a small
 * replacement with the options this app sets.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	/** 是否使用 GPS 定位 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标类型；这里给出的是设备的经纬度，不做换算 */
	public void setCoorType(String coorType) {
	}

	/** 定位间隔 (毫秒)；这里只定位一次，不用它 */
	public void setScanSpan(int scanSpan) {
	}
}
