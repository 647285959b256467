package com.zenrivio.droidkit.cmodel.common;

import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * A media model that deletes an album (the request's id) with its items.
 */
public interface IMediaBatchModel {

    /**
     * iConsumer gets the number of items deleted, on the main thread.
     */
    void deleteBatch(DeleteRequestModel deleteRequestModel, IConsumer<Object> iConsumer);
}
