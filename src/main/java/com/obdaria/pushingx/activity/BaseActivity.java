/*
 * Abstract base for the activities: onCreate hides the title bar, which must happen before any
 * setContentView, so subclasses call super.onCreate first and then their three hooks.
 */
package com.obdaria.pushingx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;

public abstract class BaseActivity extends Activity implements OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 *	初始化布局 
	 */
	protected abstract void findViewById();
	/**
	 * 业务逻辑
	 */
	protected abstract void processBiz();
	/**
	 * 设置监听
	 */
	protected abstract void setListener();

}
