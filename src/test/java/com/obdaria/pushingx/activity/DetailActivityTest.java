/*
 * Drives DetailActivity under Robolectric with a news entity and a title extra, then checks what
 * the page and its two popup menus do. Each test starts from open(), which points the app at the
 * local server through AppHarness and builds the activity. The shadow WebView never finishes
 * loading by itself, so tests call onPageFinished by hand. The JavaScript bridge registered as
 * "news" is read through reflection in call(). The popups are reached through the private fields
 * mPopupWindow and mBottomPopup, so renaming those fields breaks popupList.
 */
package com.obdaria.pushingx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** The detail page of story 1001 from the server stand-in, opened from the meeting tab. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private String url;
	private NewsEntity news;
	private DetailActivity activity;

	@Before
	public void open() {
		// Story and image URLs below are formed by plain concatenation onto this base.
		url = AppHarness.useServer();
		news = new NewsEntity();
		news.newsId = "1001";
		news.title = "大会隆重开幕 代表齐聚共商发展大计";
		news.newsUrl = url + "news/1001";
		// The title extra is what the title bar shows and what a favourite stores in reserve; the
		// offline test builds the same extras again.
		Intent intent = new Intent().putExtra("news", news).putExtra("title", "会议新闻");
		activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheStoryWithItsPicturesOnceThePageAndTheReplyAreIn() throws Exception {
		WebView web = (WebView) activity.findViewById(R.id.webview);
		final View progress = activity.findViewById(R.id.load_progressBar);
		// Only the local template page is loaded into the WebView; the story body reaches it later
		// through the bridge, not by loading newsUrl.
		assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("会议新闻", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
		// Invoked directly to tell the activity the template is ready, since the shadow never
		// finishes a load.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/newspage.html");
		// The progress bar going GONE marks that both the page and the server reply are in;
		// idleUntil runs the looper until the condition holds.
		AppHarness.idleUntil("the detail reply", () -> progress.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("javascript:initialize()", shadowOf(web).getLastEvaluatedJavascript());

		Object bridge = shadowOf(web).getJavascriptInterface("news");
		String body = call(bridge, "getBody");
		// Image placeholders in the body must be replaced by img tags pointing at the server's img
		// folder, and the next check ensures no placeholder marker survives.
		assertTrue(body, body.contains("src='" + url + "img/blue.png'"));
		assertTrue(body, body.contains("src='" + url + "img/purple.png'"));
		assertFalse(body, body.contains("<!--IMG#"));
		assertTrue(body, body.contains("代表们结合本地实际"));
		assertEquals(news.title, call(bridge, "getTitle"));
	}

	@Test
	public void showsTheStoryWhenThePageFinishesLongAfterTheReply() throws Exception {
		WebView web = (WebView) activity.findViewById(R.id.webview);
		Object bridge = shadowOf(web).getJavascriptInterface("news");
		// The bridge returning the title means the reply was handled before the page finished.
		AppHarness.idleUntil("the detail reply", () -> news.title.equals(call(bridge, "getTitle")));
		// Three idle seconds let any timed step run out before the late page-finished call, which
		// must still hide the progress and run initialize.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/newspage.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.load_progressBar).getVisibility());
		assertEquals("javascript:initialize()", shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void linksOpenOutsideThePageAndOneNoAppTakesIsIgnored() {
		WebView web = (WebView) activity.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true keeps the WebView from navigating itself; the link instead leaves as a
		// started activity whose data is the tapped URL.
		assertTrue(client.shouldOverrideUrlLoading(web, url + "news/1002"));
		assertEquals(Uri.parse(url + "news/1002"), shadowOf(activity).getNextStartedActivity().getData());
		// With checkActivities(true), startActivity throws when no activity resolves the intent,
		// so the unknown scheme below checks that this failure is absorbed and still reported as
		// handled.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "nosuchscheme:1002"));
	}

	@Test
	public void cancellingAFailedRequestKeepsTheProgress() throws Exception {
		// Every request now fails, so the activity shows its retry dialog; cancelling it must
		// leave the progress bar showing rather than revealing an empty page.
		AppHarness.useClosedPort();
		Intent intent = new Intent().putExtra("news", news).putExtra("title", "会议新闻");
		DetailActivity offline = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		AppHarness.idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.load_progressBar).getVisibility());
	}

	@Test
	public void menuSharesTheLinkAndFavouritesThenUnfavourites() throws Exception {
		ListView menu = openMenu();
		// Position 0 is share: the send intent is wrapped in a chooser and carries the title and
		// link separated by a newline.
		menu.performItemClick(null, 0, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(news.title + "\n" + news.newsUrl, send.getStringExtra(Intent.EXTRA_TEXT));

		DBManager db = DBManager.getInstance(activity);
		// Position 1 toggles the favourite, and its label is read from a freshly opened menu each
		// time, so the adapter must reflect the stored state whenever the popup is shown.
		menu = openMenu();
		assertEquals(activity.getString(R.string.store), itemText(menu, 1, R.id.txt_popup));
		menu.performItemClick(null, 1, 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.queryFavouriteList(0).size());
		assertEquals("1001", db.queryFavouriteList(0).get(0).newsId);
		// reserve holds the title extra of the screen the story was opened from.
		assertEquals("会议新闻", db.queryFavouriteList(0).get(0).reserve);

		menu = openMenu();
		assertEquals(activity.getString(R.string.cancel_store), itemText(menu, 1, R.id.txt_popup));
		menu.performItemClick(null, 1, 1);
		assertFalse(db.queryFavouriteEntity(news));
		assertEquals(activity.getString(R.string.store), itemText(openMenu(), 1, R.id.txt_popup));
	}

	@Test
	public void textSizeRunsThePageFunctionAndIsMarkedNextTime() throws Exception {
		WebView web = (WebView) activity.findViewById(R.id.webview);
		ListView sizes = openSizes();
		// Position 2 is marked before any choice, so it is the default size; choosing position 0
		// loads the super-big size function as a javascript: URL and moves the mark there.
		assertEquals(View.VISIBLE, itemView(sizes, 2).findViewById(R.id.img_text).getVisibility());
		sizes.performItemClick(null, 0, 0);
		assertEquals("javascript: showSuperBigSize()", shadowOf(web).getLastLoadedUrl());
		sizes = openSizes();
		assertEquals(View.VISIBLE, itemView(sizes, 0).findViewById(R.id.img_text).getVisibility());
		assertEquals(View.INVISIBLE, itemView(sizes, 2).findViewById(R.id.img_text).getVisibility());
	}

	private ListView openMenu() throws Exception {
		// Clicking linear_menu shows the options popup, which popupList then requires to be
		// showing.
		activity.findViewById(R.id.linear_menu).performClick();
		return popupList("mPopupWindow");
	}

	private ListView openSizes() throws Exception {
		// Menu position 2 opens the text-size popup, held in a separate field.
		openMenu().performItemClick(null, 2, 2);
		return popupList("mBottomPopup");
	}

	private ListView popupList(String field) throws Exception {
		// Reads a private PopupWindow field of the activity by name.
		Field f = DetailActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(activity);
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.listView);
	}

	private static View itemView(ListView list, int position) {
		// Builds a fresh row with no recycled view, so it reflects the adapter's current state
		// even though the popup list is never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String itemText(ListView list, int position, int id) {
		return ((TextView) itemView(list, position).findViewById(id)).getText().toString();
	}

	private static String call(Object bridge, String name) throws Exception {
		// getMethod finds only public methods; setAccessible covers a bridge class that is itself
		// not public.
		Method m = bridge.getClass().getMethod(name);
		m.setAccessible(true);
		return (String) m.invoke(bridge);
	}
}
