/*
 * Stand-in for com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException of the Baidu map SDK: a
 * small replacement, thrown when no Baidu map app can navigate.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
