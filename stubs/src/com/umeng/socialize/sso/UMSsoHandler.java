/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng share SDK: a plain replacement.
 * There is no sign-in here, so adding a handler and its authorization callback do nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
