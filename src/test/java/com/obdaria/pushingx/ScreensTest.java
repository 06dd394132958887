package com.obdaria.pushingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obdaria.pushingx.activity.MainAty;
import com.obdaria.pushingx.fragment.AboutFragment;
import com.obdaria.pushingx.fragment.SetFragment;
import com.obdaria.pushingx.fragment.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens no other test opens: Store, Set and About in MainAty's centre, and the update
 * download's notification layout, each with the views its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void storeSetAboutAndDownloadNotificationOpen() {
		AppHarness.useServer();
		// MainAty loads its first tab at once, so the server is needed.
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		final View root = main.getWindow().getDecorView();
		// the first tab's reply comes first (switching before it arrives is not this test's job)
		AppHarness.idleUntil("the first tab's news", () -> root.findViewById(R.id.loading).getVisibility() != View.VISIBLE);

		// Each switch replaces the centre fragment. assertCentre idles the looper first so the
		// transaction runs.
		main.switchCenter(StoreFragment.class);
		assertCentre(main, root, "收藏");
		assertPicture((ImageView) root.findViewById(R.id.img_store_store));
		assertPicture((ImageView) root.findViewById(R.id.img_store_pic));

		main.switchCenter(SetFragment.class);
		assertCentre(main, root, "设置");
		assertTrue(((TextView) root.findViewById(R.id.txt_cache)).getText().length() > 0);
		assertTrue(((TextView) root.findViewById(R.id.txt_update)).getText().length() > 0);

		main.switchCenter(AboutFragment.class);
		assertCentre(main, root, "关于");

		// UpdateApkThread's notification: the views its RemoteViews actions name
		RemoteViews views = new RemoteViews(main.getPackageName(), R.layout.down_notification);
		views.setImageViewResource(R.id.download_icon, R.drawable.ic_launcher);
		views.setTextViewText(R.id.progressTv, "已下载42.00%");
		// Max 100, progress 42, not indeterminate.
		views.setProgressBar(R.id.progressBar, 100, 42, false);
		View shown = views.apply(main, new FrameLayout(main));
		assertPicture((ImageView) shown.findViewById(R.id.download_icon));
		assertEquals("已下载42.00%", ((TextView) shown.findViewById(R.id.progressTv)).getText().toString());
		assertEquals(42, ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress());
	}

	/** The centre shows the fragment's title, and its back control opens the menu. */
	private static void assertCentre(MainAty main, View root, String title) {
		// This runs the pending fragment transaction before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		View centre = root.findViewById(R.id.content);
		assertEquals(title, ((TextView) centre.findViewById(R.id.txt_title)).getText().toString());
		View back = centre.findViewById(R.id.linear_back);
		assertTrue(back.isShown());
		back.performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// Toggling closes the menu so the next switch starts with the centre showing.
		main.getSlidingMenu().toggle();
	}

	private static void assertPicture(ImageView image) {
		assertNotNull(image.getDrawable());
		// A positive intrinsic width shows that a real picture was set, not an empty drawable.
		assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
	}
}
