/*
 * Stand-in for androidx.core's FileProvider (an AAR no registry here serves): it serves the files
 * under the phone's external storage read-only, as content://<authority>/external/<relative path>,
 * to the apps the URI is granted to (the installer of ApkInstallOrUnInstall).
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String ROOT = "external";

    /**
     * Unlike the library, this ignores any XML paths meta-data: the one root is external storage,
     * named external.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = root().getPath();
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("no path for " + file);
        }
        if (!path.startsWith(root + "/")) {
            throw new IllegalArgumentException("not under external storage: " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority).path(ROOT + path.substring(root.length())).build();
    }

    private static File root() {
        try {
            return Environment.getExternalStorageDirectory().getCanonicalFile();
        } catch (IOException e) {
            return Environment.getExternalStorageDirectory();
        }
    }

    private static File file(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        File file;
        try {
            file = new File(root(), path.substring(ROOT.length() + 1)).getCanonicalFile();
        } catch (IOException | RuntimeException e) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        if (!path.startsWith("/" + ROOT + "/") || !file.getPath().startsWith(root().getPath() + "/")) {
            throw new FileNotFoundException(path);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The library also opens files in w, wt, wa, rw and rwt modes.
        if (!"r".equals(mode)) {
            throw new SecurityException("read only");
        }
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection is ignored here; the library returns only the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        try {
            File file = file(uri);
            cursor.addRow(new Object[]{file.getName(), file.length()});
        } catch (FileNotFoundException e) {
            // an empty cursor
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The library's delete removes the file and returns 1 or 0; this one throws.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
