/*
 * Creates and versions the SQLite file that holds the single news table read and written by the
 * content provider.
 */
package com.obdaria.pushingx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "meet.db";

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY is the rowid that the provider's insert returns and that its
        // single-item query and delete match.
        String sql = "CREATE TABLE news (_id INTEGER PRIMARY KEY,newsId VARCHAR,title VARCHAR,source TEXT,sourceUrl VARCHAR,newsUrl VARCHAR,newsTime VARCHAR,imgUrl VARCHAR,description VARCHAR,spare VARCHAR,reserve VARCHAR,standby VARCHAR);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS news");
        onCreate(db);
    }

}
