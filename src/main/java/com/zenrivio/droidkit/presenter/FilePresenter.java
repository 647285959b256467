/*
 * Passes file listing, deletion, thumbnail and play requests from a file screen to an ICFileModel
 * set through setModel and a PlayModel made in the constructor. Listing, deletion and thumbnails
 * need setModel first; play does not.
 */
package com.zenrivio.droidkit.presenter;

import android.content.Context;

import com.zenrivio.droidkit.cmodel.common.ICFileModel;
import com.zenrivio.droidkit.play.PlayModel;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.IFileView;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.InputStream;

public class FilePresenter<T> extends BasePresenter<T> {
    private static final String TAG = FilePresenter.class.getName();
    private IFileView fileView;
    private ICFileModel fileModel;
    private PlayModel playModel;


    public FilePresenter(IFileView fileView) {
        this.fileView = fileView;
        this.playModel = new PlayModel();
    }

    public void setModel(ICFileModel fileModel) {
        this.fileModel = fileModel;
    }

    public void list(FileListRequestData fileListRequestData) {
        this.fileModel.list(fileListRequestData, result -> {
            // The result goes to the view unchanged and unchecked, null included.
            this.fileView.list(result);
        });
    }

    public void delete(DeleteRequestModel deleteRequestModel) {
        this.fileModel.delete(deleteRequestModel);
        // The view is told right after the model call returns, without a result to confirm the
        // delete.
        this.fileView.delete();
    }

    public void transfer() {


    }

    public InputStream thumbnail(String url) {
        return fileModel.thumbnail(url);
    }

    public void play(Context context, FileMetaViewData data) {
        this.playModel.play(context, data);
    }
}
