/*
 * Operations the file screens use: a folder page goes to a callback, an entry is deleted, and a
 * thumbnail comes back as a stream for a url.
 */
package com.zenrivio.droidkit.cmodel.common;

import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.InputStream;

/**
 * A source of files for the file screens.
 */
public interface ICFileModel {

    void list(FileListRequestData fileListRequestData, IConsumer<Object> callback);

    void delete(DeleteRequestModel deleteRequestModel);

    InputStream thumbnail(String url);
}
