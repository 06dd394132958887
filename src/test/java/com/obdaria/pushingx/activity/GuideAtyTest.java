/*
 * Checks the start screen's update flow. GuideAty asks the local server for a version code and a
 * force flag, which tests set through NewsServer and tearDown resets to 1 and 0. With an equal
 * version it moves on to MainAty and finishes. With a newer one it shows an update dialog, or,
 * when forced, shows a toast and downloads at once. Started intents are drained from the shadow
 * into started by collect, so they accumulate across calls and the first entry is the first start.
 */
package com.obdaria.pushingx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.util.StorageUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check at start, against the news server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideAtyTest {

	/**
	 * Every intent GuideAty has started so far, in order; collect appends to it and never clears
	 * it.
	 */
	private final List<Intent> started = new ArrayList<>();

	@Before
	public void setUp() {
		AppHarness.useServer();
	}

	@After
	public void tearDown() {
		// NewsServer settings are static, so they are put back for the next test.
		NewsServer.setVerCode("1");
		NewsServer.setForceUpdate("0");
	}

	@Test
	public void sameVersionGoesOnToMain() {
		GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
		AppHarness.idleUntil("GuideAty to go on", () -> collect(guide).size() > 0);
		assertEquals(MainAty.class.getName(), started.get(0).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOffersUpdateWhoseCancelGoesOnToMain() {
		NewsServer.setVerCode("2");
		GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
		AlertDialog dialog = awaitUpdateDialog();
		// While the dialog is open nothing has been started.
		assertTrue(collect(guide).isEmpty());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil("cancel to go on", () -> collect(guide).size() > 0);
		assertEquals(MainAty.class.getName(), started.get(0).getComponent().getClassName());
		assertFalse(dialog.isShowing());
		// Cancelling must leave no downloaded file behind.
		assertFalse(downloaded(guide).exists());
	}

	@Test
	public void updateStartsTheDownloadThenGoesOnToMain() {
		NewsServer.setVerCode("2");
		GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
		awaitUpdateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitDownload(guide);
		// After the file is handed to the installer, the screen stays up until half a second of
		// looper time passes, then finishes and has started MainAty.
		assertFalse(guide.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(guide.isFinishing());
		assertTrue(startedNames(guide).contains(MainAty.class.getName()));
	}

	@Test
	public void forceUpdateDownloadsAtOnceWithToast() {
		NewsServer.setVerCode("2");
		NewsServer.setForceUpdate("1");
		GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
		AppHarness.idleUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("新版本正在下载，请稍后安装使用新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		awaitDownload(guide);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(startedNames(guide).contains(MainAty.class.getName()));
	}

	@Test
	public void failedCheckGoesOnToMain() throws Exception {
		AppHarness.useClosedPort();
		GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
		AppHarness.idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil("cancel to go on", () -> collect(guide).size() > 0);
		assertEquals(MainAty.class.getName(), started.get(0).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// a reply with no update data in it goes on as well
		GuideAty empty = Robolectric.buildActivity(GuideAty.class).setup().get();
		// A CheckUpdate message whose object is null must still lead the screen to finish.
		empty.handler.obtainMessage(R.string.CheckUpdate, 1, 0, null).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(empty.isFinishing());
	}

	private AlertDialog awaitUpdateDialog() {
		AppHarness.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** The update file saved where StorageUtils says; waits for the thread to hand it on. */
	private void awaitDownload(GuideAty guide) {
		// The expected size is that of the file the local server serves, so the wait ends only
		// once the whole file is written and the installer activity has been started.
		long size = new File("stubs/server/files/pushingx.apk").length();
		AppHarness.idleUntil("the update file", () -> downloaded(guide).length() == size
				&& startedNames(guide).contains("com.android.packageinstaller.PackageInstallerActivity"));
	}

	private File downloaded(GuideAty guide) {
		// Same directory and name as the download target, taken from StorageUtils.
		return new File(StorageUtils.getFileDir(guide), "pushingx.apk");
	}

	private List<Intent> collect(GuideAty guide) {
		// getNextStartedActivity removes each intent it returns, so they are kept in the field for
		// later assertions.
		Intent next;
		while ((next = shadowOf(guide).getNextStartedActivity()) != null) {
			started.add(next);
		}
		return started;
	}

	private List<String> startedNames(GuideAty guide) {
		List<String> names = new ArrayList<>();
		for (Intent i : collect(guide)) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}
}
