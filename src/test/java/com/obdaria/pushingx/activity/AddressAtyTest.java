/*
 * Opens AddressAty the way the app does, by tapping the first banner item in MainAty's news centre
 * tab, then taps the go control on a row. With a last known GPS location set on the shadow
 * LocationManager, go starts a VIEW intent whose URI carries origin and destination. Without one,
 * it shows a waiting toast and starts nothing.
 */
package com.obdaria.pushingx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaria.pushingx.AppHarness;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.fragment.CenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The address list, opened from the news centre's map banner item, and its "go" navigation. */
@RunWith(RobolectricTestRunner.class)
public class AddressAtyTest {

	/** Opens the news centre tab, taps its first banner item (map "true") and starts what it asks for. */
	private AddressAty openFromBanner() {
		AppHarness.useServer();
		final MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		// Page 2 of the pager is the news centre.
		main.viewPager.setCurrentItem(2);
		Fragment center = null;
		// CenterFragment is looked for among the child fragments of the fragment in R.id.content,
		// and the last match is kept. If there is none, center stays null and the next line
		// throws.
		for (Fragment f : main.getFragmentManager().findFragmentById(R.id.content)
				.getChildFragmentManager().getFragments()) {
			if (f instanceof CenterFragment) {
				center = f;
			}
		}
		final View centerView = center.getView();
		// The banner gallery appears only after its data has arrived.
		AppHarness.idleUntil("the news centre banner", () -> centerView.findViewById(R.id.banner_gallery) != null);
		((Gallery) centerView.findViewById(R.id.banner_gallery)).performItemClick(null, 0, 0);
		// Robolectric only records the started intent, so the test builds AddressAty itself from
		// that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddressAty.class.getName(), intent.getComponent().getClassName());
		AddressAty aty = Robolectric.buildActivity(AddressAty.class, intent).setup().get();
		// Idling the looper fills the list before the tests read its rows.
		shadowOf(Looper.getMainLooper()).idle();
		return aty;
	}

	private void tapGo(AddressAty aty, int row) {
		ListView list = (ListView) aty.findViewById(R.id.listview);
		// row is a child index among the laid-out rows, not an adapter position.
		list.getChildAt(row).findViewById(R.id.linear_go).performClick();
	}

	@Test
	public void goNavigatesFromTheKnownLocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.95);
		here.setLongitude(116.3);
		// The location is set before the activity is built, so AddressAty can see it from the
		// start.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AddressAty aty = openFromBanner();

		ListView list = (ListView) aty.findViewById(R.id.listview);
		assertEquals(3, list.getCount());
		assertEquals("代表驻地服务点", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());

		tapGo(aty, 1);
		Intent navi = shadowOf(aty).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		String uri = navi.getData().toString();
		// Origin is the set location as latitude,longitude. Destination is the coordinates of the
		// tapped row.
		assertTrue(uri, uri.contains("origin=39.95,116.3"));
		assertTrue(uri, uri.contains("destination=39.9142,116.3581"));

		aty.findViewById(R.id.linear_back).performClick();
		assertTrue(aty.isFinishing());
	}

	@Test
	public void goWithoutLocationShowsTheWaitingToast() {
		AddressAty aty = openFromBanner();
		tapGo(aty, 0);
		assertEquals("正在获取当前位置，请稍后", ShadowToast.getTextOfLatestToast());
		// Null means no activity was started.
		assertNull(shadowOf(aty).getNextStartedActivity());
	}
}
