/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng share SDK: a small replacement.
 * A handler stands for one share platform; there is no sign-in here, so the authorization
 * callback does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final SHARE_MEDIA mPlatform;
	private final int mRequestCode;

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		mPlatform = platform;
		mRequestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	/** 授权界面返回结果时用的 requestCode */
	public int getRequestCode() {
		return mRequestCode;
	}

	/** 把这个平台加入分享列表 */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// 没有登录授权
	}
}
