/*
 * Loads album lists and paged media lists, deletes single items or whole folders, and fetches
 * thumbnails through an ICMediaModel set by setModel. It reports to the IMediaView given to the
 * constructor. The list and delete calls need setModel first.
 */
package com.zenrivio.droidkit.presenter;

import android.graphics.Bitmap;

import com.zenrivio.droidkit.cmodel.common.ICMediaModel;
import com.zenrivio.droidkit.cmodel.common.IMediaBatchModel;
import com.zenrivio.droidkit.cmodel.common.MediaThumbnail;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.IMediaView;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class MediaPresenter<T> extends BasePresenter<T> {
    private static final String TAG = MediaPresenter.class.getName();
    private IMediaView mediaView;
    private ICMediaModel mediaModel;
    private MediaThumbnail thumbnail;

    public MediaPresenter(IMediaView mediaView) {
        this.mediaView = mediaView;
        this.thumbnail = new MediaThumbnail();
    }

    public void setModel(ICMediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public void albumList() {
        mediaModel.albumList(result -> {
            this.mediaView.albumList(result);
        });
    }

    public void list(PageQueryRequestModel pageQueryRequestModel) {
        mediaModel.list(pageQueryRequestModel, result -> {
            this.mediaView.list(result);
        });
    }

    public void delete(DeleteRequestModel deleteRequestModel) {
        this.mediaModel.delete(deleteRequestModel);
        // The view is told at once, without waiting for any result from the model.
        this.mediaView.delete();
    }

    public void transfer() {

    }

    public void thumbnail( String filePath, int width, int height,IConsumer<Bitmap> iConsumer) {
        // Hands the current model to MediaThumbnail, along with the consumer that is to receive
        // the Bitmap.
        thumbnail.loadAsync(mediaModel,filePath,width,height,iConsumer);
    }

    public void deleteFolder(DeleteRequestModel deleteRequestModel) {
        // The model must also implement IMediaBatchModel, or this cast throws.
        IMediaBatchModel batchModel = (IMediaBatchModel) mediaModel;
        batchModel.deleteBatch(deleteRequestModel, result -> {
            // The view is refreshed whatever the result is, as long as a model is set.
            if (mediaModel != null) {
                mediaView.delete();
            }
        });
    }

}
