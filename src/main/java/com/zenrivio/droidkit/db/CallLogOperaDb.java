/*
 * Lists, pages, counts, inserts and deletes call-log rows through the ContentResolver. Every read
 * goes through pageQuery, which maps rows to CallLogBean; insert and insertMerge share one write
 * path. The key-to-id index held by CallLogCacheManager is shared state: the first merging insert
 * builds it from queryAll, later inserts extend it once it is built, and erase and delete empty it
 * so the next merge rebuilds it from the provider.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.CallLogBean;
import com.zenrivio.droidkit.cache.dbcache.CallLogCacheManager;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's call log (CallLog.Calls), newest first. CallLogCacheManager maps an entry's key
 * (number, date, type) to its row id, so that a merging insert skips an entry already present.
 */
public class CallLogOperaDb implements IOperaDb<CallLogBean> {
    private final Uri callsUri = CallLog.Calls.CONTENT_URI;

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    @Override
    public boolean erase() {
        // Every row goes (null selection); the index is cleared afterwards because its row ids no
        // longer exist.
        resolver().delete(callsUri, null, null);
        CallLogCacheManager.getInstance().clear();
        return true;
    }

    @Override
    public List<CallLogBean> queryAll() {
        // Offset 0 and count -1 give the limit clause "-1 offset 0", which SQLite reads as no
        // limit, so every row comes back.
        return pageQuery("0", "-1", null);
    }

    @Override
    public List<CallLogBean> pageQuery(String start, String count, String extra) {
        Bundle bundle = new Bundle();
        // Rows with the same date are ordered by id, so consecutive pages neither repeat nor skip
        // a row.
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CallLog.Calls.DATE + " DESC, " + CallLog.Calls._ID + " DESC");
        // Both values are parsed back to int, so only a number reaches the limit clause and a
        // non-numeric string throws NumberFormatException. Example: start "40", count "20" gives
        // "20 offset 40", rows 40 to 59.
        bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, Integer.parseInt(count) + " offset " + Integer.parseInt(start));
        List<CallLogBean> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(callsUri, null, bundle, null)) {
            while (cursor != null && cursor.moveToNext()) {
                CallLogBean bean = new CallLogBean();
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)));
                bean.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
                bean.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                bean.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
                bean.setType(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
                bean.setCachedName(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));
                bean.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.GEOCODED_LOCATION)));
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    public CallLogBean query(String selection, String value) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        // The whole index is dropped whatever the delete's outcome, so the next merging insert
        // rebuilds it from the provider.
        CallLogCacheManager.getInstance().clear();
        return resolver().delete(callsUri, CallLog.Calls._ID + "=?", new String[]{id}) > 0;
    }

    @Override
    public boolean insert(CallLogBean bean) {
        CalllogInsertRequestData data = new CalllogInsertRequestData();
        data.setNumber(bean.getPhoneNumber());
        data.setDate(bean.getDate());
        data.setDuration(bean.getDuration());
        data.setType(bean.getType());
        // With merge false the row is always written, even when the same entry is already present.
        return insertMerge(data, false);
    }

    /**
     * Adds the entry; with merge, an entry of the same number, date and type is kept as it is.
     */
    public boolean insertMerge(CalllogInsertRequestData data, boolean merge) {
        Map<String, Long> index = CallLogCacheManager.getInstance().getCallLogMap();
        // Example: number "123", date 1000 and type "2" give the key "123_1000_2"; existing rows
        // are keyed the same way below, so the two formats must stay in step.
        String key = data.getNumber() + "_" + data.getDate() + "_" + data.getType();
        if (merge) {
            // An empty index is taken as not yet built, so every row is read once and keyed to its
            // id.
            if (index.isEmpty()) {
                for (CallLogBean bean : queryAll()) {
                    index.put(bean.getPhoneNumber() + "_" + bean.getDate() + "_" + bean.getType(), bean.getId());
                }
            }
            // Any value other than -1 counts as present: nothing is written and the call still
            // reports success.
            if (CallLogCacheManager.getInstance().getCallLogMap(key) != -1) {
                return true;
            }
        }
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, data.getNumber());
        values.put(CallLog.Calls.DATE, data.getDate());
        values.put(CallLog.Calls.DURATION, data.getDuration());
        values.put(CallLog.Calls.TYPE, data.getType());
        Uri uri = resolver().insert(callsUri, values);
        // A null uri means no row was created; failure is reported and nothing is indexed.
        if (uri == null) {
            return false;
        }
        // A partial index would hide entries from the next merge: it is kept only once built.
        if (merge || !index.isEmpty()) {
            index.put(key, ContentUris.parseId(uri));
        }
        return true;
    }

    @Override
    public long[] getCount() {
        // The count comes from reading every row into beans.
        return new long[]{queryAll().size(), 0};
    }

    @Override
    public boolean update(CallLogBean bean) {
        return false;
    }
}
