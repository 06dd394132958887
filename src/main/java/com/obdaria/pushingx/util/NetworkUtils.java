/*
 * Reports whether Util.getNetWorkType gives anything other than Util.TYPE_NO.
 */
package com.obdaria.pushingx.util;

import android.content.Context;

public class NetworkUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNetwork(Context context) {
		return Util.getNetWorkType(context) != Util.TYPE_NO;
	}
}
