/*
 * Downloads a file over HTTP into a directory on the calling thread, while another thread can poll
 * progress. realSize is the length the server reports and totalSize the bytes written so far. Both
 * fields are volatile so the poller sees fresh values. Failures are signalled by sending message 3
 * to the given handler, and the method still returns the byte count reached.
 */
package com.obdaria.pushingx.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file. UpdateApkThread polls getTotalSize() from its timer while
 * downloadUpdateFile runs on its own thread.
 */
public class DownLoadUtil {

	private static final int DOWNLOAD_ERROR = 3; // UpdateApkThread.downloadError

	private volatile int realSize; // 服务器报告的文件大小
	private volatile int totalSize; // 已下载的字节数

	/**
	 * 下载到 dir/name，返回读到的字节数；出错时给handler发3
	 */
	public int downloadUpdateFile(String url, File dir, String name,
			Handler handler) {
		// Reset first so a poller does not see the count from an earlier download on this same
		// object.
		totalSize = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Limits are 10 seconds to connect and 20 seconds between reads; exceeding either
			// throws an IOException and so takes the error path.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, redirects included, sends the error message and returns 0
			// without creating a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(DOWNLOAD_ERROR);
				return totalSize;
			}
			// getContentLength is -1 when the server sends no length, so a poller dividing by it
			// must check for that.
			realSize = conn.getContentLength();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(new File(dir, name));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				// Updated after every chunk so the poller sees steady progress. For a 10000-byte
				// file read in 4096-byte chunks it goes 4096, 8192, then 10000.
				totalSize += len;
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// An error part way through still leaves the partial file on disk, and the return
			// value below gives the bytes written before the failure.
			handler.sendEmptyMessage(DOWNLOAD_ERROR);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// On success this equals the bytes written, which a caller can compare with getRealSize.
		return totalSize;
	}

	public int getRealSize() {
		return realSize;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
