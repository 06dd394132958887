/*
 * Picks and creates the directory for the update file: the app's external files directory when
 * external storage is mounted, otherwise the internal files directory.
 */
package com.obdaria.pushingx.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * 升级文件的保存目录：有外部存储时用应用的外部文件目录，否则用内部文件目录
	 */
	public static String getFileDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when the storage state says mounted, so the
		// internal directory is also the fallback for that case.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
