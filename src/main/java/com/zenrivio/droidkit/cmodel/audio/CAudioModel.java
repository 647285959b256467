package com.zenrivio.droidkit.cmodel.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.zenrivio.droidkit.cmodel.common.ICMediaModel;

/**
 * The phone's audio.
 */
public class CAudioModel implements ICMediaModel<Object> {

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
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
