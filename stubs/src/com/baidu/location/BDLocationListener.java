/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK: a small
 * replacement; LocationClient hands locations to it.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
