/*
 * Sends keyword searches, detail lookups and file downloads to an IModel set through setModel, and
 * passes the answers to the IDownloaderView given to the constructor. Searches cast the model to
 * ISearch. Downloads use IModel directly and report each non-null progress result to the view.
 */
package com.zenrivio.droidkit.presenter;

import android.text.TextUtils;

import com.zenrivio.droidkit.model.airmedia.DownloadItemData;
import com.zenrivio.droidkit.model.airmedia.KeywordSearchResultData;
import com.zenrivio.droidkit.model.airmedia.SearchDetailRequestData;
import com.zenrivio.droidkit.model.airmedia.SearchDetailResultData;
import com.zenrivio.droidkit.model.airmedia.SearchRequestData;
import com.zenrivio.droidkit.model.common.IModel;
import com.zenrivio.droidkit.model.common.ISearch;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.viewinterface.IDownloaderView;
import com.zenrivio.serverlib.model.RequestData;

import java.util.HashMap;
import java.util.Map;

public class DownloadPresenter<T> extends BasePresenter<T> {
    private static final String TAG = DownloadPresenter.class.getName();
    private IDownloaderView downloaderView;
    private IModel downloadModel;

    public DownloadPresenter(IDownloaderView downloaderView) {
        this.downloaderView = downloaderView;
    }

    public void setModel(IModel downloadModel) {
        this.downloadModel = downloadModel;
    }

    public void search(SearchRequestData sd) {
        // A missing model, or one that is not an ISearch, throws here; the catch logs it at debug
        // level and the view gets no callback.
        try {
            ((ISearch) downloadModel).search(sd, result -> {
                if (downloaderView != null) {
                    // A null result is still passed on, as null, so the view is called for every
                    // result.
                    if (result == null) {
                        downloaderView.searchResult(null);
                    } else {
                        downloaderView.searchResult((KeywordSearchResultData) result);
                    }
                }
            });
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "search media ex:" + ex.getMessage());
        }
    }

    public void searchDetail(SearchDetailRequestData sd) {
        // Same pattern as search: a cast or null-model failure is logged, and a null result is
        // forwarded as null.
        try {
            ((ISearch) downloadModel).searchDetail(sd, result -> {
                if (downloaderView != null) {
                    if (result == null) {
                        downloaderView.searchDetailResult(null);
                    } else {
                        downloaderView.searchDetailResult((SearchDetailResultData) result);
                    }
                }
            });
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "search media ex:" + ex.getMessage());
        }
    }

    public void download(DownloadItemData url) {
        if (this.downloadModel == null) {
            LogMessagerUtil.logDebug(TAG, "download model is null");
            return;
        }
        String targetUrl = url.getUrl();
        String fileName = url.getName();
        // TextUtils.isEmpty treats null and "" alike, so a request without a URL or a name is
        // dropped without notice.
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }
        RequestData requestData = new RequestData();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("url", targetUrl);
        parameters.put("fileName", fileName);
        // The size goes as text, for example 2048 becomes "2048", since the parameter map holds
        // only strings.
        parameters.put("size", String.valueOf(url.getSize()));
        requestData.setParameters(parameters);
        this.downloadModel.downloadFile(requestData, result -> {
            // Null progress results are skipped, so the view only sees non-null updates.
            if (result == null) {
                return;
            }
            if (downloaderView != null) {
                downloaderView.showDownloadProgress(result);
            }
        });
    }
}
