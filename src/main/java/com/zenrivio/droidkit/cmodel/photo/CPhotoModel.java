/*
 * Serves the phone's photos through the CMediaBaseModel and IMediaBatchModel contract, with every
 * read going to one PhotoOperaDb. Album listing and page queries run through RxJavaUtil.syncRun
 * and hand their result, cast back to its type, to the caller's IConsumer. Single deletes go to
 * the base deleteFile, and whole albums go to PhotoModel.deleteFolder as a RequestData. Thumbnails
 * are decoded from disk at the asked size, counts come from the db, and transfer hands the base
 * send the photo route and names.
 */
package com.zenrivio.droidkit.cmodel.photo;

import android.graphics.Bitmap;

import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.IMediaBatchModel;
import com.zenrivio.droidkit.cmodel.common.StatisticalResult;
import com.zenrivio.droidkit.cmodel.common.TransferEntity;
import com.zenrivio.droidkit.db.PhotoOperaDb;
import com.zenrivio.droidkit.model.media.Bucket;
import com.zenrivio.droidkit.model.media.photo.PhotoModel;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's photos: albums are their folders (camera first), an album's photos, deleted singly or by album.
 */
public class CPhotoModel extends CMediaBaseModel<List<PhotoData>> implements IMediaBatchModel {
    /**
     * One PhotoOperaDb instance serves every call on this model.
     */
    private final PhotoOperaDb db = new PhotoOperaDb();

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> iConsumer) {
        new RxJavaUtil<PhotoOperaDb>().syncRun(db, d -> {
            // Bucket fills albums as each photo is passed in, and setCameraAlbumFirst orders that
            // same map for the answer; the first map given to Bucket is not read here.
            Map<String, BucketResponseData> albums = new HashMap<>();
            Bucket bucket = new Bucket(new HashMap<>(), albums);
            for (PhotoData photo : db.queryAll()) {
                // The album's name is the photo's parent folder name, e.g.
                // /sdcard/DCIM/Camera/a.jpg gives Camera.
                bucket.buildBuckList(photo.getPath(), new File(photo.getPath()).getParentFile().getName(), photo.getAlbumId(), photo::getPath);
            }
            return bucket.setCameraAlbumFirst(albums);
        }, result -> iConsumer.accept((Collection<BucketResponseData>) result));
    }

    @Override
    public void list(PageQueryRequestModel pageQuery, IConsumer<List<PhotoData>> iConsumer) {
        // The request's start, count and album id go unchanged to the db's page query.
        new RxJavaUtil<PageQueryRequestModel>().syncRun(pageQuery, p -> db.pageQuery(pageQuery.getStart(), pageQuery.getCount(),
                pageQuery.getAlbumId()), result -> iConsumer.accept((List<PhotoData>) result));
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        deleteFile(deleteRequestModel, db);
    }

    /**
     * The album deleteRequestModel's id names goes with its photos and folder; iConsumer gets the route's answer.
     */
    @Override
    public void deleteBatch(DeleteRequestModel deleteRequestModel, IConsumer<Object> iConsumer) {
        RequestData request = new RequestData();
        // The route reads the album id under "albumId"; singletonMap is immutable, so it is copied
        // into a HashMap.
        request.setParameters(new HashMap<>(Collections.singletonMap("albumId", deleteRequestModel.getId())));
        // A new PhotoModel deletes the folder, and its answer goes to iConsumer as it is.
        new RxJavaUtil<RequestData>().syncRun(request, r -> new PhotoModel().deleteFolder(request), iConsumer);
    }

    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        // A null path gives a null bitmap without attempting a decode.
        return path == null ? null : BitmapSampler.decodeSampledBitmapFromLocalDisk(path, width, height);
    }

    @Override
    public StatisticalResult statistical() {
        return statistical(db.getCount());
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo, List<TransferEntity> entityList, IConsumer<ProgressData> iConsumer) {
        // Photos go out on "/photoupload", with "droidkitfer_photo_albumId" and "image" as the
        // names the base send takes for this media type.
        send(commonInfo, entityList, "/photoupload", "droidkitfer_photo_albumId", "image", iConsumer);
    }
}
