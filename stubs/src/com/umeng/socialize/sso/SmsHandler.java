/*
 * Stand-in for com.umeng.socialize.sso.SmsHandler of the Umeng share SDK: a plain replacement for
 * the SMS platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
