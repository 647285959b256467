/*
 * Callback given the scanned path and its resulting Uri when a scan finishes.
 */
package com.zenrivio.droidkit.model.media;

import android.net.Uri;

public interface IFileScan {
    void onScanFileCompleted(String scanPath, Uri uri);
}
