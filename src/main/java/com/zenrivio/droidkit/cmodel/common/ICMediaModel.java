/*
 * Common contract of the per-kind media models: albums and pages arrive through callbacks, while
 * delete and thumbnail finish before they return.
 */
package com.zenrivio.droidkit.cmodel.common;

import android.graphics.Bitmap;

import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;

import java.util.Collection;

/**
 * A kind of media on the phone.
 */
public interface ICMediaModel<T> {

    /**
     * The albums, on the main thread.
     */
    void albumList(IConsumer<Collection<BucketResponseData>> iConsumer);

    /**
     * A page of items, on the main thread.
     */
    void list(PageQueryRequestModel pageQuery, IConsumer<T> iConsumer);

    /**
     * Nothing is returned, so a caller cannot tell from this call whether the item was removed.
     */
    void delete(DeleteRequestModel deleteRequestModel);

    /**
     * The media's picture at about width x height, or null.
     */
    Bitmap thumbnail(String path, int width, int height);
}
