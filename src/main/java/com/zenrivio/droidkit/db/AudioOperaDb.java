/*
 * Reads the device's audio through MediaOperaDb on MediaStore's external audio URI, with read
 * mapping each row to an AudioBean. queryAll also groups the beans by parent folder and replaces
 * AudioCacheManager's map, so every full query rebuilds that cache from scratch.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cache.dbcache.AudioCacheManager;
import com.zenrivio.droidkit.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio files of the device's media store; queryAll also refills AudioCacheManager (folder to items).
 */
public class AudioOperaDb extends MediaOperaDb<AudioBean> {

    public AudioOperaDb() {
        super(Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public List<AudioBean> queryAll() {
        List<AudioBean> audios = super.queryAll();
        Map<String, List<AudioBean>> folders = new HashMap<>();
        for (AudioBean audio : audios) {
            // The key is the parent directory, e.g. /sdcard/Music/a.mp3 goes under /sdcard/Music;
            // the map is new on each call, so vanished files drop out of the cache.
            folders.computeIfAbsent(audio.getParent(), folder -> new ArrayList<>()).add(audio);
        }
        AudioCacheManager.getInstance().setAudioBeanListMap(folders);
        return audios;
    }

    @Override
    protected AudioBean read(Cursor cursor) {
        AudioBean audio = new AudioBean();
        String path = text(cursor, Media.DATA);
        audio.setId(number(cursor, Media._ID));
        audio.setName(text(cursor, Media.DISPLAY_NAME));
        audio.setUrl(path);
        audio.setParent(new File(path).getParent());
        audio.setBucketId(text(cursor, Media.BUCKET_ID));
        audio.setAlbum(text(cursor, Media.ALBUM));
        audio.setAlbumId(number(cursor, Media.ALBUM_ID));
        audio.setArtist(text(cursor, Media.ARTIST));
        audio.setGenre(text(cursor, Media.GENRE));
        audio.setTrack((int) number(cursor, Media.TRACK));
        audio.setYear((int) number(cursor, Media.YEAR));
        audio.setDuration(number(cursor, Media.DURATION));
        audio.setSize(number(cursor, Media.SIZE));
        // MediaStore stores these times in seconds, and multiplying by 1000 gives millis, e.g.
        // 1700000000 becomes 1700000000000.
        audio.setCreateTime(number(cursor, Media.DATE_ADDED) * 1000);
        audio.setModifiedTime(number(cursor, Media.DATE_MODIFIED) * 1000);
        // Both URLs are the encoded path plus a query, and only that query's parameter differs
        // between them.
        audio.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
        audio.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=audio");
        // This is checked on disk because a media store row does not prove the file is still
        // there.
        audio.setExist(new File(path).exists());
        return audio;
    }
}
