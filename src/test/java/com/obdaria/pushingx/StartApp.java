/*
 * Runs the app's start path as a test. It starts the local server, launches GuideAty with a
 * launcher intent, waits until GuideAty starts its next activity, builds MainAty from that intent
 * and prints the first tab's titles to standard out. Only a timeout in idleUntil or a failed cast
 * makes it fail.
 */
package com.obdaria.pushingx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaria.pushingx.activity.GuideAty;
import com.obdaria.pushingx.activity.MainAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: the news server stand-in on a free local port, GuideAty launched as the
 * launcher does, followed to MainAty; prints the titles the first tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("news server stand-in at " + AppHarness.useServer());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obdaria.pushingx", GuideAty.class.getName());
		final GuideAty guide = Robolectric.buildActivity(GuideAty.class, launch).setup().get();
		// peek leaves the intent queued, and getNextStartedActivity below removes it.
		AppHarness.idleUntil("GuideAty to go on", () -> shadowOf(guide).peekNextStartedActivity() != null);
		Intent next = shadowOf(guide).getNextStartedActivity();
		System.out.println("GuideAty went on to " + next.getComponent().getShortClassName());
		ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class, next).setup();
		final View root = main.get().getWindow().getDecorView();
		final ListView list = (ListView) root.findViewById(R.id.listview);
		// getCount includes the header and footer views, so more than 3 means data rows are there.
		AppHarness.idleUntil("the first tab's news", () -> list.getAdapter() != null && list.getCount() > 3);
		System.out.println("First tab (" + ((TextView) root.findViewById(R.id.txt_title)).getText() + "):");
		// Skipping the header and footer positions makes the cast to NewsEntity see only data
		// rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getItemAtPosition(i);
			System.out.println("  " + ((com.obdaria.pushingx.entity.NewsEntity) item).title);
		}
	}
}
