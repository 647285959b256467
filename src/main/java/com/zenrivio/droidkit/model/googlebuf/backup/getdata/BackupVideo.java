/*
 * Builds the video list for a backup request as a protobuf IMBDevice of IMBMedia entries, returned
 * as an in-memory stream. getVideo reads the request JSON into a MediaQuery and loads all videos
 * from the database. When deleted items are requested, it waits for DelMediaCacheManager to finish
 * and adds a bean for each deleted path not already listed. Every bean whose exist flag is true is
 * then mapped to IMBMedia, with null strings sent as empty strings and null artwork as empty
 * bytes.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBMedia;
import com.zenrivio.droidkit.bean.VideoBean;
import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.db.VideoOperaDb;
import com.zenrivio.droidkit.model.googlebuf.backup.media.MediaQuery;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupVideo {

    public InputStream getVideo(RequestData requestData) {
        // A JSON body that does not parse falls back to a query that includes deleted videos.
        MediaQuery mediaQuery = FastTransJson.fromToJson(requestData.getJson(), MediaQuery.class);
        if (mediaQuery == null) {
            mediaQuery = new MediaQuery();
            mediaQuery.setDelete(true);
        }
        VideoOperaDb videoOperaDb = new VideoOperaDb();
        List<VideoBean> videoBeans = videoOperaDb.queryAll();
        if (mediaQuery.isDelete()) {
            // Blocks the calling thread, polling every two seconds with no timeout, until the
            // deleted-media scan reports finish. Interrupts are printed and ignored.
            while (!DelMediaCacheManager.getInstance().finish) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A path is skipped when any bean already has that exact url. Beans added in this loop
            // are compared too, so a path repeated in videoSets is added only once.
            for (String path : DelMediaCacheManager.getInstance().videoSets) {
                boolean contain = false;
                for (VideoBean videoBean : videoBeans) {
                    if (videoBean.getUrl().equals(path)) {
                        contain = true;
                        break;
                    }
                }

                // The album is the name of the file's parent folder, so /sdcard/DCIM/clip.mp4
                // gives DCIM, and a missing file reports 0 for its times and size. The bean is
                // added to the list returned by the database query itself, so that list must
                // accept additions.
                if (!contain) {
                    File file = new File(path);
                    VideoBean videoBean = new VideoBean();
                    videoBean.setAlbum(file.getParentFile().getName());
                    videoBean.setCreateTime(file.lastModified());
                    videoBean.setModifiedTime(file.lastModified());
                    videoBean.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
                    videoBean.setName(file.getName());
                    videoBean.setSize(file.length());
                    videoBean.setUrl(path);
                    videoBean.setExist(true);
                    videoBean.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=video");
                    videoBean.setDelete(true);
                    videoBeans.add(videoBean);
                }
            }
        }

        List<IMBMedia> imbMediaList = new ArrayList<>();
        for (VideoBean videoBean : videoBeans) {
            if (!videoBean.isExist()) {
                continue;
            }
            // Artwork is copied into a ByteString, and a null artwork becomes an empty byte
            // string. isDelete passes on the flag set on each bean.
            IMBMedia.Builder builder = IMBMedia.newBuilder();
            imbMediaList.add(builder
                    .setMParent(videoBean.getParent() == null ? "" :videoBean.getParent())
                    .setMAlbum(videoBean.getAlbum() == null ? "" : videoBean.getAlbum())
                    .setMBucketName(videoBean.getBucketName() == null ? "" : videoBean.getBucketName())
                    .setMCreateTime(videoBean.getCreateTime())
                    .setMDownloadUrl(videoBean.getDownloadUrl() == null ? "" : videoBean.getDownloadUrl())
                    .setMDuration(videoBean.getDuration())
                    .setMName(videoBean.getName()==null?"":videoBean.getName())
                    .setMId(videoBean.getId())
                    .setMSinger(videoBean.getArtist()==null?"":videoBean.getArtist())
                    .setMSize(videoBean.getSize())
                    .setMWidth(videoBean.getWidth())
                    .setMHeight(videoBean.getHeight())
                    .setMUrl(videoBean.getUrl()==null?"":videoBean.getUrl())
                    .setMThumbnailUrl(videoBean.getThumbnailUrl()==null?"":videoBean.getThumbnailUrl())
                    .setMModifiedTime(videoBean.getModifiedTime())
                    .setMBitRate(videoBean.getBitRate())
                    .setMSampleRate(videoBean.getSampleRate())
                    .setMChannels(videoBean.getChannels())
                    .setMArtwork(ByteString.copyFrom(videoBean.getArtwork()==null?new byte[0]:videoBean.getArtwork()))
                    .setIsDelete(videoBean.isDelete())
                    .build());
        }
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllVideo(imbMediaList).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
