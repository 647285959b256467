/*
 * Process-wide singleton that caches album names by bucket id, plus a screen width and height that
 * are set from outside. put keeps the first name seen for an id. On a cache miss, getAlbumFolder
 * runs the photo, video and audio album listings and then checks the cache again.
 */
package com.zenrivio.droidkit.config;

import com.zenrivio.droidkit.model.media.audio.AudioModel;
import com.zenrivio.droidkit.model.media.photo.PhotoModel;
import com.zenrivio.droidkit.model.media.video.VideoModel;

import java.util.HashMap;
import java.util.Map;

public class MediaConfig {

    private static volatile MediaConfig instance;

    /**
     * Keys are bucket ids and values are album names. In the shown code, entries are only ever
     * added, never removed or replaced.
     */
    private Map<String, String> bucketMap = new HashMap<>();

    private int screenWidth;

    private int screenHeight;


    /**
     * Double-checked creation: instance is volatile, so a thread that sees it non-null also sees a
     * fully constructed object.
     */
    public static MediaConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new MediaConfig();
                }
            }
        }
        return instance;
    }


    private MediaConfig() {
    }

    public void put(String BucketId, String BucketName) {
        // A later put with an id that is already present is ignored, so the first name stored for
        // that id remains.
        if (!bucketMap.containsKey(BucketId)) {
            bucketMap.put(BucketId, BucketName);
        }
    }

    /**
     * On a miss, runs the photo, video and audio album lists once and checks again. Returns null if the
     * id is still unknown.
     */
    public String getAlbumFolder(String BucketId) {
        if (bucketMap.containsKey(BucketId)) {
            return bucketMap.get(BucketId);
        } else {
            PhotoModel photoModel = new PhotoModel();
            photoModel.albumList();
            new VideoModel().albumList();
            new AudioModel().albumList();
            if (bucketMap.containsKey(BucketId)) {
                return bucketMap.get(BucketId);
            }
        }

        return null;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
