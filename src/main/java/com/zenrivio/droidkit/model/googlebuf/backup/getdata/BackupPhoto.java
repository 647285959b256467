/*
 * Builds the photo albums for a backup request as a protobuf IMBDevice of IMBAlbum entries,
 * returned as an in-memory stream. getPhoto reads the request JSON into a MediaQuery and groups
 * every database photo into buckets through PhotoBucket. When deleted items are requested, it
 * waits for DelMediaCacheManager to finish and puts one album of deleted photos at the front. Each
 * bucket then becomes an IMBAlbum, leaving out photos whose exist flag is false.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBAlbum;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cache.dbcache.PhotoCacheManager;
import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.db.PhotoOperaDb;
import com.zenrivio.droidkit.model.googlebuf.backup.media.MediaQuery;
import com.zenrivio.droidkit.model.media.PhotoBucket;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupPhoto {

    public InputStream getPhoto(RequestData requestData) {
        // If the JSON does not parse to a MediaQuery, a default query that includes deleted photos
        // is used.
        MediaQuery mediaQuery = FastTransJson.fromToJson(requestData.getJson(), MediaQuery.class);
        if (mediaQuery == null) {
            mediaQuery = new MediaQuery();
            mediaQuery.setDelete(true);
        }
        LogMessagerUtil.info(getClass(), "开始获取图片");
        // Resets the shared origin photo map to an empty one before the new scan.
        PhotoCacheManager.getInstance().setOriginPhotoBeans(new HashMap<>());
        List<PhotoData> photoDatas = new PhotoOperaDb().queryAll();
        HashMap<String, Integer> initialHashMap = new HashMap<>();
        HashMap<String, com.zenrivio.protocol.BucketPhotoData> buckPhotoDataHashMap = new HashMap<>();
        // PhotoBucket fills both maps as each photo is passed in. The supplier gives the thumbnail
        // URL, built from the encoded photo url followed by "?filetype=image".
        PhotoBucket photoBucket = new PhotoBucket(initialHashMap, buckPhotoDataHashMap);
        if (photoDatas != null) {
            for (PhotoData photoData : photoDatas) {
                String url = photoData.getUrl();
                photoBucket.buildBuckList(photoData, () -> {
                    return UrlUtil.urlEncode(url) + "?filetype=image";
                });
            }
        }
        // The bucket list comes back with the camera album first, and a deleted album, if any, is
        // later inserted ahead of it.
        List<com.zenrivio.protocol.BucketPhotoData> bucketPhotoDataList = photoBucket.setCameraAlbumFirst(buckPhotoDataHashMap);
        LogMessagerUtil.info(getClass(), "图片获取完毕");
        if (mediaQuery.isDelete()) {
            BucketPhotoData deletedAlbum = new BucketPhotoData();

            // Blocks the calling thread, checking every two seconds with no timeout, until the
            // deleted-media scan sets finish. An interrupt is only printed, and the wait goes on.
            while (!DelMediaCacheManager.getInstance().finish) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The photo list is assigned only here in this method, so the deleted album gets a
            // name and an empty list only when the deleted map has at least one key.
            if (DelMediaCacheManager.getInstance().photoListMap.size() > 0) {
                deletedAlbum.setParentNode("");
                deletedAlbum.setName(MainApplication.getContext().getString(R.string.delete_photos));
                deletedAlbum.setPhotoData(new ArrayList<>());
            }

            // Keys are album names, and a key matching the parent node of an existing bucket is
            // skipped, so its deleted photos are left out.
            for (String key : DelMediaCacheManager.getInstance().photoListMap.keySet()) {//相册名字
                boolean contain = false;
                for (com.zenrivio.protocol.BucketPhotoData bucketPhotoData : bucketPhotoDataList) {
                    if (bucketPhotoData.getParentNode().equals(key)) {
                        contain = true;
                        break;
                    }
                }

                if (contain) {
                    continue;
                }

                // Each path becomes a photo marked both existing and deleted. File reports 0 for
                // the time and size of a path that no longer exists.
                for (String path : DelMediaCacheManager.getInstance().photoListMap.get(key)) {

                    File file = new File(path);
                    PhotoData photoData = new PhotoData();
                    photoData.setCreateTime(file.lastModified());
                    photoData.setModifiedTime(file.lastModified());
                    photoData.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
                    photoData.setName(file.getName());
                    photoData.setSize(file.length());
                    photoData.setUrl(path);
                    photoData.setExist(true);
                    photoData.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=image");
                    photoData.setDelete(true);
                    deletedAlbum.getPhotoData().add(photoData);
                }
                // The album count grows by the size of each added key's list, so two keys with 3
                // and 5 paths give a count of 8.
                deletedAlbum.setCount(deletedAlbum.getCount() + DelMediaCacheManager.getInstance().photoListMap.get(key).size());

            }

            // If every key was skipped, the album is still inserted at the front, with an empty
            // list and a count of 0.
            if (deletedAlbum.getPhotoData() != null) {
                bucketPhotoDataList.add(0, deletedAlbum);
            }
            LogMessagerUtil.info(getClass(), "删除图片获取完毕");

        }


        List<IMBAlbum> imbAlbums = new ArrayList<>();
        for (com.zenrivio.protocol.BucketPhotoData bucketPhotoData : bucketPhotoDataList) {
            List<IMBAlbum.Photo> photoList = new ArrayList<>();
            // The photo data is read as a raw list and cast to PhotoData.
            for (PhotoData photoData : (List<PhotoData>) bucketPhotoData.getPhotoData()) {
                if (!photoData.isExist()) {
                    LogMessagerUtil.debug(getClass(), "此照片不存在：" + photoData.getUrl());
                    continue;
                }
                // A null thumbnail id maps to -1. Any other value is parsed as an int, so a
                // non-numeric value throws NumberFormatException.
                IMBAlbum.Photo photo = IMBAlbum.Photo.newBuilder()
                        .setPAlbumName(bucketPhotoData.getName() == null ? "" : bucketPhotoData.getName())
                        .setPCreateTime(photoData.getCreateTime())
                        .setPModifiedTime(photoData.getModifiedTime())
                        .setPDownloadUrl(photoData.getDownloadUrl() == null ? "" : photoData.getDownloadUrl())
                        .setPHeight(photoData.getHeight())
                        .setPWidth(photoData.getWidth())
                        .setPId(IMBDeviceOuterClass.Idenfitifier.newBuilder().setIdInt(photoData.getId()).build())
                        .setPName(photoData.getName() == null ? "" : photoData.getName())
                        .setPSize(photoData.getSize())
                        .setPThumbnailId(photoData.getThumbnailId() == null ? -1 : Integer.parseInt(photoData.getThumbnailId()))
                        .setPUrl(photoData.getUrl() == null ? "" : photoData.getUrl())
                        .setPPath(photoData.getPath() == null ? "" : photoData.getPath())
                        .setPThumbnailUrl(photoData.getThumbnailUrl() == null ? "" : photoData.getThumbnailUrl())
                        .setIsDelete(photoData.isDelete())
                        .build();

                photoList.add(photo);
            }
            imbAlbums.add(IMBAlbum.newBuilder()
                    .addAllPhoto(photoList)
                    .setACount(bucketPhotoData.getCount())
                    .setAName(bucketPhotoData.getName() == null ? "" : bucketPhotoData.getName())
                    .setAParent(bucketPhotoData.getParentNode() == null ? "" : bucketPhotoData.getParentNode())
                    .build());
        }

        IMBDeviceOuterClass.IMBDevice imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllAlbum(imbAlbums)
                .build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }


}
