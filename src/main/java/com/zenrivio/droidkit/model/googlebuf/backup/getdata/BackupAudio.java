/*
 * Builds a protobuf device message of audio entries from the audio database, optionally merged
 * with files gathered by the deleted-media cache. The request JSON is parsed as a MediaQuery; when
 * it asks for deleted items, the call blocks until DelMediaCacheManager reports finish, then adds
 * a bean, marked as deleted, for each cached path not already in the database. Only beans flagged
 * as existing are serialized, and the bytes come back as an in-memory stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBMedia;
import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.model.googlebuf.backup.media.MediaQuery;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份
 */

public class BackupAudio {
    public InputStream getAudio(RequestData data) {
        MediaQuery query = FastTransJson.fromToJson(data.getJson(), MediaQuery.class);
        // With no query object from the JSON, the default includes deleted audio, so a request
        // without a body also waits for the cache scan.
        if (query == null) {
            query = new MediaQuery();
            query.setDelete(true);
        }

        //查询所有的音频
        List<IMBMedia> audios = new ArrayList<>();
        List<AudioBean> audioBeans = new AudioOperaDb().queryAll();
        if (query.isDelete()) {
            // Polls the shared finish flag every 2 seconds with no timeout, blocking the calling
            // thread until the scan completes; an interrupt is only logged and polling goes on.
            while (!DelMediaCacheManager.getInstance().finish) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            for (String path : DelMediaCacheManager.getInstance().audioSets) {
                boolean isAdd = true;
                // Paths are matched by exact url string against every database entry, so audio
                // already in the database is not listed twice; cost grows with cached paths times
                // database rows.
                for (AudioBean audioBean : audioBeans) {
                    if (audioBean.getUrl().equals(path)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    File file = new File(path);
                    AudioBean audioBean = new AudioBean();
                    // Fields come from the file on disk: for "/sdcard/Music/a.mp3" the album is
                    // "Music" and the name "a.mp3", and both times are the file's last-modified
                    // time.
                    audioBean.setAlbum(file.getParentFile().getName());
                    audioBean.setCreateTime(file.lastModified());
                    audioBean.setModifiedTime(file.lastModified());
                    // Download and thumbnail URLs are the encoded path with a query suffix,
                    // ?category=download and ?filetype=audio.
                    audioBean.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
                    audioBean.setName(file.getName());
                    audioBean.setSize(file.length());
                    audioBean.setUrl(path);
                    // Marked as existing so the filter below keeps it, and as deleted so the
                    // client can tell it apart from database entries.
                    audioBean.setExist(true);
                    audioBean.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=audio");
                    audioBean.setDelete(true);
                    audioBeans.add(audioBean);
                }
            }
        }

        for (AudioBean v : audioBeans) {
            // Database rows not marked as existing are left out of the message.
            if (!v.isExist()) {
                continue;
            }
            // Null strings become "" and null artwork becomes empty bytes, because protobuf fields
            // cannot be set to null.
            IMBMedia audio = IMBMedia.newBuilder().
                    setMAlbum(v.getAlbum() == null ? "" : v.getAlbum()).
                    setMAlbumId(v.getAlbumId()).
                    setMId(v.getId()).
                    setMCreateTime(v.getCreateTime()).
                    setMDownloadUrl(v.getDownloadUrl() == null ? "" : v.getDownloadUrl()).
                    setMDuration(v.getDuration()).
                    setMName(v.getName() == null ? "" : v.getName()).
                    setMSinger(v.getArtist() == null ? "" : v.getArtist()).
                    setMSize(v.getSize()).
                    setMUrl(v.getUrl() == null ? "" : v.getUrl()).
                    setMModifiedTime(v.getModifiedTime()).
                    setMParent(v.getParent() == null ? "" : v.getParent()).
                    setMGenre(v.getGenre() == null ? "" : v.getGenre()).
                    setMTrackChannels(v.getTrack()).
                    setMYear(v.getYear()).
                    setMSampleRate(v.getSampleRate()).
                    setMBitRate(v.getBitRate()).
                    setMChannels(v.getChannels()).
                    setMArtwork(ByteString.copyFrom(v.getArtwork() == null ? new byte[0] : v.getArtwork())).
                    setIsDelete(v.isDelete()).
                    build();

            audios.add(audio);
        }
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllAudio(audios).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
