/*
 * Lists, groups, deletes and sends the phone's audio for the music screens, working from
 * AudioOperaDb rows and, for ringtones, from RingtoneOperaDb. query builds a category's full list,
 * filtering recordings by path prefix and sorting the album and artist views by their group key;
 * list pages that result through the base class. albumList groups all audio into folder buckets,
 * thumbnail decodes an embedded cover, and transfer hands entities to the base send with the audio
 * route.
 */
package com.zenrivio.droidkit.cmodel.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.bean.RingtoneBean;
import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.StatisticalResult;
import com.zenrivio.droidkit.cmodel.common.TransferEntity;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.db.RingtoneOperaDb;
import com.zenrivio.droidkit.model.media.Bucket;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The phone's audio, by the music categories: song (all), audio_album and singer (grouped by album or
 * artist), ring (ringtones) and sound_recording (the Recordings folder).
 */
public class CAudioModel extends CMediaBaseModel<List<AudioBean>> {
    /**
     * One database helper per model, shared by the list, album, delete and count calls.
     */
    private final AudioOperaDb db = new AudioOperaDb();

    /**
     * What groups the category's items: the album, the artist, else each item on its own.
     */
    public static String group(String category, AudioBean audio) {
        if ("audio_album".equals(category)) {
            // A null album becomes "", so all audio without an album falls into one group and
            // sorts first.
            return Objects.toString(audio.getAlbum(), "");
        }
        // For any other category the url is the key, so each item forms its own group.
        return "singer".equals(category) ? Objects.toString(audio.getArtist(), "") : audio.getUrl();
    }

    /**
     * Every item of the category, in list order.
     */
    public List<AudioBean> query(String category) {
        List<AudioBean> items = new ArrayList<>();
        // Ringtones come from a separate table and are copied into AudioBeans; they skip the
        // folder filter and the sorting below.
        if ("ring".equals(category)) {
            for (RingtoneBean ring : new RingtoneOperaDb().queryAll()) {
                AudioBean audio = new AudioBean();
                audio.setId(ring.getId());
                audio.setName(ring.getDisplayName());
                audio.setUrl(ring.getData());
                audio.setAlbum(ring.getAlbum());
                audio.setArtist(ring.getArtist());
                audio.setSize(ring.getSize());
                items.add(audio);
            }
            return items;
        }
        // The trailing separator stops a sibling such as "Recordings2" from matching the prefix.
        String recordings = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RECORDINGS).getPath() + File.separator;
        for (AudioBean audio : db.queryAll()) {
            // Every category except sound_recording keeps all rows, so song gets the full list in
            // database order.
            if (!"sound_recording".equals(category) || audio.getUrl().startsWith(recordings)) {
                items.add(audio);
            }
        }
        if ("audio_album".equals(category) || "singer".equals(category)) {
            // List.sort is stable, so items in the same album or artist keep their database order.
            items.sort(Comparator.comparing(audio -> group(category, audio)));
        }
        return items;
    }

    @Override
    public void list(PageQueryRequestModel pageQuery, IConsumer<List<AudioBean>> iConsumer) {
        // Builds the whole category list and then hands it to page, so the cost grows with every
        // item, not with the page size.
        new RxJavaUtil<PageQueryRequestModel>().syncRun(pageQuery, p -> page(query(pageQuery.getCategory()), pageQuery),
                result -> iConsumer.accept((List<AudioBean>) result));
    }

    /**
     * The audio's folders.
     */
    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> iConsumer) {
        new RxJavaUtil<AudioOperaDb>().syncRun(db, d -> {
            Map<String, BucketResponseData> albums = new HashMap<>();
            // albums is handed to Bucket and filled by it; the first map passed in is not read
            // again here.
            Bucket bucket = new Bucket(new HashMap<>(), albums);
            for (AudioBean audio : db.queryAll()) {
                // The folder name is the last part of the parent path, so two folders with the
                // same name in different places are told apart only by their bucket id.
                bucket.buildBuckList(audio.getUrl(), new File(audio.getParent()).getName(), audio.getBucketId(), audio::getUrl);
            }
            return bucket.setCameraAlbumFirst(albums);
        }, result -> iConsumer.accept((Collection<BucketResponseData>) result));
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        deleteFile(deleteRequestModel, db);
    }

    /**
     * The cover embedded in the audio file, or null.
     */
    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            if (art == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
            // Scales to exactly width by height, so the cover's aspect ratio is not kept.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            // Any failure to read or decode the file gives null, the same as a file with no cover.
            return null;
        } finally {
            try {
                // Release runs on every path, including the early null returns, and its own errors
                // are ignored.
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    @Override
    public StatisticalResult statistical() {
        // Counts audio rows only; ringtones from the other table are not included.
        return statistical(db.getCount());
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo, List<TransferEntity> entityList, IConsumer<ProgressData> iConsumer) {
        // Passes this model's upload route, album id key and type name to the shared send, which
        // produces the ProgressData given to iConsumer.
        send(commonInfo, entityList, "/audioupload", "droidkitfer_audio_albumId", "audio", iConsumer);
    }
}
