/*
 * Serves the video routes from VideoOperaDb on top of MediaModel's shared handlers. It adds an
 * albumList grouped through Bucket, previews built by VideoThumbnail, and play through the shared
 * FileOperation.
 */
package com.zenrivio.droidkit.model.media.video;

import com.zenrivio.droidkit.bean.VideoBean;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.db.VideoOperaDb;
import com.zenrivio.droidkit.model.media.Bucket;
import com.zenrivio.droidkit.model.media.MediaModel;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Video routes: albums (one per folder), videos, frames as previews, playing, uploads and deletes.
 */
public class VideoModel extends MediaModel<VideoBean> {

    @Override
    protected IOperaDb<VideoBean> db() {
        return new VideoOperaDb();
    }

    /**
     * The albums with count, name, folder and thumbnail URL; also tells MediaConfig each album's folder.
     */
    @Override
    public ResponseData albumList() {
        Map<String, BucketResponseData> albums = new HashMap<>();
        Bucket bucket = new Bucket(new HashMap<>(), albums);
        for (VideoBean video : new VideoOperaDb().queryAll()) {
            // Unlike AudioModel, the album name here is the bucket name stored with the video.
            bucket.buildBuckList(video.getUrl(), video.getBucketName(), video.getBucketId(), video::getThumbnailUrl);
        }
        return json(bucket.setCameraAlbumFirst(albums));
    }

    /**
     * Parameter path: a frame of the video as PNG, at most 168 pixels a side.
     */
    @Override
    public ResponseData previewFile(RequestData request) {
        String path = request.getParameters().get("path");
        // A null path gives 404, as does a null frame from VideoThumbnail when it cannot decode
        // the file.
        return png(path == null ? null : BitmapSampler.Bitmap2Bytes(VideoThumbnail.getVideoThumbnail(path, 168, 168)));
    }

    @Override
    public ResponseData play(RequestData request) {
        // Uses the same FileOperation that handles uploads.
        return fileOperation.play(request);
    }
}
