/*
 * Tests the seven news tabs inside MainAty's centre in two modes. startOnServer uses the local
 * server; expected titles and banners are read from its stubs/server/news.json. startOffline
 * closes the port so every request fails, and reply then feeds hand-made News pages straight into
 * a tab's private handler, as if a request had come back. Tabs are found by tag in the centre
 * fragment's child manager. With a banner, a loaded list holds two header rows, the stories and
 * one footer, which assertTitles checks.
 */
package com.obdaria.pushingx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.DetailActivity;
import com.obdaria.pushingx.activity.MainAty;
import com.obdaria.pushingx.entity.News;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.util.Util;
import com.obdaria.pushingx.view.MyGallery;
import com.obdaria.pushingx.view.XListView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/** The news tabs of MainAty against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	/**
	 * Fragment tags of the seven tabs, in pager order; a tab index indexes this and every table
	 * below.
	 */
	private static final String[] TAGS = {"MeetingFragment", "LawFragment", "CenterFragment",
			"SoundFragment", "PublicFragment", "PictrueFragment", "KnowledgeFragment"};
	/** The category each tab asks for. */
	private static final String[] CATEGORIES = {"1", "2", "4", "3", "5", "6", "7"};
	private MainAty aty;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void meetingShowsBannerAndOpensStoriesMarkingThemRead() throws Exception {
		XListView list = startOnServer();
		JSONObject meeting = category("1");
		// Twenty stories show on the first page of category 1.
		assertTitles(list, meeting.getJSONArray("list"), 20);
		assertEquals(2, list.getHeaderViewsCount());
		MyGallery gallery = (MyGallery) list.findViewById(R.id.banner_gallery);
		JSONArray head = meeting.getJSONArray("head");
		// The banner adapter repeats the three head stories, so position i shows head i mod 3;
		// positions 3 and 4 show heads 0 and 1.
		for (int i = 0; i < 5; i++) {
			assertEquals(head.getJSONObject(i % 3).getString("newsId"),
					((NewsEntity) gallery.getAdapter().getItem(i)).newsId);
		}
		ImageView dots = (ImageView) list.findViewById(R.id.ad_point);
		// The dots image is compared pixel by pixel with Util.drawPoint output for three dots with
		// dot 0 selected, which needs real bitmaps from native graphics.
		assertTrue(dotsBitmap(dots).sameAs(Util.drawPoint(3, 0, aty, R.drawable.dot_normal, R.drawable.dot_selected, 15)));
		// Banner position 4 is head story 1, so the selected dot moves to 1.
		gallery.setSelection(4);
		AppHarness.idleUntil("the dots to follow the banner",
				() -> dotsBitmap(dots).sameAs(Util.drawPoint(3, 1, aty, R.drawable.dot_normal, R.drawable.dot_selected, 15)));

		// Tapping banner position 4 opens head story 1 with the tab's title.
		gallery.performItemClick(gallery.getSelectedView(), 4, 4);
		assertOpened(head.getJSONObject(1).getString("newsId"), "会议新闻");

		// List position 3 is the second story after the two headers; the child index is offset by
		// the first visible position.
		View row = list.getChildAt(3 - list.getFirstVisiblePosition());
		TextView title = (TextView) row.findViewById(R.id.txt_title);
		// Before it is opened, the row title uses the unread colour.
		assertEquals(aty.getColor(R.color.unread), title.getCurrentTextColor());
		list.performItemClick(row, 3, list.getItemIdAtPosition(3));
		Intent detail = assertOpened(meeting.getJSONArray("list").getJSONObject(1).getString("newsId"), "会议新闻");
		// Setting up the detail screen for that story and idling must turn the row title to the
		// normal text colour.
		DetailActivity story = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		assertEquals("会议新闻", ((TextView) story.findViewById(R.id.txt_title)).getText().toString());
		ShadowLooper.idleMainLooper();
		TextView readTitle = (TextView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.txt_title);
		assertEquals(aty.getColor(R.color.text_color), readTitle.getCurrentTextColor());
	}

	@Test
	public void loadMoreAppendsUntilTheLastPageThenStops() throws Exception {
		XListView list = startOnServer();
		View footerContent = list.findViewById(R.id.xlistview_footer_content);
		// The footer content is visible while more pages remain.
		assertEquals(View.VISIBLE, footerContent.getVisibility());
		scrollToEnd(list);
		// More than 23 rows means the second page is in: two headers, 20 stories and the footer
		// make 23.
		AppHarness.idleUntil("the second page", () -> list.getCount() > 23);
		JSONArray all = category("1").getJSONArray("list");
		// The two pages together hold 25 stories, and after the last one the footer content hides.
		assertTitles(list, all, 25);
		assertEquals(View.GONE, footerContent.getVisibility());
		scrollToEnd(list);
		settle();
		// Scrolling again asks for nothing more, so the count stays 2 + 25 + 1.
		assertEquals(2 + 25 + 1, list.getCount());
	}

	@Test
	public void pullToRefreshAsksTheFirstPageAgainAndStops() throws Exception {
		XListView list = startOnServer();
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Child 0 is the refresh header, which has zero height while closed.
		assertEquals("the refresh header is closed until pulled", 0, list.getChildAt(0).getHeight());
		// A 300 px pull shows the loading hint at once.
		pull(list);
		assertEquals(aty.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		ShadowLooper.idleMainLooper();
		assertTrue(list.getChildAt(0).getHeight() > 0);
		// The hint returns to normal once the refreshed page has arrived.
		AppHarness.idleUntil("the refresh to stop",
				() -> aty.getString(R.string.xlistview_header_hint_normal).equals(hint.getText().toString()));
		// the header springs back as frames are drawn (Robolectric draws none by itself)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = aty.getWindow().getDecorView();
		// Draws one full frame of the window into an offscreen bitmap.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, list.getChildAt(0).getHeight());
		// The refresh brings back the same first 20 stories, not duplicated.
		assertTitles(list, category("1").getJSONArray("list"), 20);
	}

	@Test
	public void failedLoadOffersRetryAndCancelShowsTheEmptyText() throws Exception {
		AppHarness.useClosedPort();
		aty = Robolectric.buildActivity(MainAty.class).setup().get();
		AppHarness.idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(aty.getString(R.string.retryMes), shadowOf(first).getMessage().toString());
		// Retrying fails again, which shows a new dialog distinct from the first.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil("the retry to fail again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		View page = tab(0).getView();
		// While a dialog is open the empty text stays hidden; cancelling shows it with the error
		// message and hides the loading view.
		assertEquals(View.GONE, page.findViewById(R.id.txt_empty).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		TextView empty = (TextView) page.findViewById(R.id.txt_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(aty.getString(R.string.error_text), empty.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void eachNewsTabLoadsItsFirstPageWhenFirstShown() throws Exception {
		startOnServer();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) aty.findViewById(R.id.scrollabletabview)).getChildAt(0);
		// Tab 5 is left out here; it is not among the news-list tabs.
		for (int i : new int[] {1, 2, 3, 4, 6}) {
			settle();
			Fragment f = tab(i);
			// A tab not yet shown is either not created or has no adapter, so nothing loaded
			// early; settle first lets stray replies land.
			assertTrue(TAGS[i] + " loaded before shown", f == null
					|| ((XListView) f.getView().findViewById(R.id.listview)).getAdapter() == null);
			tabs.getChildAt(i).performClick();
			assertEquals(i, aty.viewPager.getCurrentItem());
			assertTrue(tabs.getChildAt(i).isSelected());
			assertFalse(tabs.getChildAt(0).isSelected());
			XListView list = (XListView) tab(i).getView().findViewById(R.id.listview);
			// The adapter is set when the first page arrives.
			AppHarness.idleUntil(TAGS[i] + "'s first page", () -> list.getAdapter() != null);
			ShadowLooper.idleMainLooper();
			JSONObject cat = category(CATEGORIES[i]);
			assertTitles(list, cat.getJSONArray("list"), cat.getJSONArray("list").size());
			MyGallery gallery = (MyGallery) list.findViewById(R.id.banner_gallery);
			assertEquals(cat.getJSONArray("head").getJSONObject(0).getString("newsId"),
					((NewsEntity) gallery.getAdapter().getItem(0)).newsId);
			// Position 2 is the first story row; only the knowledge tab, index 6, hides its
			// picture.
			int picture = list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.img_url).getVisibility();
			assertEquals(TAGS[i], i == 6 ? View.GONE : View.VISIBLE, picture);
		}
	}

	/** Tabs with a news list, and the first-page and more requests of each tab. */
	private static final int[] LIST_TABS = {0, 1, 2, 3, 4, 6};
	/**
	 * Message codes each tab's handler takes for its first page, by tab index; MORE holds the
	 * matching load-more codes.
	 */
	private static final int[] FIRST = {R.string.meeting, R.string.law, R.string.center, R.string.sound,
			R.string.publicf, R.string.picture, R.string.knowledge};
	private static final int[] MORE = {R.string.meeting_more, R.string.law_more, R.string.center_more,
			R.string.sound_more, R.string.publicf_more, R.string.picture_more, R.string.knowledge_more};

	@Test
	public void repliesWithoutBannerOpenTheTappedRowAndRefreshesShowNewStories() throws Exception {
		startOffline();
		for (int i : LIST_TABS) {
			XListView list = showOffline(i);
			// A first page with no head stories leaves a single header row, so position 1 is the
			// first story, a.
			reply(i, FIRST[i], 1, page(new String[0], "a", "h", "b"));
			assertEquals(1, list.getHeaderViewsCount());
			list.performItemClick(null, 1, 1);
			assertEquals(TAGS[i], "a", ((NewsEntity) shadowOf(aty).getNextStartedActivity().getSerializableExtra("news")).newsId);

			// a refresh brings a banner
			reply(i, FIRST[i], 1, page(new String[] {"h"}, "a", "h", "b"));
			// A refresh that has a head story adds the banner as a second header.
			assertEquals(2, list.getHeaderViewsCount());

			// the next one moves a story up into the banner and brings a new one to the top
			reply(i, FIRST[i], 1, page(new String[] {"a"}, "n", "a", "h", "b"));
			MyGallery gallery = (MyGallery) list.findViewById(R.id.banner_gallery);
			assertEquals(TAGS[i], "a", ((NewsEntity) gallery.getAdapter().getItem(0)).newsId);
			TextView top = (TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.txt_title);
			assertEquals(TAGS[i], "title n", top.getText().toString());
		}
	}

	@Test
	public void failedRefreshStopsAndKeepsTheStoriesShown() throws Exception {
		startOffline();
		for (int i : LIST_TABS) {
			XListView list = showOffline(i);
			reply(i, FIRST[i], 1, page(new String[0], "a", "b", "c"));
			// The list is laid out 800 high so the pull lands on it.
			layout(list, 800);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			pull(list);
			// Offline, the refresh fails with a new dialog; cancelling must reset the header hint
			// and keep the empty text hidden, since the three stories remain.
			awaitDialog(before).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
			assertEquals(TAGS[i], aty.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
			assertEquals(TAGS[i], View.GONE, tab(i).getView().findViewById(R.id.txt_empty).getVisibility());
		}
	}

	@Test
	public void failedOrEmptyLoadMoreStopsTheFooter() throws Exception {
		startOffline();
		String[] ids = new String[20];
		for (int n = 0; n < ids.length; n++) {
			ids[n] = "s" + n;
		}
		for (int i : LIST_TABS) {
			XListView list = showOffline(i);
			News first = page(new String[0], ids);
			// Twenty ids fill one page, and pagecount 2 with haveMore 1 mark that another page
			// exists.
			first.pagecount = "2";
			first.haveMore = "1";
			reply(i, FIRST[i], 1, first);
			TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
			// Two rounds: first the load-more fails and its dialog is cancelled, then the dialog
			// is dismissed and an empty reply with a null object is handed in.
			for (boolean failed : new boolean[] {true, false}) {
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				// A 300-high layout leaves the end off screen, so scrolling really reaches the
				// footer.
				layout(list, 300);
				scrollToEnd(list);
				assertEquals(aty.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
				AlertDialog retry = awaitDialog(before);
				if (failed) {
					retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				} else {
					retry.dismiss();
					reply(i, MORE[i], 1, null);
				}
				ShadowLooper.idleMainLooper();
				assertEquals(TAGS[i], aty.getString(R.string.xlistview_footer_hint_normal), hint.getText().toString());
				// Either way the footer hint resets and the count stays one header, 20 stories and
				// the footer.
				assertEquals(TAGS[i], 1 + 20 + 1, list.getCount());
			}
		}
	}

	/** MainAty with nothing listening on the server's port; the first tab's failure is left open. */
	private void startOffline() throws Exception {
		AppHarness.useClosedPort();
		aty = Robolectric.buildActivity(MainAty.class).setup().get();
		// dismiss closes the dialog without pressing either button, so no retry starts.
		awaitDialog(null).dismiss();
	}

	/** Shows tab i; its own first request fails and that dialog is closed without an answer. */
	private XListView showOffline(int i) {
		if (i > 0) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// Selecting the page makes the tab load for the first time, which fails offline.
			aty.viewPager.setCurrentItem(i);
			awaitDialog(before).dismiss();
		}
		return (XListView) tab(i).getView().findViewById(R.id.listview);
	}

	/** Hands tab i's handler a reply, as RequestDataUtils does. */
	private void reply(int i, int what, int arg1, Object obj) throws Exception {
		// Each tab declares its own private handler field, so it is looked up on the tab's
		// concrete class.
		Field field = tab(i).getClass().getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(tab(i));
		handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		// Idling at once means the reply is fully handled before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Head ids become banner stories and the rest list stories, each titled "title " plus its id,
	 * on a single last page.
	 */
	private static News page(String[] head, String... ids) {
		News news = new News();
		for (String id : head) {
			news.headNewsList.add(story(id));
		}
		for (String id : ids) {
			news.newsList.add(story(id));
		}
		news.currentpage = "1";
		news.pagecount = "1";
		news.haveMore = "0";
		return news;
	}

	private static NewsEntity story(String id) {
		NewsEntity e = new NewsEntity();
		e.newsId = id;
		e.title = "title " + id;
		return e;
	}

	private static void layout(View view, int height) {
		// Fixes the view at 480 wide and the given height, since no window lays it out here.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, height);
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moves from y 100 to 400 in 50 px steps, a 300 px pull; event times reuse y as a
		// millisecond offset.
		for (int y = 150; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Waits for a showing alert dialog other than the one given. */
	private static AlertDialog awaitDialog(AlertDialog previous) {
		AppHarness.idleUntil("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog must also be showing, so an earlier dismissed one does not count.
			return d != null && d != previous && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private XListView startOnServer() {
		AppHarness.useServer();
		// a finger drives the phone, as on a device
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		aty = Robolectric.buildActivity(MainAty.class).setup().get();
		XListView list = (XListView) aty.findViewById(R.id.listview);
		// A count above three means stories are in besides the headers and the footer.
		AppHarness.idleUntil("the first tab's news", () -> list.getAdapter() != null && list.getCount() > 3);
		return list;
	}

	/** Scrolls as a finger would until the footer row shows. */
	private static void scrollToEnd(XListView list) {
		// At most 20 half-height scrolls, stopping once the last row, the footer, is visible.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			ShadowLooper.idleMainLooper();
		}
	}

	private Fragment tab(int index) {
		// The tabs are child fragments of the fragment in the content container.
		return aty.getFragmentManager().findFragmentById(R.id.content).getChildFragmentManager()
				.findFragmentByTag(TAGS[index]);
	}

	/** Rows after the two header rows hold the first {@code count} items of the category, once each. */
	private static void assertTitles(XListView list, JSONArray items, int count) {
		// Two headers plus count stories plus one footer.
		assertEquals(2 + count + 1, list.getCount());
		for (int i = 0; i < count; i++) {
			assertEquals(items.getJSONObject(i).getString("title"), ((NewsEntity) list.getItemAtPosition(2 + i)).title);
		}
	}

	private Intent assertOpened(String newsId, String title) {
		Intent intent = shadowOf(aty).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(newsId, ((NewsEntity) intent.getSerializableExtra("news")).newsId);
		assertEquals(title, intent.getStringExtra("title"));
		return intent;
	}

	private static Bitmap dotsBitmap(ImageView dots) {
		return ((BitmapDrawable) dots.getDrawable()).getBitmap();
	}

	private static JSONObject category(String id) throws Exception {
		// Read fresh on each call from the file the local server serves, relative to the working
		// directory.
		String json = new String(Files.readAllBytes(Paths.get("stubs/server/news.json")), StandardCharsets.UTF_8);
		return JSON.parseObject(json).getJSONObject("categories").getJSONObject(id);
	}

	/** Lets any reply that is on its way arrive. */
	private static void settle() throws InterruptedException {
		// Ten rounds of idling with 30 ms sleeps give replies from background threads time to post
		// back to the main looper.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
	}
}
