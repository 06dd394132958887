/*
 * Serves the news table to ContentResolver calls under one authority with two URI forms: the whole
 * collection and a single numeric item. Queries go through SQLiteQueryBuilder with a projection
 * map. Inserts fill every absent column with an empty string before writing, and updates and
 * deletes pass the caller's where clause through. Inserts, updates and deletes send a change
 * notification, and query registers each cursor for notifications on its URI.
 */
package com.obdaria.pushingx.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class NewsEntityProvider extends ContentProvider {

    /**
     * Maps each client column name to the same table column; all twelve table columns are listed.
     */
    private static HashMap<String, String> newsProjectionMap;

    private static final UriMatcher sUriMatcher;

    /**
     * Created in onCreate; query, insert, update and delete each open their database from it.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Match codes from sUriMatcher: NEWS for the collection path, and NEWS_ID for that path
     * followed by a numeric id.
     */
    private static final int NEWS = 1;

    private static final int NEWS_ID = 2;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * For a single-row URI the query and delete filter on _id, the row key that insert returns,
     * while update filters on the newsId column with the same path value.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("news");
        switch (sUriMatcher.match(uri)) {
            case NEWS:
                qb.setProjectionMap(newsProjectionMap);
                break;

            case NEWS_ID: {
                qb.setProjectionMap(newsProjectionMap);
                // The id segment is quoted and compared with _id; the matcher accepted it only as
                // digits. The builder ANDs this condition with the caller's selection.
                qb.appendWhere("_id=" + "\'" + uri.getPathSegments().get(1) + "\'");
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Lets this cursor hear later notifyChange calls on this URI, so observers of the cursor
        // learn that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;

    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != NEWS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values so that the defaults added below do not change the
            // caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // No column is left null: for example, a favourite inserted without spare is stored with
        // spare as an empty string.
        if (values.containsKey("newsId") == false) {
            values.put("newsId", "");
        }
        if (values.containsKey("title") == false) {
            values.put("title", "");
        }
        if (values.containsKey("source") == false) {
            values.put("source", "");
        }
        if (values.containsKey("sourceUrl") == false) {
            values.put("sourceUrl", "");
        }

        if (values.containsKey("newsUrl") == false) {
            values.put("newsUrl", "");
        }
        if (values.containsKey("newsTime") == false) {
            values.put("newsTime", "");
        }
        if (values.containsKey("imgUrl") == false) {
            values.put("imgUrl", "");
        }

        if (values.containsKey("description") == false) {
            values.put("description", "");
        }

        if (values.containsKey("spare") == false) {
            values.put("spare", "");
        }

        if (values.containsKey("reserve") == false) {
            values.put("reserve", "");
        }

        if (values.containsKey("standby") == false) {
            values.put("standby", "");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // newsId is the null-column hack, which SQLite uses only when values would otherwise be
        // empty; the defaults above prevent that.
        long rowId = db.insert("news", "newsId", values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces a URI.
        // That id is the _id that single-item URIs match.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(Provider.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
            case NEWS:
                count = db.delete("news", where, whereArgs);
                break;

            // The path segment has already matched "#", so it is digits only. It is compared with
            // _id, and a caller's where is wrapped in parentheses so its OR cannot widen the match.
            case NEWS_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.delete(
                        "news",
                        "_id"
                                + "="
                                + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out on the given URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case NEWS:
                count = db.update("news", values, where, whereArgs);
                break;
            // A non-empty caller where clause is ANDed in parentheses after the id test, as in
            // delete.
            case NEWS_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update(
                        "news",
                        values,
                        "newsId"
                                + "="
                                + noteId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification is sent even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Directory type for the collection URI, item type for a single id.
        switch (sUriMatcher.match(uri)) {
            case NEWS:
                return "vnd.android.cursor.dir/vnd.meet";
            case NEWS_ID:
                return "vnd.android.cursor.item/vnd.meet";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static {
        /** 地址管理对象 */
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both patterns share one authority. # matches a digits-only segment, which query, delete
        // and update read as path segment 1.
        sUriMatcher
                .addURI("com.meet.provider.news", "meeting", NEWS);
        sUriMatcher.addURI("com.meet.provider.news", "meeting" + "/#",
                NEWS_ID);

        /** 投影 **/
        newsProjectionMap = new HashMap<String, String>();
        newsProjectionMap.put("_id",
                "_id");
        newsProjectionMap.put("newsId",
                "newsId");
        newsProjectionMap.put("title",
                "title");
        newsProjectionMap.put("source",
                "source");
        newsProjectionMap.put("sourceUrl",
                "sourceUrl");
        newsProjectionMap.put("newsUrl",
                "newsUrl");
        newsProjectionMap.put("newsTime",
                "newsTime");
        newsProjectionMap.put("imgUrl",
                "imgUrl");
        newsProjectionMap.put("description",
                "description");
        newsProjectionMap.put("spare",
                "spare");
        newsProjectionMap.put("reserve",
                "reserve");
        newsProjectionMap.put("standby",
                "standby");

    }

}
