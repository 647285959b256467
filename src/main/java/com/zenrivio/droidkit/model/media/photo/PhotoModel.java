/*
 * Serves the photo routes from PhotoOperaDb, on top of MediaModel's list, delete and upload
 * handling. albumList groups every photo through PhotoBucket and returns the albums without their
 * photos. createFolder hands album creation to CreateAlbum. deleteFolder finds an album's folder
 * through MediaConfig's albumId map, removes its db rows, then deletes the folder.
 */
package com.zenrivio.droidkit.model.media.photo;

import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.db.PhotoOperaDb;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.model.media.MediaModel;
import com.zenrivio.droidkit.model.media.PhotoBucket;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo routes: albums (one per folder, camera first), photos, previews, uploads, deletes and albums made
 * or deleted.
 */
public class PhotoModel extends MediaModel<PhotoData> {

    @Override
    protected IOperaDb<PhotoData> db() {
        return new PhotoOperaDb();
    }

    /**
     * The albums with count, name, folder and thumbnail URL; also tells MediaConfig each album's folder.
     */
    @Override
    public ResponseData albumList() {
        Map<String, BucketPhotoData> albums = new HashMap<>();
        PhotoBucket photoBucket = new PhotoBucket(new HashMap<>(), albums);
        for (PhotoData photoData : new PhotoOperaDb().queryAll()) {
            // Each photo is passed whole to PhotoBucket, along with a source for its thumbnail
            // URL.
            photoBucket.buildBuckList(photoData, photoData::getThumbnailUrl);
        }
        List<BucketPhotoData> list = photoBucket.setCameraAlbumFirst(albums);
        for (BucketPhotoData album : list) {
            // the photos themselves come with /photolist
            album.setPhotoData(null);
        }
        return json(list);
    }

    /**
     * Parameter path: a PNG preview of the picture, about 168 pixels a side.
     */
    @Override
    public ResponseData previewFile(RequestData request) {
        String path = request.getParameters().get("path");
        // A missing path, or one that is not a regular file, is answered with 404 before any
        // decoding.
        if (path == null || !new File(path).isFile()) {
            return notFound();
        }
        return png(BitmapSampler.Bitmap2Bytes(BitmapSampler.decodeSampledBitmapFromLocalDisk(path, 168, 168)));
    }

    /**
     * Parameter parentNode (a new album under droidkit/Pictures) or albumId: the album's folder.
     */
    @Override
    public ResponseData createFolder(RequestData request) {
        // CreateAlbum reads its own parameters from the request, with the media type fixed to
        // image. A null folder means it failed and gives a 404.
        String folder = new CreateAlbum().create("image", request);
        return folder == null ? notFound() : json(new BuildFileMeta().getFileMetaData(folder));
    }

    /**
     * Parameter albumId: the album's photos, then its folder, are deleted.
     */
    @Override
    public ResponseData deleteFolder(RequestData request) {
        String albumId = request.getParameters().get("albumId");
        String folder = albumId == null ? null : MediaConfig.getInstance().getAlbumFolder(albumId);
        // The albumId must map to a folder in MediaConfig, and that folder must exist as a
        // directory. Otherwise the reply is 404.
        if (folder == null || !new File(folder).isDirectory()) {
            return notFound();
        }
        IOperaDb<PhotoData> db = db();
        // All of the album's rows are fetched as one page of Integer.MAX_VALUE and deleted by id
        // before the folder is touched.
        for (PhotoData photoData : db.pageQuery("0", String.valueOf(Integer.MAX_VALUE), albumId)) {
            db.delete(String.valueOf(photoData.getId()));
        }
        // A failed folder delete is reported in the body as 500, even though the db rows are
        // already gone by then.
        return json(FileUtil.delete(folder) ? new ReturnData("success", 200) : new ReturnData("failed", 500));
    }
}
