/*
 * Builds JSON request strings shaped as {"request":{"head":…,"body":…}}. Each generate*Request
 * method pairs the shared head from generateHead with a list, detail or empty update body, then
 * serializes the root. The head holds the platform, the cmd, and device fields taken from
 * DeviceUtil.
 */
package com.obdaria.pushingx.util;

import com.obdaria.pushingx.entity.RequestBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

	public static String generateRequest(RequestBean request) {
		JSONObject jRoot = new JSONObject();
		try {
			JSONObject content = new JSONObject();
			JSONObject head = generateHead(request.cmd);
			content.put("head", head);
			content.put("body", generateBody(request));
			jRoot.put("request", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jRoot.toString();
	}

	public static String generateDetailRequest(RequestBean request) {
		JSONObject jRoot = new JSONObject();
		try {
			JSONObject content = new JSONObject();
			JSONObject head = generateHead(request.cmd);
			content.put("head", head);
			content.put("body", generateDetailBody(request));
			jRoot.put("request", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jRoot.toString();
	}

	/**
	 * 供版本更新的时候访问
	 */
	public static String generateUpdateRequest(RequestBean request) {
		JSONObject jRoot = new JSONObject();
		try {
			JSONObject content = new JSONObject();
			JSONObject head = generateHead(request.cmd);
			content.put("head", head);
			content.put("body", generateUpdateBody(request));
			jRoot.put("request", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jRoot.toString();
	}

	public static Object generateBody(RequestBean request) {
		JSONObject body = new JSONObject();
		try {
			body.put("category", request.category);
			body.put("page", request.page);
			body.put("count", request.count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;

	}

	public static JSONObject generateHead(String cmd) {
		JSONObject head = new JSONObject();
		try {
			head.put("platform", "android");
			head.put("cmd", cmd);
			// The imei and the screen size come from fixed values in DeviceUtil, so every request
			// reports the same ones.
			head.put("imei", DeviceUtil.getDeviceId());
			head.put("phoneModel", DeviceUtil.getAndroidModel());
			head.put("screenSize", DeviceUtil.getScreenSize());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head;

	}

	public static Object generateDetailBody(RequestBean request) {
		JSONObject body = new JSONObject();
		try {
			// If newsId is a null object, put removes the key and the body stays {}.
			body.put("newsId", request.newsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;

	}

	/**
	 * 用于数据更新判断，请求体为空
	 */
	public static Object generateUpdateBody(RequestBean request) {
		// The bean is ignored, so update requests always send "body":{}.
		JSONObject body = new JSONObject();
		return body;

	}
}
