/*
 * Base for reading and deleting one kind of media-store row, set apart by a fixed where clause.
 * Every read goes through query(selection, args, limit), which joins the caller's selection to
 * where, sorts newest first and hands each row to the subclass's read. Deletes and counts apply
 * where as well, so a subclass never touches rows outside its kind.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenrivio.droidkit.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of the device's media store (the rows of uri that match where), newest first; read turns a row
 * into a bean. Rows come from the media scanner, so insert and update take nothing.
 */
public abstract class MediaOperaDb<T> implements IOperaDb<T> {
    private final Uri uri;
    /**
     * Fixed filter for this kind; null means every row of uri.
     */
    private final String where;

    protected MediaOperaDb(Uri uri, String where) {
        this.uri = uri;
        this.where = where;
    }

    protected abstract T read(Cursor cursor);

    /**
     * queryAll passes a null limit to get every matching row; the cursor is closed when the loop
     * ends or read throws.
     */
    protected List<T> query(String selection, String[] args, String limit) {
        Bundle bundle = new Bundle();
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, and(selection));
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.MediaColumns.DATE_MODIFIED + " DESC, " + MediaStore.MediaColumns._ID + " DESC");
        bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, limit);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(uri, null, bundle, null)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    private String and(String selection) {
        // Example: where "is_ringtone=1" and selection "bucket_id=?" give "is_ringtone=1 AND
        // bucket_id=?"; when one is null the other is used alone, and both null select every row.
        return where == null ? selection : selection == null ? where : where + " AND " + selection;
    }

    private static ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    protected static String text(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the cursor lacks; that is read as null here (0 in
        // number), so one read serves rows whose columns differ.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Every item of the kind is deleted, with its file; true when none is left.
     */
    @Override
    public boolean erase() {
        resolver().delete(uri, where, null);
        // Success is judged by reading again, not by the delete count.
        return queryAll().isEmpty();
    }

    @Override
    public List<T> queryAll() {
        return query(null, null, null);
    }

    /**
     * Items [start, start + count); extra is an album (bucket) id, or null for all.
     */
    @Override
    public List<T> pageQuery(String start, String count, String extra) {
        // Example: start "20", count "10", extra "5" bind bucket_id to "5" with limit "10 OFFSET
        // 20", the 21st to 30th items of that album.
        return query(extra == null ? null : MediaStore.MediaColumns.BUCKET_ID + "=?", extra == null ? null : new String[]{extra},
                Integer.parseInt(count) + " OFFSET " + Integer.parseInt(start));
    }

    /**
     * The first item whose column selection has value, or null.
     */
    @Override
    public T query(String selection, String value) {
        // selection is a column name placed into the clause as text; only value is bound, and
        // limit "1" keeps just the newest match.
        List<T> list = query(selection + "=?", new String[]{value}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean delete(String id) {
        // The id is joined to where, so an id outside this kind deletes nothing and returns false.
        return resolver().delete(uri, and(MediaStore.MediaColumns._ID + "=?"), new String[]{id}) > 0;
    }

    @Override
    public boolean insert(T t) {
        return false;
    }

    @Override
    public long[] getCount() {
        long[] value = new long[2];
        // Only the size column is fetched, so index 0 is the size; each row adds one to the count
        // and its size to the total.
        try (Cursor cursor = resolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, where, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                value[0]++;
                value[1] += cursor.getLong(0);
            }
        }
        return value;
    }

    @Override
    public boolean update(T t) {
        return false;
    }
}
