package com.zenrivio.droidkit.cmodel.common;

import android.graphics.Bitmap;

/**
 * A kind of media on the phone.
 */
public interface ICMediaModel<T> {

    /**
     * The media's picture at about width x height, or null.
     */
    Bitmap thumbnail(String path, int width, int height);
}
