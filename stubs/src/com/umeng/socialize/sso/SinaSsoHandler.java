/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng share SDK: a small replacement
 * for the Sina Weibo platform (no Weibo sign-in here).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 1100;

	public SinaSsoHandler() {
		super(SHARE_MEDIA.SINA, REQUEST_CODE);
	}
}
