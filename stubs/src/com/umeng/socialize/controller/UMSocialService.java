/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng share SDK: a small
 * replacement. It keeps the share text, and openShare offers it through the system chooser as
 * plain text.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** 打开分享选择；这里总是弹出系统的选择框 */
	public void openShare(Activity activity, boolean directShare) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
