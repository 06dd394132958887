package com.obdaria.pushingx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.DetailActivity;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.RequestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** RequestDataUtils' error paths: a server error code, and a server that cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class RequestDataUtilsTest {

	private final List<Message> replies = new ArrayList<>();

	@Test
	public void serverErrorShowsItsDescription() {
		AppHarness.useServer();
		NewsEntity news = new NewsEntity();
		news.newsId = "no-such-news";
		Intent intent = new Intent().putExtra("news", news).putExtra("title", "会议新闻");
		Robolectric.buildActivity(DetailActivity.class, intent).setup();
		AlertDialog dialog = awaitDialog(null);
		assertEquals("没有找到该新闻: no-such-news", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void serverErrorClosesTheProgressDialog() {
		AppHarness.useServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> datas = new HashMap<>();
		datas.put("renda", JsonTools.generateDetailRequest(
				new RequestBean(activity.getString(R.string.GetNewsDetail), "no-such-news")));
		RequestDataUtils.getInstance().requestData(
				new RequestBaseBean(activity, R.string.GetNewsDetail, datas, null, true));
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		awaitDialog(progress);
		assertFalse(progress.isShowing());
	}

	@Test
	public void unreachableServerOffersRetryAndCancelTellsTheCaller() throws Exception {
		AppHarness.useClosedPort();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestDataUtils.getInstance().requestData(request(activity));
		AlertDialog first = awaitDialog(null);
		assertEquals(activity.getString(R.string.retryMes), shadowOf(first).getMessage().toString());

		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog second = awaitDialog(first);
		assertFalse(first.isShowing());
		assertTrue(replies.isEmpty());

		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil("the failure", () -> !replies.isEmpty());
		Message msg = replies.get(0);
		assertEquals(R.string.CheckUpdate, msg.what);
		assertEquals(-1, msg.arg1);
		assertEquals("服务器无响应,请稍后再试", msg.obj);
	}

	@Test
	public void noNetworkTellsTheCallerSo() throws Exception {
		AppHarness.useClosedPort();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		RequestDataUtils.getInstance().requestData(request(activity));
		awaitDialog(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.idleUntil("the failure", () -> !replies.isEmpty());
		assertEquals("网络不给力,请稍后再试", replies.get(0).obj);
	}

	private RequestBaseBean request(Activity activity) {
		HashMap<String, String> datas = new HashMap<>();
		datas.put("renda", JsonTools.generateUpdateRequest(new RequestBean(activity.getString(R.string.CheckUpdate))));
		return new RequestBaseBean(activity, R.string.CheckUpdate, datas, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				replies.add(copy);
			}
		});
	}

	/** Waits for a showing alert dialog other than the one given. */
	private AlertDialog awaitDialog(AlertDialog previous) {
		AppHarness.idleUntil("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != previous && d.isShowing();
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(previous, dialog);
		return dialog;
	}
}
