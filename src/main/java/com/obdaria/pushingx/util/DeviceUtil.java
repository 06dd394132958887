/*
 * Reads display metrics and the device model through the Android Context and Build, and returns
 * fixed strings for the screen size and the device id.
 */
package com.obdaria.pushingx.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {
	
	public static int getScreenWidth(Context context){
		return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Uses the given context's own resources, while the width and height helpers go through the
	 * application context.
	 */
	public static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Returns this fixed value whatever the real display is.
	 */
	public static String getScreenSize(){
		return "800x480";
	}
	
	public static String getDeviceId(){
		return"800876748383";
	}
	
	public static String getAndroidModel(){
		return Build.MODEL;
	}
}
