/*
 * Stand-in for the device's telephony providers (authorities sms, mms and mms-sms, one database):
 * content://sms[/<id>]; content://mms[/<id>], content://mms/<id>/part, content://mms/part[/<id>]
 * (a part's bytes through openFile), content://mms/<id>/addr; content://mms-sms/conversations[/<id>]
 * (the threads table, whose date, snippet and message_count follow its messages; deleting a thread
 * deletes its messages, a thread left without messages goes), content://mms-sms/canonical-addresses
 * and content://mms-sms/threadID?recipient=... (finds or makes the thread of those recipients).
 */
package com.zenrivio.device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TelephonyProvider extends TableProvider {
    private static final String THREAD_FOLLOWS = " BEGIN UPDATE threads SET"
            + " message_count = (SELECT count(*) FROM messages WHERE thread_id = threads._id),"
            + " date = ifnull((SELECT max(date) FROM messages WHERE thread_id = threads._id), date),"
            + " snippet = (SELECT snippet FROM messages WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1)"
            + " WHERE _id = %1$s.thread_id; DELETE FROM threads WHERE _id = %1$s.thread_id AND message_count = 0; END";

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
                "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                        + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1,"
                        + " type INTEGER DEFAULT 0)",
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER,"
                        + " status INTEGER DEFAULT -1, body TEXT)",
                "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, msg_box INTEGER, ct_t TEXT, tr_id TEXT,"
                        + " m_cls TEXT, m_type INTEGER, pri INTEGER, m_size INTEGER, sub TEXT, sub_cs INTEGER, v INTEGER,"
                        + " st INTEGER)",
                "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                        + " name TEXT, chset INTEGER, cid TEXT, cl TEXT, text TEXT)",
                "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER,"
                        + " charset INTEGER)",
                "CREATE VIEW messages AS SELECT thread_id, date, body AS snippet FROM sms"
                        + " UNION ALL SELECT thread_id, date * 1000, sub FROM pdu",
                "CREATE TRIGGER sms_added AFTER INSERT ON sms" + String.format(THREAD_FOLLOWS, "new"),
                "CREATE TRIGGER sms_removed AFTER DELETE ON sms" + String.format(THREAD_FOLLOWS, "old"),
                "CREATE TRIGGER pdu_added AFTER INSERT ON pdu" + String.format(THREAD_FOLLOWS, "new"),
                "CREATE TRIGGER pdu_removed AFTER DELETE ON pdu" + String.format(THREAD_FOLLOWS, "old"),
                "CREATE TRIGGER pdu_parts_removed AFTER DELETE ON pdu BEGIN DELETE FROM part WHERE mid = old._id;"
                        + " DELETE FROM addr WHERE msg_id = old._id; END",
                "CREATE TRIGGER thread_removed AFTER DELETE ON threads BEGIN DELETE FROM sms WHERE thread_id = old._id;"
                        + " DELETE FROM pdu WHERE thread_id = old._id; END",
        };
    }

    @Override
    protected String[][] paths() {
        String[] tables = {"canonical_addresses", "threads", "sms", "pdu", "part", "addr"};
        String[][] paths = new String[tables.length][];
        for (int i = 0; i < tables.length; i++) {
            paths[i] = new String[]{tables[i], tables[i], tables[i]};
        }
        return paths;
    }

    /**
     * {URI of the table (and row), column that the URI fixes or null, its value}.
     */
    private String[] map(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? null : segments.get(0);
        String table;
        switch (String.valueOf(uri.getAuthority())) {
            case "sms":
                return new String[]{"sms" + (first == null ? "" : "/" + first), null, null};
            case "mms":
                if (first == null || "part".equals(first)) {
                    table = first == null ? "pdu" : "part" + (segments.size() > 1 ? "/" + segments.get(1) : "");
                    return new String[]{table, null, null};
                }
                if (segments.size() == 1) {
                    return new String[]{"pdu/" + first, null, null};
                }
                return new String[]{segments.get(1), "part".equals(segments.get(1)) ? "mid" : "msg_id", first};
            default:
                table = "canonical-addresses".equals(first) ? "canonical_addresses" : "threads";
                return new String[]{table + (segments.size() > 1 ? "/" + segments.get(1) : ""), null, null};
        }
    }

    private static Uri table(String path) {
        return Uri.parse("content://telephony/" + path);
    }

    private static String selection(String[] mapped, String selection) {
        if (mapped[1] == null) {
            return selection;
        }
        return mapped[1] + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] args(String[] mapped, String[] args) {
        List<String> all = new ArrayList<>();
        if (mapped[1] != null) {
            all.add(mapped[2]);
        }
        if (args != null) {
            Collections.addAll(all, args);
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        if ("threadID".equals(uri.getLastPathSegment())) {
            return threadId(uri.getQueryParameters("recipient"));
        }
        String[] mapped = map(uri);
        Bundle args = queryArgs == null ? new Bundle() : new Bundle(queryArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                selection(mapped, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)));
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                args(mapped, args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)));
        return super.query(table(mapped[0]), projection, args, cancellationSignal);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] mapped = map(uri);
        ContentValues row = new ContentValues(values);
        if (mapped[1] != null) {
            row.put(mapped[1], mapped[2]);
        }
        long id = ContentUris.parseId(super.insert(table(mapped[0]), row));
        if ("part".equals(mapped[0])) {
            partFile(id).delete();
            return Uri.parse("content://mms/part/" + id);
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] mapped = map(uri);
        return super.update(table(mapped[0]), values, selection(mapped, selection), args(mapped, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] mapped = map(uri);
        return super.delete(table(mapped[0]), selection(mapped, selection), args(mapped, selectionArgs));
    }

    private File partFile(long id) {
        File folder = new File(getContext().getCacheDir(), "mms-parts");
        folder.mkdirs();
        return new File(folder, String.valueOf(id));
    }

    /**
     * The bytes of the part content://mms/part/<id>.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = map(uri)[0];
        if (!path.startsWith("part/")) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor cursor = select("part", "_id", path.substring(5))) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        return ParcelFileDescriptor.open(partFile(Long.parseLong(path.substring(5))), ParcelFileDescriptor.parseMode(mode));
    }

    private Cursor select(String table, String column, String value) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, column + " = ?");
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{value});
        return super.query(table(table), new String[]{"_id"}, args, null);
    }

    private long idOf(String table, String column, String value, ContentValues values) {
        try (Cursor cursor = select(table, column, value)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return ContentUris.parseId(super.insert(table(table), values));
    }

    private Cursor threadId(List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String recipient : recipients) {
            ContentValues values = new ContentValues();
            values.put("address", recipient);
            // Addresses match here only as identical text, so two spellings of one phone number
            // give two canonical addresses and two threads. The platform compares phone numbers
            // loosely.
            long id = idOf("canonical_addresses", "address", recipient, values);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        ContentValues values = new ContentValues();
        values.put("recipient_ids", TextUtils.join(" ", ids));
        values.put("type", ids.size() > 1 ? 1 : 0);
        values.put("date", System.currentTimeMillis());
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{idOf("threads", "recipient_ids", values.getAsString("recipient_ids"), values)});
        return cursor;
    }
}
