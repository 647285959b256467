/*
 * search delivers its result asynchronously through a callback; stopSearch lets a caller drop a
 * search's pending result.
 */
package com.zenrivio.droidkit.cmodel.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.file.FileSearchData;

/**
 * Finds files by type and name.
 */
public interface ICFileSearchModel {

    /**
     * callback gets a ResponseListData of FileMetaData on the main thread, unless stopSearch came first.
     */
    void search(FileSearchData fileSearchData, IConsumer<Object> callback);

    void stopSearch();
}
