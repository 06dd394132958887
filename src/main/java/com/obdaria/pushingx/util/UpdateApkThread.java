/*
 * Downloads an APK on a background thread, shows its progress in a notification, and starts the
 * package installer when done. run builds the notification and starts a Timer that posts
 * updateProgress every 500 ms. It then blocks in DownLoadUtil.downloadUpdateFile, which is also
 * passed the handler. The handler refreshes the notification from the DownLoadUtil counters, stops
 * the timer on success or error, and launches the install after success.
 */
package com.obdaria.pushingx.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obdaria.pushingx.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateApkThread extends Thread {
	// 通知栏
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews notificationViews;
	/**
	 * Every notify and cancel uses this one id, so each progress update replaces the same
	 * notification.
	 */
	private final int notificationID = 1;

	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;
	private String downloadUrl;
	private Context context;
	private File saveFile;
	private String fileName;
	private DownLoadUtil downLoadUtil;
	private Timer timer;
	private TimerTask task;

	/**
	 * path is a directory; the file that is saved and installed is path/filename.
	 */
	public UpdateApkThread(String url, String path, String filename,
			Context con) {
		downloadUrl = url;
		saveFile = new File(path);
		this.context = con;
		fileName = filename;
	}

	public void installAPK(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets the installer activity by explicit name. If that activity is absent, the
		// component is cleared so the system resolves the view intent.
		intent.setClassName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 安装器不在这个包名下时交给系统选择
			intent.setComponent(null);
			context.startActivity(intent);
		}
	}

	@Override
	public void run() {
		super.run();
		int readLen = 0;
		try {
			initNotification();
			handlerTask();
			downLoadUtil = new DownLoadUtil();
			readLen = downLoadUtil.downloadUpdateFile(downloadUrl, saveFile,
					fileName, handler);
			// Success is sent only when the returned length equals the real size and is not zero.
			if (readLen == downLoadUtil.getRealSize() && readLen != 0) {
				// 下载成功
				handler.sendEmptyMessage(downloadSuccess);
			}

		} catch (Exception e) {
			// Exceptions are only printed. The timer keeps posting until the handler gets
			// downloadSuccess or downloadError.
			e.printStackTrace();
		}
	}

	private void initNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "下载中......";
		notificationViews = new RemoteViews(context.getPackageName(),
				R.layout.down_notification);
		notificationViews.setImageViewResource(R.id.download_icon,
				R.drawable.ic_launcher);
	}

	// 使用Handler接收消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built when the thread object is constructed, so it runs on the
			// constructing thread's Looper, not on this download thread.
			switch (msg.what) {
			case updateProgress:
				int fileSize = downLoadUtil.getRealSize();
				int readLen = downLoadUtil.getTotalSize();
				// Example: 2,500,000 bytes read out of 10,000,000 shows "已下载25.00%" and a bar
				// value of 25. No update is shown until some bytes are read.
				if (readLen > 0) {

					float result = readLen * 100.0f / fileSize;
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
					String currentPro = df.format(result);// 返回的是String类型
					
					notificationViews.setTextViewText(R.id.progressTv, "已下载"
							+ currentPro + "%");
					notificationViews.setProgressBar(R.id.progressBar, 100,
							(int) result, false);
					notification.contentView = notificationViews;
					notificationManager.notify(notificationID, notification);
				}

				break;

			case downloadSuccess:
				notificationViews.setTextViewText(R.id.progressTv, "下载完成");
				notificationViews.setProgressBar(R.id.progressBar, 100, 100,
						false);
				notification.contentView = notificationViews;
				notification.tickerText = "下载完成";
				notificationManager.notify(notificationID, notification);
				// Stopping both the timer and the task keeps later progress ticks from overwriting
				// the finished state.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				installAPK(new File(saveFile + "/" + fileName));
				break;
			case downloadError:
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				// On error the notification is removed instead of updated.
				notificationManager.cancel(notificationID);
				Toast.makeText(context, "下载出错了", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	private void handlerTask() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
		// The first tick comes after 500 ms and then every 500 ms on the Timer's thread, which
		// only posts to the handler.
		timer.schedule(task, 500, 500);
	}

}
