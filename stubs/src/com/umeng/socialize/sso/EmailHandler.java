/*
 * Stand-in for com.umeng.socialize.sso.EmailHandler of the Umeng share SDK: a small replacement;
 * addToSocialSDK() puts e-mail into the share list.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {

	/** 邮件不需要授权，不会有返回结果 */
	private static final int REQUEST_CODE = -1;

	public EmailHandler() {
		super(SHARE_MEDIA.EMAIL, REQUEST_CODE);
	}
}
