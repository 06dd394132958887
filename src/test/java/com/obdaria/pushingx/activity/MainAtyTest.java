/*
 * Exercises MainAty's sliding menu and centre content against the local server. Each test first
 * waits in open() for the first tab's list and banner to arrive. choose opens the menu with the
 * title-bar button, taps an entry and checks that the menu closed. menuShowing cross-checks the
 * sliding menu's flag against whether the entries are on screen. Touch tests build raw
 * MotionEvents and send them to the decor view, so they pass through the activity's own touch
 * handling.
 */
package com.obdaria.pushingx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.view.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen against the news server stand-in: the sliding menu behind, switching the centre,
 * the title-bar button, Store and Set, the touch-mode rule and the banner's hold on a touch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAtyTest {

	private MainAty aty;

	@Before
	public void open() {
		AppHarness.useServer();
		aty = Robolectric.buildActivity(MainAty.class).setup().get();
		// the first tab's page arrives before the user moves on (a reply reaching a list that was
		// switched away throws in MeetingFragment.topNews)
		final ListView list = (ListView) view(R.id.listview);
		// More than three rows means stories are in besides the two header rows and the footer.
		AppHarness.idleUntil("the first page", () -> list.getCount() > 3 && view(R.id.banner_gallery) != null);
	}

	private View view(int id) {
		return aty.findViewById(id);
	}

	private String title() {
		return ((TextView) view(R.id.txt_title)).getText().toString();
	}

	private boolean menuShowing() {
		// the entries are only on screen while the menu shows
		assertEquals(aty.getSlidingMenu().isMenuShowing(), view(R.id.linear_main).isShown());
		return aty.getSlidingMenu().isMenuShowing();
	}

	/** Opens the menu with the title-bar button, then taps an entry. */
	private void choose(int entry) {
		view(R.id.linear_back).performClick();
		assertTrue(menuShowing());
		view(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menuShowing());
	}

	private Fragment centre() {
		return aty.getFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void opensWithMenuBehindAndSevenTabs() {
		// All four menu entries are inflated at start, though the menu is closed.
		for (int id : new int[] { R.id.linear_main, R.id.linear_store, R.id.linear_set, R.id.linear_about }) {
			assertTrue(view(id) != null);
		}
		assertFalse(menuShowing());
		// The tab strip's first child holds one TextView per tab, read in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.scrollabletabview)).getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("会议新闻", "立法法修改", "大会新闻中心", "代表之声", "会议公告", "精彩图片", "人大知识"),
				titles);
	}

	@Test
	public void menuSwitchesCentreAndBack() {
		choose(R.id.linear_store);
		assertEquals("收藏", title());
		Fragment store = centre();
		choose(R.id.linear_store); // the current entry only closes the menu
		assertSame(store, centre());
		choose(R.id.linear_set);
		assertEquals("设置", title());
		assertTrue(view(R.id.txt_cache) != null);
		choose(R.id.linear_about);
		assertEquals("关于", title());
		choose(R.id.linear_main);
		assertEquals("十二届全国人大三次会议", title());
		// Returning to main brings back the pager and removes the settings view.
		assertTrue(view(R.id.viewPager) != null && view(R.id.txt_cache) == null);
	}

	@Test
	public void titleButtonTogglesMenuOnEveryScreen() {
		for (int entry : new int[] { R.id.linear_store, R.id.linear_set, R.id.linear_about, R.id.linear_main }) {
			view(R.id.linear_back).performClick();
			assertTrue(menuShowing());
			view(R.id.linear_back).performClick();
			assertFalse(menuShowing());
			choose(entry);
		}
	}

	@Test
	public void clearCacheDeletesCacheFiles() throws Exception {
		// A file under the cache img folder must be gone after the cache entry is tapped on the
		// settings screen.
		File dir = new File(aty.getCacheDir(), "img");
		dir.mkdirs();
		File file = new File(dir, "a.png");
		assertTrue(file.createNewFile());
		choose(R.id.linear_set);
		view(R.id.txt_cache).performClick();
		assertFalse(file.exists());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeOpensPictureAndNewsFavourites() {
		choose(R.id.linear_store);
		view(R.id.img_store_pic).performClick();
		assertEquals(PictureAty.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
		view(R.id.img_store_store).performClick();
		assertEquals(InformationAty.class.getName(),
				shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sends a down, four evenly spaced moves 10 ms apart and an up 50 ms after the down, then runs
	 * pending looper work; from 2 to 288 on a 480-wide view, each step moves 71.5.
	 */
	private void drag(View target, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			float x = fromX + (toX - fromX) * i / 4;
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyTheFirstTabLetsAnEdgeDragOpenTheMenu() {
		View root = aty.getWindow().getDecorView();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.scrollabletabview)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An edge drag from x 2 to 60 percent of the width, made on the second tab, must not open
		// the menu.
		drag(root, 2, root.getWidth() * 0.6f, root.getHeight() / 2);
		assertFalse(menuShowing());

		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first tab is pager page 0, where the same drag does open the menu.
		assertEquals(0, aty.viewPager.getCurrentItem());
		drag(root, 2, root.getWidth() * 0.6f, root.getHeight() / 2);
		assertTrue(menuShowing());
	}

	@Test
	public void touchOnBannerBelongsToTheGallery() {
		MyGallery gallery = (MyGallery) view(R.id.banner_gallery);
		// Waits for layout so the banner has a size to aim at.
		AppHarness.idleUntil("the banner laid out", () -> gallery.getWidth() > 0);
		int[] at = new int[2];
		gallery.getLocationInWindow(at);
		float y = at[1] + gallery.getHeight() / 2f;
		// Aims 90 percent across the banner at mid height, in window coordinates, which the decor
		// view shares.
		float right = at[0] + gallery.getWidth() * 0.9f;
		View root = aty.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		// A down inside the banner sets isTouchHeader and records the gallery as headerView.
		assertTrue(aty.isTouchHeader);
		assertSame(gallery, aty.headerView);
		for (int i = 1; i <= 4; i++) {
			// Each move goes 60 px left, 240 in all, and the touch stays the banner's throughout.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, right - 60 * i, y, 0));
			assertTrue(aty.isTouchHeader);
		}
		// no idling after the swipe: a gallery fling reposts itself until the paused clock moves
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right - 240, y, 0));
		// The up clears isTouchHeader.
		assertFalse(aty.isTouchHeader);
	}
}
