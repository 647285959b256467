/*
 * Runs file searches through FileSearchPresenter. search sends the intent's type and the trimmed
 * keyword, and the search callback replaces the rows with the hits. When opened with a type extra,
 * it searches at once with an empty keyword; without one, it waits for the Search button. Any
 * search still running is stopped when the screen is destroyed.
 */
package com.zenrivio.droidkit.view.explore;

import android.os.Bundle;
import android.widget.EditText;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.file.CFileModel;
import com.zenrivio.droidkit.presenter.FileSearchPresenter;
import com.zenrivio.droidkit.view.viewinterface.IFileSearchView;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

/**
 * The phone's files of a type (extra type, such as apk or zip; none: all) whose names hold the keyword; the
 * type's files show at once. A file opens, or is deleted.
 */
public class FileSearchActivity extends ExploreListActivity implements IFileSearchView {
    private final FileSearchPresenter<IFileSearchView> presenter = new FileSearchPresenter<>(this);
    private EditText keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_search);
        presenter.setModel(new CFileModel());
        keyword = findViewById(R.id.keyword);
        findViewById(R.id.search).setOnClickListener(v -> search());
        // A category tile passes type, but FileActivity's search button does not.
        if (getIntent().hasExtra("type")) {
            search();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.stopSearch();
        super.onDestroy();
    }

    private void search() {
        FileSearchData searchData = new FileSearchData();
        searchData.setType(getIntent().getStringExtra("type"));
        // Start 0 and a count of Integer.MAX_VALUE ask for all matches at once.
        searchData.setKeyword(keyword.getText().toString().trim());
        searchData.setStart("0");
        searchData.setCount(String.valueOf(Integer.MAX_VALUE));
        presenter.search(searchData);
    }

    @Override
    public void search(Object result) {
        list.removeAllViews();
        for (FileMetaData data : ((ResponseListData<FileMetaData>) result).getDataList()) {
            // Each hit's id is wrapped in a FileMetaViewData so that a tap can play it.
            FileMetaViewData viewData = new FileMetaViewData();
            viewData.setFileId(data.getFileId());
            addRow(R.mipmap.documents_other, data.getFileName(), v -> presenter.play(this, viewData),
                    v -> choose(data.getFileName(), new int[]{R.string.delete}, which -> {
                        // The delete is sent and the search runs again straight away, so the rows
                        // are rebuilt from a fresh result.
                        presenter.delete(deleteRequest(data.getFileId(), data.getFileId()));
                        search();
                    }));
        }
    }
}
