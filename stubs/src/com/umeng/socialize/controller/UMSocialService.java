/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng share SDK: a small
 * replacement. It keeps the share text; openShare offers it through the system chooser as plain
 * text, with the configured e-mail and SMS platforms first, in their order.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;

public class UMSocialService {

	private String mShareContent;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 打开分享选择；这里总是弹出系统的选择框 */
	public void openShare(Activity activity, boolean directShare) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mShareContent);
		Intent chooser = Intent.createChooser(send, "分享到");

		// 邮件、短信按平台顺序排在前面；其他平台这里没有对应的应用
		ArrayList<Intent> platformIntents = new ArrayList<Intent>();
		for (SHARE_MEDIA media : getConfig().getPlatforms()) {
			if (media == SHARE_MEDIA.EMAIL) {
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				mail.putExtra(Intent.EXTRA_TEXT, mShareContent);
				platformIntents.add(mail);
			} else if (media == SHARE_MEDIA.SMS) {
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", mShareContent);
				platformIntents.add(sms);
			}
		}
		if (!platformIntents.isEmpty()) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					platformIntents.toArray(new Parcelable[platformIntents.size()]));
		}
		activity.startActivity(chooser);
	}
}
