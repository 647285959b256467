/*
 * Starts a MediaScannerConnection scan of one file from its constructor. When the scan finishes,
 * the scanner's onScanCompleted callback is forwarded to onScanFileCompleted, which a subclass
 * supplies through IFileScan.
 */
package com.zenrivio.droidkit.model.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store as soon as it is made; onScanFileCompleted tells when it is done.
 */
public abstract class IMBMediaScannerConnectionClient implements IFileScan, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * mimeType may be null: the scanner then takes it from the file's extension.
     */
    public IMBMediaScannerConnectionClient(Context context, File file, String mimeType) {
        // The scan starts inside this superclass constructor, before the subclass's field
        // initializers and constructor body have run. The completion callback may therefore see
        // subclass fields that are still unset.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                mimeType == null ? null : new String[]{mimeType}, this);
    }

    /**
     * Nothing needs to happen on connect, because scanFile issues the scan itself.
     */
    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        onScanFileCompleted(path, uri);
    }
}
