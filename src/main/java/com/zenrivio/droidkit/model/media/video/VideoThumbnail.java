/*
 * Extracts the frame at time zero of a video file and scales it to fit a box, keeping its aspect
 * ratio. The retriever is released on every path.
 */
package com.zenrivio.droidkit.model.media.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * A video's first frame, through the device's MediaMetadataRetriever.
 */
public class VideoThumbnail {

    /**
     * The frame scaled to fit width x height, or null when the device cannot decode the file.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The one-argument getFrameAtTime uses the closest sync frame to time 0, so the frame
            // returned may not be exactly the first.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // The smaller ratio wins, which keeps the aspect ratio. A 1920 by 1080 frame fitted
            // into 168 by 168 scales by 0.0875 to 168 by 95. A frame smaller than the box is
            // scaled up.
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            // Math.max(1, …) stops a very thin frame from rounding to a zero size, which
            // createScaledBitmap rejects.
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
