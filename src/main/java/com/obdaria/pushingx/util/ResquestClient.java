package com.obdaria.pushingx.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * All requests go as a POST to the news server. Its address is the system property "renda.url",
 * read at each call, and Util.URL when the property is not set.
 */
public class ResquestClient {

	/**
	 * One shared client serves every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// The property is read on each call, so changing it redirects later requests without a
		// restart.
		client.post(System.getProperty("renda.url", Util.URL), params,
				responseHandler);
	}
}
