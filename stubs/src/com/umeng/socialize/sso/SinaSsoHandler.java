/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng share SDK: a plain replacement for
 * the Sina Weibo platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
