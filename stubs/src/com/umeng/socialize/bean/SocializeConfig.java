/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng share SDK: a plain
 * replacement. The share goes through the system chooser and there is no sign-in here, so the
 * platform settings and SSO handlers are not used.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSinaCallbackUrl(String url) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** 没有登录授权，所以没有要处理返回结果的 handler */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}
}
