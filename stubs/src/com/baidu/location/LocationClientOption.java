/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK: a small
 * replacement with the options this app sets.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	/** 是否使用 GPS 定位 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标类型；这里给出的是设备的经纬度，不做换算 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位间隔 (毫秒)，小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
