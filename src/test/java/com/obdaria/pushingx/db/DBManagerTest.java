/*
 * Checks DBManager's favourites and the content provider under them. News favourites, picture
 * favourites and plain cached news are stored in the table behind the provider, and the test shows
 * they are told apart. queryFavouriteList pages news favourites twenty at a time by offset,
 * queryImageList returns only pictures, and deleting a picture favourite leaves a news favourite
 * with the same id. One test reads the private read-write lock to check that failed reads release
 * their read lock.
 */
package com.obdaria.pushingx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obdaria.pushingx.entity.NewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Favourites kept by DBManager in the table behind NewsEntityProvider (registered from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static NewsEntity news(String id) {
		NewsEntity e = new NewsEntity();
		e.newsId = id;
		e.title = "title " + id;
		e.imgUrl = "http://localhost/img/" + id + ".png";
		return e;
	}

	private static List<String> ids(List<NewsEntity> list) {
		List<String> ids = new ArrayList<>();
		for (NewsEntity e : list) {
			ids.add(e.newsId);
		}
		return ids;
	}

	@Test
	public void failedReadsReleaseTheReadLock() throws Exception {
		DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
		Field field = DBManager.class.getDeclaredField("lock");
		field.setAccessible(true);
		// The lock is private, so it is taken by reflection; a read count of zero after each call
		// shows the lock was released even when the read failed.
		ReentrantReadWriteLock lock = (ReentrantReadWriteLock) field.get(db);
		// A null id finds nothing and returns false rather than throwing.
		assertFalse(db.queryFavouriteEntity(news(null)));
		assertEquals(0, lock.getReadLockCount());
		try {
			// A null key throws IllegalArgumentException, caught here so the lock count can still
			// be checked after the failure.
			db.getListResponseEntity(null);
		} catch (IllegalArgumentException e) {
			// a null page key cannot be bound
		}
		assertEquals(0, lock.getReadLockCount());
	}

	@Test
	public void rowUriFromInsertDeletesThatRow() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("newsId", "a");
		// The provider returns a row URI ending in the new row's id.
		Uri row = resolver.insert(Provider.CONTENT_URI, values);
		// The second row's newsId equals the first row's id, so deleting through the row URI must
		// match on the row id and leave that second row.
		values.put("newsId", String.valueOf(ContentUris.parseId(row)));
		resolver.insert(Provider.CONTENT_URI, values);
		assertEquals(1, resolver.delete(row, null, null));
		Cursor left = resolver.query(Provider.CONTENT_URI, new String[] {"newsId"}, null, null, null);
		assertTrue(left.moveToFirst());
		assertEquals(String.valueOf(ContentUris.parseId(row)), left.getString(0));
		assertEquals(1, left.getCount());
		left.close();
	}

	@Test
	public void favouritesComeBackInPagesOfTwentyApartFromPictures() {
		DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
		List<String> kept = new ArrayList<>();
		for (int i = 1; i <= 45; i++) {
			db.insertFavouriteEntity(news(String.valueOf(i)));
			kept.add(String.valueOf(i));
		}
		db.insertImageEntity(news("900"));
		db.insertImageEntity(news("901"));
		db.insertNewsEntity(news("902")); // a plain cached row is neither

		// Offsets 0, 20 and 40 give 20, 20 and 5 of the 45 favourites, in insertion order.
		List<NewsEntity> first = db.queryFavouriteList(0);
		List<NewsEntity> second = db.queryFavouriteList(20);
		List<NewsEntity> third = db.queryFavouriteList(40);
		assertEquals(20, first.size());
		assertEquals(20, second.size());
		assertEquals(5, third.size());
		List<String> all = ids(first);
		all.addAll(ids(second));
		all.addAll(ids(third));
		assertEquals(kept, all);
		assertEquals("title 41", third.get(0).title);
		// Favourite rows read back with standby "message" and picture rows with "pic".
		assertEquals("message", third.get(0).standby);

		List<NewsEntity> pictures = db.queryImageList();
		assertEquals(List.of("900", "901"), ids(pictures));
		assertEquals("pic", pictures.get(0).standby);
		// Each query sees only its own kind: 900 is a picture but not a news favourite, and 7 the
		// reverse.
		assertTrue(db.queryImageEntity(news("900")));
		assertFalse(db.queryFavouriteEntity(news("900")));
		assertTrue(db.queryFavouriteEntity(news("7")));
		assertFalse(db.queryImageEntity(news("7")));

		// removing a picture favourite leaves a news favourite with the same id
		db.insertImageEntity(news("7"));
		db.deleteFavouriteImage("7");
		assertTrue(db.queryFavouriteEntity(news("7")));
		assertEquals(2, db.queryImageList().size());
	}
}
