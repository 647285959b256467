/*
 * Runs file searches through an ICFileSearchModel set by setModel, deletes through a CFileModel it
 * builds itself, and opens a found file with the default handler for its MIME type. search and
 * stopSearch need setModel first; delete and play work without it.
 */
package com.zenrivio.droidkit.presenter;

import android.content.Context;

import com.zenrivio.droidkit.cmodel.common.ICFileModel;
import com.zenrivio.droidkit.cmodel.common.ICFileSearchModel;
import com.zenrivio.droidkit.cmodel.file.CFileModel;
import com.zenrivio.droidkit.model.file.FileClassification;
import com.zenrivio.droidkit.util.DefaultOpenFile;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.IFileSearchView;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileSearchData;

public class FileSearchPresenter<T> extends BasePresenter<T> {
    private static final String TAG = FileSearchPresenter.class.getName();
    private IFileSearchView fileSearchView;
    private ICFileSearchModel fileSearchModel;
    private ICFileModel fileModel;

    public FileSearchPresenter(IFileSearchView fileSearchView) {
        this.fileSearchView = fileSearchView;
        // Made here so delete works before and without setModel.
        this.fileModel = new CFileModel();
    }

    public void setModel(ICFileSearchModel fileSearchModel) {
        this.fileSearchModel = fileSearchModel;
    }

    public void search(FileSearchData fileSearchData) {
        this.fileSearchModel.search(fileSearchData, result -> this.fileSearchView.search(result));
    }

    public void delete(DeleteRequestModel deleteRequestModel) {
        this.fileModel.delete(deleteRequestModel);
    }

    public void stopSearch() {
        this.fileSearchModel.stopSearch();
    }

    public void play(Context context, FileMetaViewData data) {
        try {
            FileClassification fileClassification = FileClassification.getInstance();
            // The file id serves both as the URL for the MIME lookup and as the path handed to
            // DefaultOpenFile.
            String mimeType = fileClassification.getMimeTypeFromUrl(data.getFileId());
            DefaultOpenFile defaultOpenFile = new DefaultOpenFile(context);
            defaultOpenFile.OpenFile(data.getFileId(), mimeType);
        } catch (Exception ex) {
            // Any exception from the lookup or the open is logged at error level and not rethrown,
            // so the caller gets no signal.
            LogMessagerUtil.logERROR(TAG, "search file priview ex:" + ex.getMessage());
        }
    }
}
