/*
 * Maps audio rows of external storage to RingtoneBean, limited by the where clause is_ringtone=1,
 * which the base class adds to every query, delete and count.
 */
package com.zenrivio.droidkit.db;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.zenrivio.droidkit.bean.RingtoneBean;
import com.zenrivio.droidkit.util.UrlUtil;

import java.io.File;

/**
 * The ringtones of the device's media store (audio marked is_ringtone).
 */
public class RingtoneOperaDb extends MediaOperaDb<RingtoneBean> {

    public RingtoneOperaDb() {
        // Because delete joins its id to this filter, an audio id that is not a ringtone deletes
        // nothing.
        super(Media.EXTERNAL_CONTENT_URI, Media.IS_RINGTONE + "=1");
    }

    @Override
    protected RingtoneBean read(Cursor cursor) {
        RingtoneBean ringtone = new RingtoneBean();
        String path = text(cursor, Media.DATA);
        ringtone.setId(number(cursor, Media._ID));
        ringtone.setDisplayName(text(cursor, Media.DISPLAY_NAME));
        ringtone.setData(path);
        ringtone.setAlbum(text(cursor, Media.ALBUM));
        ringtone.setArtist(text(cursor, Media.ARTIST));
        // Duration is stored as read, without scaling.
        ringtone.setDuration(number(cursor, Media.DURATION));
        ringtone.setSize(number(cursor, Media.SIZE));
        // Seconds from the store become milliseconds, e.g. 1700000000 becomes 1700000000000.
        ringtone.setCreateTime(number(cursor, Media.DATE_ADDED) * 1000);
        ringtone.setModifiedTime(number(cursor, Media.DATE_MODIFIED) * 1000);
        ringtone.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
        ringtone.setExist(new File(path).exists());
        return ringtone;
    }
}
