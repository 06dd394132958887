/*
 * Carries the settings of one network request: the context, an int dataType tag, the parameter map
 * and the Handler that receives the result, plus dialog flags and result slots such as errorStr,
 * dataStr and dataStream. CenterFragment passes a string resource id as dataType and matches the
 * same id in its handler.
 */
package com.obdaria.pushingx.entity;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.util.Map;

public class RequestBaseBean {

	public Context ctx;
	public int dataType;
	public Map<String, String> datas;

	@SuppressWarnings("rawtypes")
	public Handler mHandler;
	public boolean isShowProgressDialog;

	public boolean isAlertProgressDialog;
	public boolean isAlertRetryDialog;

	public String errorStr;

	public String dataStr;
	public InputStream dataStream;
	public boolean isEncrypt;

	public String haveMore;

	@SuppressWarnings({ "rawtypes" })
	public RequestBaseBean(Context ctx, int dataType, Map<String, String> datas,
			Handler mHandler) {
		// Both alert flags start true; isShowProgressDialog stays false unless the other
		// constructor sets it.
		this.isAlertProgressDialog = true;
		this.isAlertRetryDialog = true;
		this.ctx = ctx;
		this.mHandler = mHandler;
		this.datas = datas;
		this.dataType = dataType;

	}

	@SuppressWarnings("rawtypes")
	public RequestBaseBean(Context ctx, int dataType, Map<String, String> datas,
			Handler mHandler, boolean isShowProgressDialog) {
		this.isAlertProgressDialog = true;
		this.isAlertRetryDialog = true;
		this.ctx = ctx;
		this.mHandler = mHandler;
		this.datas = datas;
		this.dataType = dataType;
		this.isShowProgressDialog = isShowProgressDialog;

	}
}
