/*
 * Callbacks a presenter uses to hand results to the download screen; each passes the whole result
 * object, and the screen decides how to draw it.
 */
package com.zenrivio.droidkit.view.viewinterface;

import com.zenrivio.droidkit.model.airmedia.KeywordSearchResultData;
import com.zenrivio.droidkit.model.airmedia.SearchDetailResultData;
import com.zenrivio.protocol.ProgressData;

/**
 * The download screen: search results, an item's downloads and a download's progress (null: the call failed).
 */
public interface IDownloaderView {

    void searchResult(KeywordSearchResultData result);

    void searchDetailResult(SearchDetailResultData result);

    void showDownloadProgress(ProgressData progressData);
}
