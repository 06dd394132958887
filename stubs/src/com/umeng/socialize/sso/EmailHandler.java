/*
 * Stand-in for com.umeng.socialize.sso.EmailHandler of the Umeng share SDK: a plain replacement for
 * the e-mail platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
