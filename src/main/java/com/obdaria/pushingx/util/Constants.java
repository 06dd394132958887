/*
 * Holds shared constants that any class can read. They cover a first-run preference key, action
 * strings for a service and receivers, a file name and a preferences name, and download error
 * codes kept as strings. They also hold download status codes kept as ints, launch and push flag
 * keys, and authorization settings.
 */
package com.obdaria.pushingx.util;

public interface Constants {
	public final static String ISFIRST = "isfirst";  //第一次使用APP标志

	public final static String SERVICE_ACTION = "com.obdaria.pushingx.wo.download.DownloadService";
	public final static String RECEIVER_ACTION = "com.obdaria.pushingx.wo.download.receiver";
	public final static String RECEIVER_ANALYSIS = "com.obdaria.pushingx.wo.analysis.receiver";
	public final static String RECEIVER_MAGAZINE = "com.obdaria.pushingx.wo.magazinefragement.receiver";

	public final static String FILENAME = "conference";
	public final static String SHAREDNAME = "womagazine";

	/**
	 * Error codes are strings, so compare them with equals and not with ==.
	 */
	public static final String ERROR_FILE_EXIST = "100";	//文件已存在
	public static final String ERROR_URL = "101";	//错误地址
	public static final String ERROR_NOMEMORY = "102";	//sd卡空间不足
	public static final String ERROR_DOWNLOAD_INTERRUPT = "103";	//下载异常

	/**
	 * Status codes are compared as plain ints. The value 4 is unused, so COMPLETE is 5, and a new
	 * status must not reuse any existing value.
	 */
	public static final int STATUS_DEFAULT = 0;	//正常状态
	public static final int STATUS_DOWNLOADING = 1;//下载状态
	public static final int STATUS_INSTALL = 2;	//安装状态
	public static final int STATUS_PAUSE = 3;		//暂停状态
	public static final int STATUS_COMPLETE = 5;	//完成状态

	public static final String ISLAUNCH = "islaunch";
	public static final String ISPUSH = "ispush";
	
	public final static String REDIRECT_URL="http://m.redirect.example"; 

    //SCOPE授权包括下面的授权项
    public final static String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    public final static String APP_KEY      = "YOUR_APP_KEY";
}
