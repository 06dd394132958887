/*
 * Stand-in for com.umeng.socialize.sso.SmsHandler of the Umeng share SDK: a small replacement;
 * addToSocialSDK() puts SMS into the share list.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {

	/** 短信不需要授权，不会有返回结果 */
	private static final int REQUEST_CODE = -2;

	public SmsHandler() {
		super(SHARE_MEDIA.SMS, REQUEST_CODE);
	}
}
