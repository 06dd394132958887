/*
 * Static helpers for the app's Android screens: they sort the active network into integer type
 * codes, open the SMS and mail composers, map a tab index to a request flag and title, read
 * display metrics, draw a page-indicator bitmap and take the last segment of a URL. The methods
 * share no mutable state. Several cast the Context to Activity, so callers must pass an Activity.
 * requestFlag and requestTitle use the same indices 0–4, so both results for one index belong to
 * the same tab. drawPoint uses getDisplayMetrics to turn dp sizes into pixels.
 */
package com.obdaria.pushingx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class Util {

    public static final String key = "renda";
    public static final String READ = "true";
    public static final String UNREAD = "false";

    public static final int NEXTTIME = 1500;
	public static final int TYPE_NO = 0; // 没有网络
	public static final int TYPE_MOBILE_CMNET = 1; // 移动net
	public static final int TYPE_MOBILE_CMWAP = 2; // 移动wap
	public static final int TYPE_WIFI = 3; // WIFI
	public static final int TYPE_MOBILE_CTWAP = 4; // 电信wap

	public static final String URL = "http://203.0.113.10:8090/XYTemplate/rdapi/renda.shtml";

    // 网络类型
    public static int getNetWorkType(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        int mNetWorkType;
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            int type = mNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = mNetworkInfo.getExtraInfo();
                // These comparisons are case-sensitive, so a value that differs only in case falls
                // through to TYPE_MOBILE_CMNET.
                if (extraInfo != null && extraInfo.equals("cmwap")) {
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (extraInfo != null && extraInfo.equals("uniwap")) {
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (extraInfo != null && extraInfo.equals("3gwap")) {
                    mNetWorkType = TYPE_MOBILE_CMWAP;
                } else if (extraInfo != null && extraInfo.contains("ctwap")) {
                    mNetWorkType = TYPE_MOBILE_CTWAP;
                } else {
                    mNetWorkType = TYPE_MOBILE_CMNET;
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                mNetWorkType = TYPE_WIFI;
            } else {
                // Connection types other than mobile and Wi-Fi are also reported as
                // TYPE_MOBILE_CMNET.
                mNetWorkType = TYPE_MOBILE_CMNET;
            }
        } else {
            mNetWorkType = TYPE_NO;
        }
        return mNetWorkType;
    }

    /**
     * Opens the messaging app with msg as the body, and the result returns to the Activity's
     * onActivityResult with request code 1002; a non-Activity context throws ClassCastException.
     */
    public static void sendSMS(Context context, String msg) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        mIntent.putExtra("sms_body", msg);
        mIntent.setType("vnd.android-dir/mms-sms");
        ((Activity) context).startActivityForResult(mIntent, 1002);
    }

    /**
     * Sends the intent through a chooser that asks the user to pick a mail app, and the result
     * comes back under request code 1001.
     */
    public static void sendMail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ((Activity) context).startActivityForResult(Intent.createChooser(
                intent, "请选择邮件发送软件"), 1001);
    }

    /**
     * Tab index to flag: 0→"1", 1→"3", 2→"6", 3→"5", 4→"4"; any other index returns an empty
     * string.
     */
    public static String requestFlag(int currentItem) {
        String flag = "";
        switch (currentItem) {
            case 0:
                flag = "1";
                break;

            case 1:
                flag = "3";
                break;

            case 2:
                flag = "6";
                break;

            case 3:
                flag = "5";
                break;

            case 4:
                flag = "4";
                break;

            default:
                break;
        }
        return flag;
    }

    /**
     * Same indices as requestFlag, so index 2 gives the announcements title together with flag
     * "6"; an index out of range returns an empty string.
     */
    public static String requestTitle(int currentItem) {
        String title = "";
        switch (currentItem) {
            case 0:
                title = "会议新闻";
                break;

            case 1:
                title = "代表之声";
                break;

            case 2:
                title = "会议公告";
                break;

            case 3:
                title = "精彩图片";
                break;

            case 4:
                title = "人大知识";
                break;

            default:
                break;
        }
        return title;
    }
    
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }
    
    /**
     * Draws number icons of size dp side by side, with selectPic at index and normalPic elsewhere.
     * For example, number 4, size 10 and density 2 give an 80×20 px bitmap with icons at x = 0,
     * 20, 40 and 60. An index outside 0..number-1 leaves every icon normal, and number 0 makes
     * createBitmap throw IllegalArgumentException.
     */
    public static Bitmap drawPoint(int number, int index, Context context, int normalPic, int selectPic, int size) {
        Bitmap mNormal = ((BitmapDrawable) context.getResources().getDrawable(normalPic)).getBitmap();
        Bitmap mSelect = ((BitmapDrawable) context.getResources().getDrawable(selectPic)).getBitmap();
        Bitmap mPoint = Bitmap.createBitmap((int) (number * size * getDisplayMetrics(context).density), (int) (size * getDisplayMetrics(context).density), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mPoint);
        // Running offset in dp, multiplied by the density only when each icon is drawn.
        int mSize = 0;
        for (int i = 0; i < number; i++) {
            if (i == index) {
                mCanvas.drawBitmap(mSelect, mSize * getDisplayMetrics(context).density, 0, null);
            } else {
                mCanvas.drawBitmap(mNormal, mSize * getDisplayMetrics(context).density, 0, null);
            }
            mSize += size;
        }
        return mPoint;
    }
    
    /**
     * Returns the text after the last "/": "a/b/c.png" gives "c.png", a string with no slash comes
     * back whole, a trailing slash gives "", and null or empty input gives null.
     */
    public static String getNameByUrl(String imageUrl) {
        if( !TextUtils.isEmpty(imageUrl) ){
            return imageUrl.substring(imageUrl.lastIndexOf("/")+1);
        } else {
            return null;
        }
    }
}
