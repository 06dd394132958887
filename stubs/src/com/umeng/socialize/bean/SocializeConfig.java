/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng share SDK: a small
 * replacement. It keeps the ordered list of share platforms and the registered handlers; there is
 * no sign-in here, so the Sina callback address is not used.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private static SocializeConfig sConfig;

	private final ArrayList<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();
	private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

	private SocializeConfig() {
		// 邮件和短信要由各自的 handler 加入
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			if (media != SHARE_MEDIA.EMAIL && media != SHARE_MEDIA.SMS) {
				mPlatforms.add(media);
			}
		}
	}

	/** 所有分享服务和 handler 共用的配置 */
	public static synchronized SocializeConfig getSocializeConfig() {
		if (sConfig == null) {
			sConfig = new SocializeConfig();
		}
		return sConfig;
	}

	public void setSinaCallbackUrl(String url) {
		// 没有新浪登录，回调地址不用
	}

	/** 登记 handler，它的平台加入分享列表 */
	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
		if (!mPlatforms.contains(handler.getPlatform())) {
			mPlatforms.add(handler.getPlatform());
		}
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	/** 给出的平台按此顺序排在最前 */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		List<SHARE_MEDIA> first = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : platforms) {
			if (mPlatforms.remove(media)) {
				first.add(media);
			}
		}
		mPlatforms.addAll(0, first);
	}

	/** 当前的分享平台，按顺序 */
	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(mPlatforms);
	}
}
