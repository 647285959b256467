/*
 * Opens one shared transfer.db at version 1 through SQLiteOpenHelper. Its device, session and
 * history tables are created the first time the file is opened.
 */
package com.zenrivio.droidkit.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivio.droidkit.MainApplication;

/**
 * The transfer records: the peer devices, the sessions (one per transfer group) and the files of
 * each session (history).
 */
public class TransferDbHelper extends SQLiteOpenHelper {
    /**
     * The field is volatile so that the double-checked getInstance publishes a fully built helper.
     */
    private static volatile TransferDbHelper instance;

    private TransferDbHelper(Context context) {
        super(context, "transfer.db", null, 1);
    }

    public static TransferDbHelper getInstance() {
        if (instance == null) {
            synchronized (TransferDbHelper.class) {
                if (instance == null) {
                    instance = new TransferDbHelper(MainApplication.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is keyed by its id, so a plain insert of a deviceId, groupId or memberId that
        // already exists fails.
        db.execSQL("CREATE TABLE device (deviceId TEXT PRIMARY KEY, deviceName TEXT, platform TEXT, ip TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE session (groupId TEXT PRIMARY KEY, type TEXT, deviceId TEXT, totalCount INTEGER,"
                + " totalSize INTEGER, fileType TEXT, time INTEGER)");
        // History rows refer to their session by groupId, but no foreign key enforces that link.
        db.execSQL("CREATE TABLE history (memberId TEXT PRIMARY KEY, groupId TEXT, type TEXT, fileType TEXT, name TEXT,"
                + " path TEXT, size INTEGER, state TEXT)");
    }

    /**
     * Runs only when the version passed to the constructor rises above the stored version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
