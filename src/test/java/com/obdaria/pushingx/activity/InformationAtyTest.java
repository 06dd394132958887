/*
 * Tests the favourites list screen, with rows inserted straight through DBManager before the
 * activity is built. start seeds ids from 2001 upward and returns the set-up controller, and open
 * unwraps it. Paging is driven by scrolling: the window is laid out in a fixed 480 by 800 box,
 * because nothing lays it out here. scrollToEnd then idles the looper until the adapter reaches a
 * target count or its rounds run out.
 */
package com.obdaria.pushingx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Favourite news: 20 at a time, more on scrolling to the end, tap opens, long press deletes. */
@RunWith(RobolectricTestRunner.class)
public class InformationAtyTest {

	private InformationAty open(int favourites) {
		return start(favourites).get();
	}

	private ActivityController<InformationAty> start(int favourites) {
		DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
		// Favourite i gets id 2000 + i, so zero-based row 24 is id 2025.
		for (int i = 1; i <= favourites; i++) {
			NewsEntity news = new NewsEntity();
			news.newsId = String.valueOf(2000 + i);
			news.title = "收藏 " + i;
			news.reserve = "会议新闻";
			db.insertFavouriteEntity(news);
		}
		return Robolectric.buildActivity(InformationAty.class).setup();
	}

	/** Scrolls to the end as a finger would and lets the next page, if any, come in. */
	private static void scrollToEnd(ListView list, int until) {
		View root = list.getRootView();
		layout(root);
		// Scrolling to the last row, the footer when one is present, is what makes the screen load
		// its next page.
		list.smoothScrollToPosition(list.getCount() - 1);
		// Up to 50 rounds of 100 ms, about five seconds of looper time; it stops early once the
		// adapter holds until rows, and otherwise just runs out, so callers assert the count
		// afterwards.
		for (int i = 0; i < 50 && list.getAdapter().getCount() < until; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			layout(root);
		}
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	@Test
	public void loadsTheNextTwentyAtTheEndAndOpensTheRightStory() {
		InformationAty aty = open(45);
		ListView list = (ListView) aty.findViewById(R.id.listView);
		// The adapter count includes footer rows, so they are subtracted to count stories: 45
		// favourites show 20 at first.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());

		scrollToEnd(list, 40);
		assertEquals(40, list.getAdapter().getCount() - list.getFooterViewsCount());

		// Position 24 is the fifth story of the second page, id 2025.
		list.performItemClick(null, 24, 24);
		Intent detail = shadowOf(aty).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2025", ((NewsEntity) detail.getSerializableExtra("news")).newsId);
		assertEquals("会议新闻", detail.getStringExtra("title"));
	}

	@Test
	public void exactlyTwentyKeepOneFooterOnReturnAndEndWithoutRepeats() {
		ActivityController<InformationAty> controller = start(20);
		ListView list = (ListView) controller.get().findViewById(R.id.listView);
		assertEquals(1, list.getFooterViewsCount());
		// Going through stop and restart must not add a second footer.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list, 40);
		// With exactly 20 favourites the next page is empty, so the footer is removed and no rows
		// repeat.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void longPressAsksAndDeletesTheLastOneLeavingTheEmptyText() {
		InformationAty aty = open(1);
		ListView list = (ListView) aty.findViewById(R.id.listView);
		assertEquals(View.GONE, aty.findViewById(R.id.txt_null).getVisibility());
		// The listener is called directly with a null view; position 0 picks the only favourite.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DBManager.getInstance(aty).queryFavouriteEntity(entity("2001")));
		// Deleting the last favourite empties the adapter and shows the empty text.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, aty.findViewById(R.id.txt_null).getVisibility());
	}

	@Test
	public void withNoFavouritesShowsTheEmptyText() {
		InformationAty aty = open(0);
		assertEquals(View.VISIBLE, aty.findViewById(R.id.txt_null).getVisibility());
	}

	private static NewsEntity entity(String newsId) {
		NewsEntity news = new NewsEntity();
		news.newsId = newsId;
		return news;
	}
}
