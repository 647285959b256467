/*
 * Runs any ContentResolver query on a uri string and turns every returned row into JSON text,
 * converting each cell by its SQLite storage type. Projection, selection, arguments and sort order
 * pass through unchanged.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.net.Uri;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.util.Base64Util;
import com.zenrivio.droidkit.util.FastTransJson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Any content URI read through the ContentResolver (/query and the provider's "query").
 */
public class QueryDb {

    /**
     * A JSON array with one object per row, column name to value; blobs are Base64 text.
     */
    public String queryAll(String uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Cursor cursor = MainApplication.getContext().getContentResolver()
                .query(Uri.parse(uri), projection, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // LinkedHashMap keeps the cursor's column order in each JSON object.
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // The type is read per cell, so one column can yield different JSON types
                    // across rows.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // Blob bytes are carried as Base64 text, since JSON has no byte type.
                            row.put(cursor.getColumnName(i), Base64Util.encode(cursor.getBlob(i)));
                            break;
                        // Text and null cells land here; getString gives null for a null cell,
                        // which is stored as a null value.
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }
                }
                rows.add(row);
            }
        }
        // With a null cursor or no rows, the empty list is what gets serialised.
        return FastTransJson.toJson(rows);
    }
}
