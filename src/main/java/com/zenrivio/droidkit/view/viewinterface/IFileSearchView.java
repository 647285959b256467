package com.zenrivio.droidkit.view.viewinterface;

/**
 * A screen searching the phone's files.
 */
public interface IFileSearchView {

    /**
     * result: a ResponseListData of FileMetaData.
     */
    void search(Object result);
}
