/*
 * Asks the media scanner to scan one path so that the media store picks up the file.
 */
package com.zenrivio.droidkit.model.file;

import android.net.Uri;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.media.IMBMediaScannerConnectionClient;

import java.io.File;

/**
 * Makes a file that was written, copied or restored known to the media store.
 */
public class SyncFile {

    public boolean syncToDevice(String path) {
        // The client is created and not kept, and its completion callback does nothing. So true is
        // returned at once, without waiting for any scan result.
        new IMBMediaScannerConnectionClient(MainApplication.getContext(), new File(path), null) {
            @Override
            public void onScanFileCompleted(String scanPath, Uri uri) {
            }
        };
        return true;
    }
}
