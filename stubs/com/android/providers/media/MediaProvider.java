/*
 * Stand-in for the device's media provider (MediaStore, authority "media"); Robolectric's own fake knows
 * only the items inserted through it (it makes their files itself), not the files of the storage. Like
 * the device's media scanner it lists the image, video and audio files of the phone's storage folder
 * (hidden folders, folders holding a .nomedia file and Android/data|obb are left out) in one table of
 * files, refreshed before each call, with the columns the app reads: content://media/<volume>/images|video|
 * audio/media[/<id>] and .../file[/<id>]. A delete removes the files with their rows, as on the device.
 * What needs a decoder (duration, artist, album, ...) comes from the device's MediaMetadataRetriever; a
 * file without tags gets the folder's name as album, as the device's scanner does.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.droidkit.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    /** Index = media_type, as on the device. */
    private static final List<String> KINDS = Arrays.asList("file", "images", "audio", "video");
    private static final int[] TAGS = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_YEAR,
            MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
    private static final String[] TAG_COLUMNS = {"duration", "artist", "album", "genre", "year", "track", "width", "height"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database made on each create, whereas the device keeps its
        // database across runs.
        db = SQLiteDatabase.create(null);
        // Columns the device has, such as orientation and album_artist, are missing from this
        // table, so a projection naming one fails.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, width INTEGER, height INTEGER, duration INTEGER, artist TEXT, album TEXT, album_id INTEGER,"
                + " genre TEXT, year INTEGER, track INTEGER, is_ringtone INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        Bundle args = queryArgs == null ? Bundle.EMPTY : queryArgs;
        // Only the SQL selection, its args, the sort order and the SQL limit are read; keys such
        // as QUERY_ARG_LIMIT, QUERY_ARG_OFFSET and QUERY_ARG_SORT_COLUMNS are ignored, though the
        // device's provider honors them.
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    private synchronized Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        scan();
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection)) + " FROM files WHERE "
                + where(uri, selection, selectionArgs, args) + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder)
                + (TextUtils.isEmpty(limit) ? "" : " LIMIT " + limit);
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        List<String> list = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, list);
        String[] args = list.toArray(new String[0]);
        try (Cursor cursor = db.rawQuery("SELECT _data FROM files WHERE " + where, args)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, args);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        scan();
        ContentValues row = new ContentValues(values);
        row.put("media_type", Math.max(0, KINDS.indexOf(uri.getPathSegments().get(1))));
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device's provider returns a content type such as
        // vnd.android.cursor.dir/image for a table uri.
        return null;
    }

    /** The rows of the uri's kind (and id) that also match selection; fills args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        // media_type>0 keeps non-media files out even of the .../file table, which on the device
        // lists every file.
        StringBuilder where = new StringBuilder("media_type>0");
        // The volume segment is read nowhere, so external, internal and any other volume name see
        // the same rows, unlike the device, where each volume has its own.
        int type = segments.size() > 1 ? KINDS.indexOf(segments.get(1)) : -1;
        if (type > 0) {
            where.append(" AND media_type=?");
            args.add(String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id=?");
            args.add(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    /** Brings the table in line with the media files of the storage folder. */
    private void scan() {
        Map<String, File> found = new HashMap<>();
        walk(Environment.getExternalStorageDirectory(), found);
        Map<String, String> known = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT _data, date_modified || '/' || _size FROM files", null)) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(0), cursor.getString(1));
            }
        }
        for (String path : known.keySet()) {
            if (!found.containsKey(path)) {
                db.delete("files", "_data=?", new String[]{path});
            }
        }
        for (File file : found.values()) {
            String state = known.get(file.getPath());
            if (state == null) {
                ContentValues row = describe(file);
                row.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("files", null, row);
            } else if (!state.equals(file.lastModified() / 1000 + "/" + file.length())) {
                db.update("files", describe(file), "_data=?", new String[]{file.getPath()});
            }
        }
    }

    private static void walk(File folder, Map<String, File> found) {
        File[] children = folder.listFiles();
        if (children == null || new File(folder, ".nomedia").exists() || folder.getPath().matches(".*/Android/(data|obb)")) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, found);
            } else if (type(mime(child)) > 0) {
                found.put(child.getPath(), child);
            }
        }
    }

    private static String mime(File file) {
        String name = file.getName();
        String mime = MimeTypeUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1));
        return mime == null ? "" : mime;
    }

    private static int type(String mime) {
        return mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
    }

    private static ContentValues describe(File file) {
        String name = file.getName();
        String mime = mime(file);
        File folder = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        // The title here is always the file name without its extension, while the device's scanner
        // prefers a title tag in the file.
        row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        row.put("media_type", type(mime));
        row.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("is_ringtone", file.getPath().toLowerCase(Locale.ROOT).contains("/ringtones/") ? 1 : 0);
        if (type(mime) == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(file.getPath(), options);
            } catch (RuntimeException e) {
                // an unreadable picture: Robolectric's decoder throws where the device's gives no size
                return row;
            }
            row.put("width", options.outWidth);
            row.put("height", options.outHeight);
            return row;
        }
        row.put("album", folder.getName());
        row.put("artist", MediaStore.UNKNOWN_STRING);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            for (int i = 0; i < TAGS.length; i++) {
                String value = retriever.extractMetadata(TAGS[i]);
                if (value != null) {
                    row.put(TAG_COLUMNS[i], value);
                }
            }
        } catch (RuntimeException e) {
            // no decoder for this file: it keeps the defaults
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        row.put("album_id", row.getAsString("album").hashCode() & Integer.MAX_VALUE);
        return row;
    }
}
