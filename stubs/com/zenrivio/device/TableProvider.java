/*
 * Stand-in base for the device's own content providers (contacts, call log, calendar, SIM, ...),
 * which Robolectric does not have: an in-memory SQLite database that a subclass describes by its
 * schema and by the table or view behind each first path segment of its URIs. "segment/<id>"
 * addresses one row. A view is read directly and written through its table, by the _id of the
 * view's rows that the selection picks. Bundle queries honour QUERY_ARG_SQL_LIMIT ("<count>" or
 * "<count> offset <start>"), which the platform's default query path drops.
 */
package com.zenrivio.device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TableProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * The statements that create the tables, views and triggers.
     */
    protected abstract String[] schema();

    /**
     * For each first path segment: {segment, table or view read, table written (null: read only)}.
     */
    protected abstract String[][] paths();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : schema()) {
            db.execSQL(statement);
        }
        return true;
    }

    private String[] path(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        for (String[] path : paths()) {
            if (path[0].equals(first)) {
                return path;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * The selection and its arguments, narrowed to one row for "segment/<id>".
     */
    private Object[] where(Uri uri, String selection, String[] args) {
        List<String> allArgs = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1))) {
            selection = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
            allArgs.add(segments.get(1));
        }
        return new Object[]{TextUtils.isEmpty(selection) ? "1" : selection, allArgs.toArray(new String[0])};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        Bundle args = queryArgs == null ? Bundle.EMPTY : queryArgs;
        Object[] where = where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + path(uri)[1]
                + " WHERE " + where[0];
        String sortOrder = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (!TextUtils.isEmpty(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (!TextUtils.isEmpty(limit)) {
            sql += " LIMIT " + limit;
        }
        return db.rawQuery(sql, (String[]) where[1]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String table(Uri uri) {
        String table = path(uri)[2];
        if (table == null) {
            throw new UnsupportedOperationException("Read only: " + uri);
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), "_id", values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /**
     * The rows of the table that the selection picks from what the URI reads.
     */
    private Object[] rows(Uri uri, String selection, String[] selectionArgs) {
        Object[] where = where(uri, selection, selectionArgs);
        String[] path = path(uri);
        if (!path[1].equals(path[2])) {
            where[0] = "_id IN (SELECT _id FROM " + path[1] + " WHERE " + where[0] + ")";
        }
        return where;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        Object[] where = rows(uri, selection, selectionArgs);
        return db.update(table, values, (String) where[0], (String[]) where[1]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        Object[] where = rows(uri, selection, selectionArgs);
        return db.delete(table, (String) where[0], (String[]) where[1]);
    }
}
