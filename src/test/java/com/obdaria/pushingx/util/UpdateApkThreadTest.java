package com.obdaria.pushingx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The update download: UpdateApkThread with DownLoadUtil against the server stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkThreadTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Starts the thread as GuideAty does. */
	private String download(String url) {
		String dir = StorageUtils.getFileDir(activity);
		new UpdateApkThread(url, dir, Util.getNameByUrl(url), activity).start();
		return dir;
	}

	@Test
	public void completedDownloadIsSavedWholeAndInstalled() throws Exception {
		String dir = download(AppHarness.useServer() + "files/pushingx.apk");
		AppHarness.idleUntil("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);

		File saved = new File(dir, "pushingx.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/pushingx.apk").toPath()),
				Files.readAllBytes(saved.toPath()));

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		Notification notification = notifications.getNotification(1);
		assertEquals("下载完成", notification.tickerText);
		View content = notification.contentView.apply(activity, new FrameLayout(activity));
		assertEquals(100, ((ProgressBar) content.findViewById(R.id.progressBar)).getProgress());
		// a late timer tick may still write the percentage over "下载完成"
		String text = ((TextView) content.findViewById(R.id.progressTv)).getText().toString();
		assertTrue(text, text.equals("下载完成") || text.equals("已下载100.00%"));
	}

	@Test
	public void installerUnderAnotherPackageIsAskedInstead() throws Exception {
		ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(installer);
		packages.addIntentFilterForActivity(installer, filter);
		shadowOf(activity.getApplication()).checkActivities(true);

		String dir = download(AppHarness.useServer() + "files/pushingx.apk");
		AppHarness.idleUntil("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(dir, "pushingx.apk")), install.getData());
		assertEquals(installer, install.resolveActivity(activity.getPackageManager()));
	}

	@Test
	public void missingFileShowsErrorAndRemovesNotification() {
		String dir = download(AppHarness.useServer() + "files/nothere.apk");
		AppHarness.idleUntil("the error toast", () -> "下载出错了".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(notifications.getNotification(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(dir, "nothere.apk").exists());
	}
}
