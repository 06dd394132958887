/*
 * Drives the pictures tab, the image viewer and the favourites screen under Robolectric, against
 * AppHarness's local server, or with entries built here. Helpers walk MultiColumnListView's view
 * tree, count items as the children of its two column groups, and scroll to the end to trigger
 * load-more. The tests check paging, the retry after a failed load, the popup menu's favourite
 * toggle and share text, and that the favourites list is rebuilt on resume. Toasts, dialogs and
 * started intents are read from Robolectric shadows.
 */
package com.obdaria.pushingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.obdaria.pushingx.activity.ImageAty;
import com.obdaria.pushingx.activity.MainAty;
import com.obdaria.pushingx.activity.PictureAty;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures tab (category 6: 20 on the first page, 3 more on the second), the image viewer's
 * menu and the favourite pictures screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** Opens the pictures tab (page 5) of MainAty and waits for its first page. */
	private MultiColumnListView openPictureTab(MainAty main) {
		// Page 5 of MainAty's pager is the pictures tab. Its list is not there at once, so the
		// test waits until it is found and visible.
		main.viewPager.setCurrentItem(5);
		final MultiColumnListView[] found = new MultiColumnListView[1];
		// The one-element array lets the lambda hand the found list back out.
		AppHarness.idleUntil("the picture tab's list", () -> {
			found[0] = find(main.viewPager);
			return found[0] != null && found[0].getVisibility() == View.VISIBLE;
		});
		return found[0];
	}

	/**
	 * Depth-first search that returns the first MultiColumnListView under the given view, or null.
	 */
	private static MultiColumnListView find(View view) {
		if (view instanceof MultiColumnListView) {
			return (MultiColumnListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MultiColumnListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The two columns of the stand-in list. */
	private static ViewGroup column(MultiColumnListView list, int i) {
		// The list's first child is taken as the holder of the two columns, left at index 0 and
		// right at index 1.
		return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(i);
	}

	private static int itemCount(MultiColumnListView list) {
		return column(list, 0).getChildCount() + column(list, 1).getChildCount();
	}

	private static String title(View item) {
		return ((TextView) item.findViewById(R.id.txt_title)).getText().toString();
	}

	private static void scrollToEnd(MultiColumnListView list) {
		// Waits until the content is taller than the list, so scrolling by the content height
		// actually reaches the end.
		AppHarness.idleUntil("the list laid out", () -> list.getChildAt(0).getHeight() > list.getHeight());
		list.scrollTo(0, list.getChildAt(0).getHeight());
	}

	@Test
	public void pictureTabLoadsMoreThenOpensImageAtTappedPicture() {
		AppHarness.useServer();
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		MultiColumnListView list = openPictureTab(main);
		assertEquals(20, itemCount(list));
		// items alternate left and right: 6003 left, 6004 right
		assertEquals("代表步入会场", title(column(list, 0).getChildAt(0)));
		assertEquals("会场全景", title(column(list, 1).getChildAt(0)));

		scrollToEnd(list);
		// The second page adds 3 items, giving 23. The next scroll to the end asks for a third
		// page, and the reply with nothing in it brings the no-more toast.
		AppHarness.idleUntil("the second page", () -> itemCount(list) == 23);
		scrollToEnd(list);
		AppHarness.idleUntil("no more", () -> "没有更多数据了,请情稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(23, itemCount(list));

		// Items alternate columns, 0 left, 1 right, 2 left, 3 right, so child 1 of the right
		// column is item 3, which is the position expected in the intent.
		View fourth = column(list, 1).getChildAt(1);
		String tapped = title(fourth);
		fourth.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("position", -1));
		assertEquals(23, ((List<?>) intent.getSerializableExtra("newsList")).size());
		assertEquals(tapped, ((NewsEntity) intent.getSerializableExtra("news")).title);

		ImageAty image = Robolectric.buildActivity(ImageAty.class, intent).setup().get();
		assertEquals("精彩图片", ((TextView) image.findViewById(R.id.txt_title)).getText().toString());
		android.support.v4.view.ViewPager pager =
				(android.support.v4.view.ViewPager) image.findViewById(R.id.pager);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void failedLoadMoreIsCancelledAndAskedAgainLater() throws Exception {
		AppHarness.useServer();
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		MultiColumnListView list = openPictureTab(main);
		// Switching to a closed port only after the first page has loaded makes the next load-more
		// fail.
		AppHarness.useClosedPort();
		scrollToEnd(list);
		AppHarness.idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button cancels the retry, so the count stays at 20.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(20, itemCount(list));

		// With the server back, scrolling to the top and then to the end triggers load-more again.
		AppHarness.useServer();
		list.scrollTo(0, 0);
		scrollToEnd(list);
		AppHarness.idleUntil("the second page", () -> itemCount(list) == 23);
	}

	/** The menu's list, from the popup window ImageAty shows on the menu button. */
	private static ListView openMenu(ImageAty image) {
		image.findViewById(R.id.linear_menu).performClick();
		// The popup's view is taken as the last one added to the window manager.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(image.getWindowManager())).getViews();
		ListView menu = (ListView) views.get(views.size() - 1).findViewById(R.id.listView);
		assertNotNull(menu);
		// The menu is measured and laid out by hand so getChildAt returns its rows.
		menu.measure(0, 0);
		menu.layout(0, 0, 400, 400);
		return menu;
	}

	private static String menuText(ListView menu, int i) {
		return ((TextView) menu.getChildAt(i).findViewById(R.id.txt_popup)).getText().toString();
	}

	private static ArrayList<NewsEntity> pictures() {
		ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
		for (int i = 0; i < 3; i++) {
			NewsEntity news = new NewsEntity();
			// Gives ids 6003, 6004 and 6005.
			news.newsId = "600" + (i + 3);
			news.title = "图片" + i;
			news.newsUrl = "http://127.0.0.1/news/" + news.newsId;
			list.add(news);
		}
		return list;
	}

	private static Intent imageIntent(ArrayList<NewsEntity> list, int position) {
		return new Intent().putExtra("newsList", list).putExtra("position", position)
				.putExtra("news", list.get(position)).putExtra("title", "精彩图片");
	}

	@Test
	public void favouriteAndShareFollowThePagedPicture() {
		ArrayList<NewsEntity> list = pictures();
		ImageAty image = Robolectric.buildActivity(ImageAty.class, imageIntent(list, 0)).setup().get();
		((android.support.v4.view.ViewPager) image.findViewById(R.id.pager)).setCurrentItem(1);
		DBManager db = DBManager.getInstance(image);

		ListView menu = openMenu(image);
		assertEquals("收藏", menuText(menu, 1));
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(db.queryImageEntity(list.get(1)));
		assertFalse(db.queryImageEntity(list.get(0)));
		// The saved entry's reserve holds the title passed in the intent.
		assertEquals("精彩图片", db.queryImageList().get(0).reserve);

		menu = openMenu(image);
		assertEquals("取消收藏", menuText(menu, 1));
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals("您已经取消收藏了", ShadowToast.getTextOfLatestToast());
		assertFalse(db.queryImageEntity(list.get(1)));

		menu = openMenu(image);
		// Row 0 is share. The chooser wraps a SEND intent carrying the paged picture's title and
		// URL.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent chooser = shadowOf(image).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("图片1\nhttp://127.0.0.1/news/6004", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void favouritePicturesListAgainOnResumeAndOpenImage() {
		ActivityController<PictureAty> controller = Robolectric.buildActivity(PictureAty.class).setup();
		PictureAty aty = controller.get();
		MultiColumnListView grid = (MultiColumnListView) aty.findViewById(R.id.listview);
		assertEquals(0, itemCount(grid));
		assertEquals(View.VISIBLE, aty.findViewById(R.id.txt_null).getVisibility());

		NewsEntity picture = pictures().get(2);
		DBManager.getInstance(aty).insertImageEntity(picture);
		// A pause and resume must reload the list from the database to show the inserted picture.
		controller.pause().resume();
		assertEquals(1, itemCount(grid));
		assertEquals(View.GONE, aty.findViewById(R.id.txt_null).getVisibility());

		// The single entry sits in the left column, so the intent has position 0 and a list of
		// size 1.
		column(grid, 0).getChildAt(0).performClick();
		Intent intent = shadowOf(aty).getNextStartedActivity();
		assertEquals(ImageAty.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals("6005", ((NewsEntity) intent.getSerializableExtra("news")).newsId);
		assertEquals(1, ((List<?>) intent.getSerializableExtra("newsList")).size());
	}
}
