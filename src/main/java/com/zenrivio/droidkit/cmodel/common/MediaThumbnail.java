/*
 * Runs a model's blocking thumbnail call on a worker thread and hands the bitmap back to the main
 * thread.
 */
package com.zenrivio.droidkit.cmodel.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Loads a media picture off the main thread.
 */
public class MediaThumbnail {

    /**
     * callback gets the bitmap, or null, on the main thread.
     */
    public void loadAsync(ICMediaModel model, String path, int width, int height, IConsumer<Bitmap> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new plain thread for the decode, and a Handler on the main looper
        // posts the result back, so callback may touch views.
        new Thread(() -> {
            Bitmap bitmap = model.thumbnail(path, width, height);
            main.post(() -> callback.accept(bitmap));
        }).start();
    }
}
