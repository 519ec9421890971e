/*
 * Creates and upgrades the SQLite file contacts.db, which holds the single table TB_CONTACTS.
 * Android calls onCreate the first time the database is opened and onUpgrade when DB_VERSION is
 * higher than the stored version.
 */
package com.prilerix.hxpczd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 联系人数据库（ContactDAO 使用的 TB_CONTACTS 表）
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "contacts.db";
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is declared as a key or as unique, so duplicate rows are accepted.
        db.execSQL("create table TB_CONTACTS ("
                + "recipient TEXT, "
                + "relationship_id TEXT, "
                + "name TEXT, "
                + "focus INTEGER, "
                + "photo TEXT, "
                + "originator TEXT, "
                + "type INTEGER, "
                + "note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and every stored contact before recreating it empty, so no
        // contact data survives a version change.
        db.execSQL("drop table if exists TB_CONTACTS");
        onCreate(db);
    }
}
