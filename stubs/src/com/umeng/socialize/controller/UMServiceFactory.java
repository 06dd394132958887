/*
 * Stand-in for com.umeng.socialize.controller.UMServiceFactory of the Umeng share SDK: a small
 * replacement handing out one share service per name.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String name) {
		UMSocialService service = sServices.get(name);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(name, service);
		}
		return service;
	}
}
