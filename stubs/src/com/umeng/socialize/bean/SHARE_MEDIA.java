/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK: a plain replacement
 * naming the share platforms this app mentions.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, EMAIL, SMS
}
