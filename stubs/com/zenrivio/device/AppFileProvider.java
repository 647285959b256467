/*
 * Stand-in for the messaging app's file provider (authority com.shc.AppFileProvider.whatsapp),
 * through which this app reaches that app's private data: a URI path /data/data/<package>/... is
 * the file <appdata>/<package>/... on this machine (-Dappdata=DIR, default target/appdata). query
 * gives the file's name and size (no row when it is missing), delete removes it (0 when nothing is
 * left at the path, as the caller reads it), openFile opens it for reading or (creating it) writing.
 */
package com.zenrivio.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AppFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.shc.AppFileProvider.whatsapp";

    public static File root() {
        return new File(System.getProperty("appdata", "target/appdata")).getAbsoluteFile();
    }

    private File file(Uri uri) throws FileNotFoundException {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (!path.startsWith("/data/data/")) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File root = root().getCanonicalFile();
            return new File(root, path.substring("/data/data/".length())).getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        try {
            File file = file(uri);
            if (file.exists()) {
                cursor.addRow(new Object[]{file.getName(), file.length()});
            }
        } catch (FileNotFoundException ignored) {
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            File file = file(uri);
            return !file.exists() || file.delete() ? 0 : 1;
        } catch (FileNotFoundException e) {
            return 1;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
