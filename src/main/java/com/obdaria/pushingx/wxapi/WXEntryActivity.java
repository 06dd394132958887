/*
 * Empty activity that inherits the social SDK's WeChat callback handling.
 */
package com.obdaria.pushingx.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{}
