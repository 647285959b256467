/*
 * Turns one media-store video row into a VideoBean, using the external videos URI. read copies the
 * row's columns by name and derives the parent folder, both query URLs and an existence flag from
 * the file path.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.provider.MediaStore.Video.Media;

import com.zenrivio.droidkit.bean.VideoBean;
import com.zenrivio.droidkit.util.UrlUtil;

import java.io.File;

/**
 * The videos of the device's media store.
 */
public class VideoOperaDb extends MediaOperaDb<VideoBean> {

    public VideoOperaDb() {
        super(Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    protected VideoBean read(Cursor cursor) {
        VideoBean video = new VideoBean();
        // The path is read once and reused for url, parent folder, both query URLs and the
        // existence check.
        String path = text(cursor, Media.DATA);
        video.setId(number(cursor, Media._ID));
        video.setName(text(cursor, Media.DISPLAY_NAME));
        video.setUrl(path);
        video.setParent(new File(path).getParent());
        video.setBucketId(text(cursor, Media.BUCKET_ID));
        video.setBucketName(text(cursor, Media.BUCKET_DISPLAY_NAME));
        video.setAlbum(text(cursor, Media.ALBUM));
        video.setArtist(text(cursor, Media.ARTIST));
        video.setDuration(number(cursor, Media.DURATION));
        video.setSize(number(cursor, Media.SIZE));
        video.setWidth((int) number(cursor, Media.WIDTH));
        video.setHeight((int) number(cursor, Media.HEIGHT));
        // Media-store dates are in seconds, so multiplying by 1000 gives milliseconds: 5 becomes
        // 5000.
        video.setCreateTime(number(cursor, Media.DATE_ADDED) * 1000);
        video.setModifiedTime(number(cursor, Media.DATE_MODIFIED) * 1000);
        video.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
        video.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=video");
        // Checked on disk, because a row can outlive its file; such rows are still returned,
        // marked as not existing.
        video.setExist(new File(path).exists());
        return video;
    }
}
