/*
 * Maps every image row of external storage, with no extra filter, to PhotoData for the media base
 * class.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.protocol.PhotoData;

import java.io.File;

/**
 * The photos of the device's media store.
 */
public class PhotoOperaDb extends MediaOperaDb<PhotoData> {

    public PhotoOperaDb() {
        super(Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    protected PhotoData read(Cursor cursor) {
        PhotoData photo = new PhotoData();
        String path = text(cursor, Media.DATA);
        photo.setId((int) number(cursor, Media._ID));
        photo.setAlbumId(text(cursor, Media.BUCKET_ID));
        photo.setPath(path);
        // The same file path serves as both path and url.
        photo.setUrl(path);
        photo.setName(text(cursor, Media.DISPLAY_NAME));
        photo.setSize(number(cursor, Media.SIZE));
        // The store keeps seconds; multiplying gives milliseconds, e.g. 1700000000 becomes
        // 1700000000000.
        photo.setCreateTime(number(cursor, Media.DATE_ADDED) * 1000);
        photo.setModifiedTime(number(cursor, Media.DATE_MODIFIED) * 1000);
        photo.setWidth((int) number(cursor, Media.WIDTH));
        photo.setHeight((int) number(cursor, Media.HEIGHT));
        // The path is URL-encoded and a query string is appended to build the download and
        // thumbnail links.
        photo.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
        photo.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=image");
        // exist reports whether the file is on disk at the moment the row is read.
        photo.setExist(new File(path).exists());
        return photo;
    }
}
