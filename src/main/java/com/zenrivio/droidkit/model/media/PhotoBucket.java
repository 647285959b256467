/*
 * Groups PhotoData items into BucketPhotoData albums keyed by each photo's album id, keeping the
 * photos themselves as well as a count. The caller supplies pool and albumMap, which are shared
 * across calls, and each new album's parent folder is stored in MediaConfig. setCameraAlbumFirst
 * then orders a finished map with DCIM albums first.
 */
package com.zenrivio.droidkit.model.media;

import android.text.TextUtils;

import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoBucket {
    private Map<String, Integer> pool;
    private Map<String, BucketPhotoData> albumMap;

    public PhotoBucket() {

    }

    /**
     * Required before buildBuckList; the no-arg constructor leaves pool and albumMap null.
     */
    public PhotoBucket(Map<String, Integer> pool, Map<String, BucketPhotoData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }

    public void buildBuckList(PhotoData photoData, ISupplier<String> iSupplier) {
        // A new album starts with count 1 and the photo in its list. Unlike Bucket, parentNode is
        // the full parent path and the name is the folder name, so "/sdcard/DCIM/Camera/a.jpg"
        // gives "/sdcard/DCIM/Camera" and "Camera". The thumbnail supplier is called only for the
        // first photo.
        if (!pool.containsKey(photoData.getAlbumId())) {
            BucketPhotoData bucketResoponseData = new BucketPhotoData();
            bucketResoponseData.setPhotoData(new ArrayList<>());
            bucketResoponseData.getPhotoData().add(photoData);
            bucketResoponseData.setCount(1);
            bucketResoponseData.setAlbumId(photoData.getAlbumId());
            bucketResoponseData.setThumbnailUrl(iSupplier.get());

            File file = new File(photoData.getPath());
            albumMap.put(photoData.getAlbumId(), bucketResoponseData);
            String parentPath = file.getParent();
            File parentFolder = new File(parentPath);
            bucketResoponseData.setParentNode(parentFolder.getAbsolutePath());
            bucketResoponseData.setName(parentFolder.getName());
            MediaConfig.getInstance().put(photoData.getAlbumId(), parentPath);

            pool.put(photoData.getAlbumId(), 1);
        } else {
            // Later photos of the same album are appended and counted, which keeps the count equal
            // to the list size.
            BucketPhotoData responseData = albumMap.get(photoData.getAlbumId());
            responseData.setCount(responseData.getCount() + 1);
            responseData.getPhotoData().add(photoData);
        }
    }

    public List<BucketPhotoData> setCameraAlbumFirst(Map<String, BucketPhotoData> albumMap) {
        List<BucketPhotoData> responseDataList = null;

        if (albumMap == null) {
            return responseDataList;
        }

        responseDataList = new LinkedList<>();
        Set<String> albumSet = albumMap.keySet();
        for (String albumId : albumSet) {
            String thumbMentUrl = albumMap.get(albumId).getThumbnailUrl();

            // DCIM albums are added at the head, which reverses their relative order; all other
            // albums keep the map's key order at the tail.
            if (!TextUtils.isEmpty(thumbMentUrl) && thumbMentUrl.contains("DCIM")) {
                ((LinkedList<BucketPhotoData>) responseDataList).addFirst(albumMap.get(albumId));
            } else {
                responseDataList.add(albumMap.get(albumId));
            }
        }

        return responseDataList;
    }
}
