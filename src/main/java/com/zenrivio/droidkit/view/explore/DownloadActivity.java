/*
 * Drives the download screen through DownloadPresenter. A Search tap sends the trimmed keyword,
 * and searchResult lists the hits. A tapped hit asks for its details, which searchDetailResult
 * lists, and a tapped item starts a download whose progress comes back to showDownloadProgress.
 * Both result callbacks rebuild the same list through show, so each step replaces the rows of the
 * step before. The model is set on the presenter in onCreate, before any search can be sent.
 */
package com.zenrivio.droidkit.view.explore;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.model.airmedia.AirMediaModel;
import com.zenrivio.droidkit.model.airmedia.DownloadItemData;
import com.zenrivio.droidkit.model.airmedia.KeywordSearchResultData;
import com.zenrivio.droidkit.model.airmedia.SearchDetailRequestData;
import com.zenrivio.droidkit.model.airmedia.SearchDetailResultData;
import com.zenrivio.droidkit.model.airmedia.SearchRequestData;
import com.zenrivio.droidkit.presenter.DownloadPresenter;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.view.viewinterface.IDownloaderView;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.List;

/**
 * Media from the media search service: a keyword's results, a result's downloads, and a download's progress
 * into the phone's download folder.
 */
public class DownloadActivity extends ExploreListActivity implements IDownloaderView {
    /**
     * Built with this activity as its IDownloaderView, so the answers it gives arrive in the
     * callback methods below.
     */
    private final DownloadPresenter<IDownloaderView> presenter = new DownloadPresenter<>(this);
    private EditText keyword;
    private TextView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_download);
        presenter.setModel(new AirMediaModel());
        keyword = findViewById(R.id.keyword);
        progress = findViewById(R.id.progress);
        findViewById(R.id.search).setOnClickListener(v -> {
            SearchRequestData searchData = new SearchRequestData();
            // Spaces around the keyword are dropped; an empty box still sends a search with an
            // empty keyword.
            searchData.setKeyword(keyword.getText().toString().trim());
            presenter.search(searchData);
        });
    }

    @Override
    public void searchResult(KeywordSearchResultData result) {
        // A null result shows the search-failed text over an empty list; tapping a hit asks for
        // details by that hit's name.
        show(result == null ? null : result.getList(), item -> {
            SearchDetailRequestData detail = new SearchDetailRequestData();
            detail.setName(item.getName());
            presenter.searchDetail(detail);
        });
    }

    @Override
    public void searchDetailResult(SearchDetailResultData result) {
        // the download runs in the background; its progress comes back through showDownloadProgress
        show(result == null ? null : result.getList(), item -> new RxJavaUtil<DownloadItemData>().syncRun(item, i -> presenter.download(item)));
    }

    @Override
    public void showDownloadProgress(ProgressData data) {
        String name = data.getFileName();
        // A succeeded task shows the saved path and a failed one the file name; any other state
        // shows the name with bytes so far over the total, both in Formatter's readable sizes.
        String text = data.getTaskEnum() == TaskEnum.succeed ? getString(R.string.download_saved, data.getPath())
                : data.getTaskEnum() == TaskEnum.failed ? getString(R.string.download_failed, name)
                : name + "  " + Formatter.formatFileSize(this, data.getCurrentLength()) + " / " + Formatter.formatFileSize(this, data.getContentLength());
        // The text is set through runOnUiThread so that the callback can be reached from any
        // thread.
        runOnUiThread(() -> progress.setText(text));
    }

    private void show(List<DownloadItemData> items, IConsumer<DownloadItemData> click) {
        // Old rows go first, so each call shows only the new items; the status line is cleared
        // unless items is null.
        list.removeAllViews();
        progress.setText(items == null ? getString(R.string.search_failed) : "");
        if (items != null) {
            for (DownloadItemData item : items) {
                // Icon id 0 gives rows without an icon, so icon(row) is never used here; each row
                // shows name and size, and a tap hands that item to click.
                addRow(0, item.getName() + "  " + Formatter.formatFileSize(this, item.getSize()), v -> click.accept(item), null);
            }
        }
    }
}
