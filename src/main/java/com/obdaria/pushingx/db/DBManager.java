/*
 * Wraps reads and writes of the news table behind a singleton that reaches the content provider
 * through the ContentResolver of a stored Context. One table holds several kinds of row, told
 * apart by columns: standby marks favourites (MSG) and saved images (PIC), while cached list rows
 * carry their page key in spare and their list name in reserve. Writers take the write half of one
 * fair read-write lock and readers the read half, so no read made through this manager overlaps a
 * write made through it. getInstance must be called first, because it stores the Context that the
 * database calls go through.
 */
package com.obdaria.pushingx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdaria.pushingx.entity.News;
import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DBManager {
    /**
     * Static and replaced on every getInstance call, so each instance method uses whichever
     * Context was passed most recently.
     */
    private static Context context;
    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order, so a steady stream of
     * readers cannot keep a writer waiting indefinitely.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();
    private static DBManager single = null;
    /**
     * Written to standby to tag a favourite row; favourite queries and deletes filter on this
     * value.
     */
    private static final String MSG = "message";
    /**
     * Written to standby to tag a saved image row, keeping image rows apart from favourite rows
     * for the same newsId.
     */
    private static final String PIC = "pic";

    /**
     * Builds the instance only on the first call; later calls return the same object but still
     * swap in the new Context.
     */
    public static DBManager getInstance(Context c) {
        context = c;
        if (null == single) {
            single = new DBManager();
            new DatabaseHelper(context);
        }
        return single;
    }

    private DBManager() {
    }

    /**
     * Overwrites the eight content columns of the rows whose newsId equals newsEntity.newsId,
     * leaving spare, reserve and standby untouched.
     */
    public void updateNewsEntity(NewsEntity newsEntity) {
        writeLock.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("newsId", newsEntity.newsId);
            values.put("title", newsEntity.title);
            values.put("source", newsEntity.source);
            values.put("sourceUrl", newsEntity.sourceUrl);
            values.put("newsUrl", newsEntity.newsUrl);
            values.put("newsTime", newsEntity.newsTime);
            values.put("imgUrl", newsEntity.imgUrl);
            values.put("description",
                    newsEntity.description);
            // The id becomes the last path segment. When the URI matches the provider's
            // single-item pattern, its update compares that segment with the newsId column. That
            // pattern accepts digits only.
            Uri uri = Uri.withAppendedPath(Provider.CONTENT_URI,
                    newsEntity.newsId);
            context.getContentResolver().update(uri, values, null, null);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Stores a plain row with only the eight content columns set; the provider fills spare,
     * reserve and standby with empty strings.
     */
    public void insertNewsEntity(NewsEntity newsEntity) {
        writeLock.lock();
        try {
            insertData(newsEntity);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Adds a favourite row that copies the content columns plus reserve and tags standby with MSG.
     * spare is left for the provider to default to an empty string. Nothing checks for an existing
     * favourite, so calling this twice for one newsId stores two favourite rows.
     */
    public void insertFavouriteEntity(NewsEntity newsEntity) {
        writeLock.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("newsId", newsEntity.newsId);
            values.put("title", newsEntity.title);
            values.put("source", newsEntity.source);
            values.put("sourceUrl", newsEntity.sourceUrl);
            values.put("newsUrl", newsEntity.newsUrl);
            values.put("newsTime", newsEntity.newsTime);
            values.put("imgUrl", newsEntity.imgUrl);
            values.put("description",
                    newsEntity.description);
            values.put("reserve", newsEntity.reserve);
            values.put("standby", MSG);
            context.getContentResolver().insert(Provider.CONTENT_URI,
                    values);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Tells whether a favourite exists for this newsId: the cursor has a first row only when some
     * row matched. A null cursor or any exception yields false.
     */
    public boolean queryFavouriteEntity(NewsEntity newsEntity) {
        // Taken before the try block so that the finally block only ever releases a lock this
        // thread holds.
        readLock.lock();
        String selected = "newsId=? and standby=?";
        String[] projection = new String[]{
                "newsId",
                "standby",
        };
        String[] whereArgs = {newsEntity.newsId, MSG};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Provider.CONTENT_URI, projection, selected, whereArgs,
                    null);
            if (cursor != null) {
                return cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns up to 20 favourite rows starting at row offset pageIndex, in the provider's default
     * order. pageIndex counts rows, not pages. Returns null when there are no favourites or the
     * query throws.
     */
    public ArrayList<NewsEntity> queryFavouriteList(int pageIndex) {
        readLock.lock();
        String selected = "standby=?";
        String[] projection = new String[]{
                "newsId",
                "title",
                "source",
                "sourceUrl",
                "newsUrl",
                "newsTime",
                "imgUrl",
                "description",
                "spare",
                "reserve",
                "standby",
        };
        String[] whereArgs = {MSG};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Provider.CONTENT_URI, projection, selected, whereArgs,
                    null);
            int count = cursor.getCount();
            if (cursor != null && count > 0) {
                ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
                cursor.moveToFirst();
                // With 20 or fewer favourites the first call returns all of them; for example, 12
                // rows give positions 0 to 11.
                if (count <= 20 && pageIndex == 0) { // 如果总数据量小于等于20;直接获取并显示所有数据;
                    for (int i = 0; i < count; i++) {
                        queryCursor(cursor, list, i);
                    }
                    return list;
                } else {
                    if (pageIndex == 0) { // 如果刚打开应用;先显示前20个数据
                        // Reached only when count exceeds 20, so positions 0 to 19 all exist.
                        for (int i = pageIndex; i < 20; i++) {
                            queryCursor(cursor, list, i);
                        }
                    } else {
                        // Takes the smaller of 20 and the rows left after the offset. With 45
                        // favourites and pageIndex 40, max is 5 and positions 40 to 44 are read.
                        // When pageIndex is at or past count, max is zero or negative and an empty
                        // list is returned.
                        int max = count - pageIndex >= 20 ? 20 : count
                                - pageIndex;
                        for (int i = pageIndex; i < pageIndex + max; i++) { // 如果总数据中还有余量；继续显示20个数据;
                            queryCursor(cursor, list, i);
                        }
                    }

                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Moves to absolute position i and copies eleven columns by index, so the caller's projection
     * must list them in exactly this order: newsId first, standby last.
     */
    private void queryCursor(Cursor cursor, ArrayList<NewsEntity> list, int i) {
        cursor.moveToPosition(i);
        NewsEntity entity = new NewsEntity();
        entity.newsId = cursor.getString(0);
        entity.title = cursor.getString(1);
        entity.source = cursor.getString(2);
        entity.sourceUrl = cursor.getString(3);
        entity.newsUrl = cursor.getString(4);
        entity.newsTime = cursor.getString(5);
        entity.imgUrl = cursor.getString(6);
        entity.description = cursor.getString(7);
        entity.spare = cursor.getString(8);
        entity.reserve = cursor.getString(9);
        entity.standby = cursor.getString(10);
        list.add(entity);
    }

    /**
     * Same shape as insertFavouriteEntity but tags standby with PIC, so a story can be both a
     * favourite and a saved image as two separate rows.
     */
    public void insertImageEntity(NewsEntity newsEntity) {
        writeLock.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("newsId", newsEntity.newsId);
            values.put("title", newsEntity.title);
            values.put("source", newsEntity.source);
            values.put("sourceUrl", newsEntity.sourceUrl);
            values.put("newsUrl", newsEntity.newsUrl);
            values.put("newsTime", newsEntity.newsTime);
            values.put("imgUrl", newsEntity.imgUrl);
            values.put("description",
                    newsEntity.description);
            values.put("reserve", newsEntity.reserve);
            values.put("standby", PIC);
            context.getContentResolver().insert(Provider.CONTENT_URI,
                    values);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Checks whether an image row exists for this newsId. Returns false on no match, a null cursor
     * or any exception.
     */
    public boolean queryImageEntity(NewsEntity newsEntity) {
        readLock.lock();
        String selected = "newsId=? and standby=?";
        String[] projection = new String[]{"newsId",
                "spare", "standby",
        };
        String[] whereArgs = {newsEntity.newsId, PIC};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Provider.CONTENT_URI, projection, selected, whereArgs,
                    null);
            if (cursor != null) {
                return cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns every image row in provider order, with no paging, or null when there are none or
     * the query throws.
     */
    public ArrayList<NewsEntity> queryImageList() {
        readLock.lock();
        String selected = "standby=?";
        String[] projection = new String[]{
                "newsId",
                "title",
                "source",
                "sourceUrl",
                "newsUrl",
                "newsTime",
                "imgUrl",
                "description",
                "spare",
                "reserve",
                "standby",
        };
        String[] whereArgs = {PIC};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Provider.CONTENT_URI, projection, selected, whereArgs,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
                    // A fresh cursor sits before the first row, so moveToNext visits position 0
                    // first and returns false after the last row.
                    while (cursor.moveToNext()) {
                        NewsEntity entity = new NewsEntity();
                        entity.newsId = cursor.getString(0);
                        entity.title = cursor.getString(1);
                        entity.source = cursor.getString(2);
                        entity.sourceUrl = cursor.getString(3);
                        entity.newsUrl = cursor.getString(4);
                        entity.newsTime = cursor.getString(5);
                        entity.imgUrl = cursor.getString(6);
                        entity.description = cursor.getString(7);
                        entity.spare = cursor.getString(8);
                        entity.reserve = cursor.getString(9);
                        entity.standby = cursor.getString(10);
                        list.add(entity);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Accepts a null cursor because the query methods call it from finally even when no cursor was
     * produced.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Takes no lock itself; each caller holds the write lock around it. Only the content columns
     * are set, so spare, reserve and standby get the provider's empty-string default.
     */
    private void insertData(NewsEntity newsEntity) {
        ContentValues values = new ContentValues();
        values.put("newsId", newsEntity.newsId);
        values.put("title", newsEntity.title);
        values.put("source", newsEntity.source);
        values.put("sourceUrl", newsEntity.sourceUrl);
        values.put("newsUrl", newsEntity.newsUrl);
        values.put("newsTime", newsEntity.newsTime);
        values.put("imgUrl", newsEntity.imgUrl);
        values.put("description", newsEntity.description);
        context.getContentResolver().insert(Provider.CONTENT_URI,
                values);
    }

    /**
     * Holds the write lock across the whole batch, so no read through this manager runs between
     * two of its rows. Each row is still a separate provider insert, so a failing insert throws
     * out of the loop and the rows already stored remain.
     */
    public void insertNewsEntity(ArrayList<NewsEntity> list) {
        writeLock.lock();
        try {
            for (NewsEntity entity : list) {
                insertData(entity);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Caches one page of a list response. Each row gets spare set to pageIndex and reserve set to
     * the name of the list it came from, the pair getListResponseEntity reads back by. A null or
     * empty list is skipped. Nothing removes rows stored earlier for the same page, so storing a
     * page twice keeps both copies.
     */
    public void insertNewsEntity(News listResponseEntity, String pageIndex) {
        writeLock.lock();
        try {
            if (listResponseEntity.newsList != null
                    && !listResponseEntity.newsList.isEmpty()) {
                for (NewsEntity newsentity : listResponseEntity.newsList) {
                    ContentValues values = new ContentValues();
                    values.put("newsId",
                            newsentity.newsId);
                    values.put("title", newsentity.title);
                    values.put("source", newsentity.source);
                    values.put("sourceUrl",
                            newsentity.sourceUrl);
                    values.put("newsUrl", newsentity.newsUrl);
                    values.put("newsTime",
                            newsentity.newsTime);
                    values.put("imgUrl", newsentity.imgUrl);
                    values.put("description",
                            newsentity.description);
                    values.put("spare", pageIndex);
                    values.put("reserve", "newsList");
                    context.getContentResolver().insert(
                            Provider.CONTENT_URI, values);
                }
            }

            // Head items go through the same steps as the rows above, differing only in the
            // reserve tag.
            if (listResponseEntity.headNewsList != null
                    && !listResponseEntity.headNewsList.isEmpty()) {
                for (NewsEntity newsentity : listResponseEntity.headNewsList) {
                    ContentValues values = new ContentValues();
                    values.put("newsId",
                            newsentity.newsId);
                    values.put("title", newsentity.title);
                    values.put("source", newsentity.source);
                    values.put("sourceUrl",
                            newsentity.sourceUrl);
                    values.put("newsUrl", newsentity.newsUrl);
                    values.put("newsTime",
                            newsentity.newsTime);
                    values.put("imgUrl", newsentity.imgUrl);
                    values.put("description",
                            newsentity.description);
                    values.put("spare", pageIndex);
                    values.put("reserve", "headNewsList");
                    context.getContentResolver().insert(
                            Provider.CONTENT_URI, values);
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Both lists are read under one lock hold so a concurrent insert cannot fall between them.
     * Either list is null when no rows match.
     */
    public News getListResponseEntity(String pageIndex) {
        readLock.lock();
        try {
            News listResponseEntity = new News();
            listResponseEntity.newsList = queryNewsListResponseEntity(pageIndex, "newsList");
            listResponseEntity.headNewsList = queryNewsListResponseEntity(pageIndex, "headNewsList");
            return listResponseEntity;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads the cached rows for one page key and list name, returning null when none match or the
     * cursor work throws. It takes no lock itself; getListResponseEntity calls it while holding
     * the read lock, which is reentrant. A failure inside the query call itself propagates,
     * because that call runs before the try block.
     */
    public ArrayList<NewsEntity> queryNewsListResponseEntity(String pageIndex, String param) {
        String selected = "spare=? and reserve=?";
        String[] projection = new String[]{
                "newsId",
                "title",
                "source",
                "sourceUrl",
                "newsUrl",
                "newsTime",
                "imgUrl",
                "description",
                "spare",
                "reserve",
                "standby",
        };
        String[] whereArgs = {pageIndex, param};
        Cursor cursor = context.getContentResolver().query(Provider.CONTENT_URI, projection, selected, whereArgs,
                null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
                    while (cursor.moveToNext()) {
                        NewsEntity entity = new NewsEntity();
                        entity.newsId = cursor.getString(0);
                        entity.title = cursor.getString(1);
                        entity.source = cursor.getString(2);
                        entity.sourceUrl = cursor.getString(3);
                        entity.newsUrl = cursor.getString(4);
                        entity.newsTime = cursor.getString(5);
                        entity.imgUrl = cursor.getString(6);
                        entity.description = cursor.getString(7);
                        entity.spare = cursor.getString(8);
                        entity.reserve = cursor.getString(9);
                        entity.standby = cursor.getString(10);
                        list.add(entity);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the content columns of every row in the table, whatever its standby or reserve tag,
     * so a story stored both as a favourite and in a cached page appears more than once.
     */
    public ArrayList<NewsEntity> queryNewsEntity() {
        readLock.lock();
        String[] projection = {"newsId",
                "title", "source",
                "sourceUrl", "newsUrl",
                "newsTime", "imgUrl",
                "description"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Provider.CONTENT_URI,
                    projection, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
                    while (cursor.moveToNext()) {
                        NewsEntity entity = new NewsEntity();
                        entity.newsId = cursor.getString(0);
                        entity.title = cursor.getString(1);
                        entity.source = cursor.getString(2);
                        entity.sourceUrl = cursor.getString(3);
                        entity.newsUrl = cursor.getString(4);
                        entity.newsTime = cursor.getString(5);
                        entity.imgUrl = cursor.getString(6);
                        entity.description = cursor.getString(7);
                        list.add(entity);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the first row whose newsId matches, reading only the content columns. When several
     * tagged rows share the id, which one comes first depends on the provider's default order,
     * since no sort is passed.
     */
    public NewsEntity queryNewsEntity(String newsId) {
        readLock.lock();
        String selected = "newsId=?";
        String[] projection = { "newsId",
                "title",
                "source",
                "sourceUrl",
                "newsUrl",
                "newsTime",
                "imgUrl",
                "description"};
        String[] whereArgs = {newsId};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Provider.CONTENT_URI, projection, selected, whereArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    NewsEntity entity = new NewsEntity();
                    entity.newsId = cursor.getString(0);
                    entity.title = cursor.getString(1);
                    entity.source = cursor.getString(2);
                    entity.sourceUrl = cursor.getString(3);
                    entity.newsUrl = cursor.getString(4);
                    entity.newsTime = cursor.getString(5);
                    entity.imgUrl = cursor.getString(6);
                    entity.description = cursor.getString(7);
                    return entity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Deletes every row with this newsId, whatever its tags, so favourite, image and cached-page
     * rows all go.
     */
    public void deleteItem(String newsId) {
        writeLock.lock();
        try {
            String where = "newsId=?";
            String[] whereArgs = {newsId};
            context.getContentResolver().delete(Provider.CONTENT_URI, where,
                    whereArgs);
        } finally {
            writeLock.unlock();
        }

    }
    /**
     * Removes only rows tagged as favourites for this id; image and cached rows remain.
     */
    public void deleteFavourite(String newsId) {
        writeLock.lock();
        try {
            String selected = "newsId=? and standby=?";
            String[] whereArgs = {newsId, MSG};
            context.getContentResolver().delete(Provider.CONTENT_URI, selected,
                    whereArgs);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes only rows tagged as saved images for this id; favourites and cached rows remain.
     */
    public void deleteFavouriteImage(String newsId) {
        writeLock.lock();
        try {
            String selected = "newsId=? and standby=?";
            String[] whereArgs = {newsId, PIC};
            context.getContentResolver().delete(Provider.CONTENT_URI, selected, whereArgs);
        } finally {
            writeLock.unlock();
        }

    }

}
