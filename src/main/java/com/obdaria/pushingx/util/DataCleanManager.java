/*
 * Empties the app's internal cache directory by deleting its contents depth-first, while keeping
 * the directory itself.
 */
package com.obdaria.pushingx.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)下的文件，目录本身保留
	 */
	public static void cleanInternalCache(Context context) {
		// getCacheDir is the directory itself; only what is inside it is removed.
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// listFiles returns null when the directory cannot be read, and the method then stops
		// quietly.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children go first because File.delete fails on a directory that is not empty. Any
			// delete that still fails is ignored, with no error reported.
			if (file.isDirectory()) {
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
