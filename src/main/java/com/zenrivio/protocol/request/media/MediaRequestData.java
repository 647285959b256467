/*
 * Getter-only bean shared by several media routes; each route reads only the fields it needs and
 * leaves the rest unset.
 */
package com.zenrivio.protocol.request.media;

import java.util.List;

/**
 * A request of the photo, video and audio routes: a page [start, start + count) of an album (albumId, null
 * for all) for the lists, the items to delete (id and path) for the deletes, and the file and block size
 * for the fingerprints.
 */
public class MediaRequestData {
    /**
     * start and count are strings with no initial values, so they are null unless the request
     * sends them.
     */
    private String start;
    private String count;
    private String albumId;
    private List<Item> delData;
    private String path;
    /**
     * A primitive int, so it reads 0 when the request omits it.
     */
    private int blockSize;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }

    public String getAlbumId() {
        return albumId;
    }

    public List<Item> getDelData() {
        return delData;
    }

    public String getPath() {
        return path;
    }

    public int getBlockSize() {
        return blockSize;
    }

    /**
     * One item to delete; its path travels in the field named url.
     */
    public static class Item {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
