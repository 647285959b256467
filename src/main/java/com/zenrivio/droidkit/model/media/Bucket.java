/*
 * Groups media items into albums keyed by bucket id and counts the items per album as a caller
 * feeds them in. The caller owns both maps: pool marks the ids already seen, and albumMap holds
 * the BucketResponseData being built. buildBuckList also records each new album's parent folder in
 * MediaConfig. Once all items are added, setCameraAlbumFirst turns an album map into a list with
 * DCIM albums in front.
 */
package com.zenrivio.droidkit.model.media;

import android.text.TextUtils;

import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketResponseData;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bucket {
    private Map<String, Integer> pool;
    private Map<String, BucketResponseData> albumMap;

    public Bucket(){

    }

    /**
     * Use this constructor before buildBuckList; the no-arg one leaves both maps null.
     */
    public Bucket(Map<String, Integer> pool, Map<String, BucketResponseData> albumMap){
        this.pool = pool;
        this.albumMap = albumMap;
    }

    public void buildBuckList(String path,String bucketDisplayName, String bucketId, ISupplier<String> iSupplier) {

        // The first item of a bucket sets the count to 1, takes its thumbnail from the supplier
        // (called only here) and names the parent node after the file's parent folder, so
        // "/sdcard/DCIM/Camera/a.jpg" gives "Camera". Later items only add 1 to the count.
        if (!pool.containsKey(bucketId)){

            BucketResponseData bucketResoponseData = new BucketResponseData();
            bucketResoponseData.setCount(1L);
            bucketResoponseData.setAlbumId(bucketId);
            bucketResoponseData.setName(bucketDisplayName);
            bucketResoponseData.setThumbnailUrl(iSupplier.get());

            File file = new File(path);
            albumMap.put(bucketId, bucketResoponseData);
            String parentPath = file.getParent();
            File parentFolder = new File(parentPath);
            bucketResoponseData.setParentNode(parentFolder.getName());
            MediaConfig.getInstance().put(bucketId, parentPath);

            pool.put(bucketId, 1);
        }else {
            BucketResponseData responseData = albumMap.get(bucketId);
            responseData.setCount(responseData.getCount() + 1L);
        }
    }

    public List<BucketResponseData> setCameraAlbumFirst(Map<String, BucketResponseData> albumMap) {
        List<BucketResponseData> responseDataList = null;

        if (albumMap == null){
            return responseDataList;
        }

        responseDataList = new LinkedList<>();
        Set<String> albumSet = albumMap.keySet();
        for (String albumId: albumSet){
            String thumbMentUrl = albumMap.get(albumId).getThumbnailUrl();

            // Albums whose thumbnail path contains "DCIM" are pushed to the front, which reverses
            // their order among themselves: key order A (DCIM), B, C (DCIM) gives [C, A, B].
            if(!TextUtils.isEmpty(thumbMentUrl) && thumbMentUrl.contains("DCIM")){
                ((LinkedList<BucketResponseData>) responseDataList).addFirst(albumMap.get(albumId));
            }else {
                responseDataList.add(albumMap.get(albumId));
            }
        }

        return responseDataList;
    }
}
