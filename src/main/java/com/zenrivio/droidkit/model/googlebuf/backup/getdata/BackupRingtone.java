/*
 * Reads all ringtones from the database and returns them as a protobuf IMBDevice with one IMBMedia
 * per ringtone whose exist flag is true, serialized to an in-memory stream. Null strings become
 * empty strings, and every entry is marked as not deleted.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBMedia;
import com.zenrivio.droidkit.bean.RingtoneBean;
import com.zenrivio.droidkit.db.RingtoneOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupRingtone {

    /**
     * Unlike the photo and video readers, this method gathers no deleted items and takes no
     * request data.
     */
    public InputStream getRingtone() {
        RingtoneOperaDb ringtoneOperaDb = new RingtoneOperaDb();
        List<RingtoneBean> ringtoneBeanList = ringtoneOperaDb.queryAll();

        List<IMBMedia> imbMediaList = new ArrayList<>();
        // Ringtones marked as not existing are left out. The display name is sent as the name and
        // the data path as the url.
        for (RingtoneBean ringtoneBean : ringtoneBeanList) {
            if (!ringtoneBean.isExist()) {
                continue;
            }
            imbMediaList.add(IMBMedia.newBuilder()
                    .setMAlbum(ringtoneBean.getAlbum() == null ? "" : ringtoneBean.getAlbum())
                    .setMCreateTime(ringtoneBean.getCreateTime())
                    .setMModifiedTime(ringtoneBean.getModifiedTime())
                    .setMDownloadUrl(ringtoneBean.getDownloadUrl() == null ? "" : ringtoneBean.getDownloadUrl())
                    .setMId(ringtoneBean.getId())
                    .setMDuration(ringtoneBean.getDuration())
                    .setMName(ringtoneBean.getDisplayName() == null ? "" : ringtoneBean.getDisplayName())
                    .setMSinger(ringtoneBean.getArtist() == null ? "" : ringtoneBean.getArtist())
                    .setMSize(ringtoneBean.getSize())
                    .setMUrl(ringtoneBean.getData() == null ? "" : ringtoneBean.getData())
                    .setIsDelete(false)
                    .build());
        }
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllRingtone(imbMediaList).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
