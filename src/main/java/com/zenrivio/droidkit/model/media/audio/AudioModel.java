/*
 * Serves the audio routes from AudioOperaDb. mediadetail is answered here, and every other method
 * goes to branch. Listing reads AudioCacheManager after AudioOperaDb.queryAll has run, selecting
 * an album by the folder that MediaConfig maps from its albumId. Cover art is pulled from the file
 * itself with MediaMetadataRetriever, both for previews and for details.
 */
package com.zenrivio.droidkit.model.media.audio;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cache.dbcache.AudioCacheManager;
import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.model.media.Bucket;
import com.zenrivio.droidkit.model.media.MediaModel;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio routes: albums (one per folder), audio files, cover art as previews, one file's details, uploads and
 * deletes.
 */
public class AudioModel extends MediaModel<AudioBean> {

    @Override
    public ResponseData request(RequestData requestData) {
        // Checked before branch, so a mediadetail request never reaches the base dispatch.
        if (Operation.mediadetail.equals(requestData.getParameters().get("method"))) {
            return detail(requestData);
        }
        return branch(requestData);
    }

    @Override
    protected IOperaDb<AudioBean> db() {
        return new AudioOperaDb();
    }

    /**
     * From AudioCacheManager, which AudioOperaDb.queryAll refills; an unknown album has none.
     */
    @Override
    protected List<AudioBean> items(String albumId, int start, int count) {
        // The returned list is dropped. The call must still come before the cache read below.
        new AudioOperaDb().queryAll();
        String folder = albumId == null ? null : MediaConfig.getInstance().getAlbumFolder(albumId);
        List<AudioBean> audios = albumId != null && folder == null ? new ArrayList<>()
                : AudioCacheManager.getInstance().getAudioBeanListMap(folder);
        // Both bounds are clamped to the list size, so an out-of-range page gives an empty list
        // instead of throwing. With 25 items, start 20 and count 10 give items 20 to 24, and start
        // 30 gives none. The long sum avoids overflow when count is Integer.MAX_VALUE. subList
        // returns a view of the list, not a copy.
        return audios.subList(Math.min(start, audios.size()), (int) Math.min((long) start + count, audios.size()));
    }

    /**
     * The albums with count, name, folder and thumbnail URL; also tells MediaConfig each album's folder.
     */
    @Override
    public ResponseData albumList() {
        Map<String, BucketResponseData> albums = new HashMap<>();
        Bucket bucket = new Bucket(new HashMap<>(), albums);
        for (AudioBean audio : new AudioOperaDb().queryAll()) {
            // The album name is the last segment of the file's parent folder, whereas VideoModel
            // uses a stored bucket name.
            bucket.buildBuckList(audio.getUrl(), new File(audio.getParent()).getName(), audio.getBucketId(), audio::getThumbnailUrl);
        }
        return json(bucket.setCameraAlbumFirst(albums));
    }

    /**
     * Parameter path: the file's cover art as PNG, 404 without one.
     */
    @Override
    public ResponseData previewFile(RequestData request) {
        byte[] artwork = artwork(request.getParameters().get("path"));
        // The embedded picture is decoded and re-encoded, so the reply is a PNG whatever image
        // format the file stores.
        return png(artwork == null ? null : BitmapSampler.Bitmap2Bytes(BitmapFactory.decodeByteArray(artwork, 0, artwork.length)));
    }

    /**
     * Parameter id: the audio file with its cover art.
     */
    private ResponseData detail(RequestData request) {
        String id = request.getParameters().get("id");
        // The id is matched against the MediaStore audio _ID column.
        AudioBean audio = id == null ? null : new AudioOperaDb().query(MediaStore.Audio.Media._ID, id);
        if (audio == null) {
            return notFound();
        }
        // Artwork is read from the file on every request. It is null when the file has none or
        // cannot be read.
        audio.setArtwork(artwork(audio.getUrl()));
        return json(audio);
    }

    private static byte[] artwork(String path) {
        // A missing path, or one that is not a regular file, returns null before any retriever is
        // created.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release is always attempted, and any failure in it is ignored, so cleanup never
                // replaces the result already chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
