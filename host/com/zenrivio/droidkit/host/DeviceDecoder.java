/*
 * Stand-in for the device's media decoder (MediaMetadataRetriever), registered for the start and the
 * tests in robolectric.properties: Robolectric's retriever answers only for what it is told, and
 * there is no real decoder here. A video or audio file answers with the duration that the device's
 * media player gets (Device.duration); a video also with its size and, as its frame, a plain
 * placeholder picture of that size. A file without embedded picture has no cover, as on a phone.
 * What a test tells Robolectric's retriever itself stays.
 */
package com.zenrivio.droidkit.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.zenrivio.droidkit.util.MimeTypeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

@Implements(MediaMetadataRetriever.class)
public class DeviceDecoder extends ShadowMediaMetadataRetriever {
    /**
     * The size reported for every video, also used for its placeholder frame.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        // The super call comes first: it records the path, so extractMetadata and getFrameAtTime
        // below read what a test already set for it.
        super.setDataSource(path);
        File file = new File(path);
        String name = file.getName().toLowerCase(Locale.ROOT);
        // The extension is what follows the last dot; a name without a dot gives lastIndexOf -1
        // and so the whole name.
        String mime = MimeTypeUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1));
        // Nothing is added for a missing path, an unknown or non-media type, or a file whose
        // duration is already set, so a test's own values stay.
        if (!file.isFile() || mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))
                || extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) {
            return;
        }
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Device.duration(file)));
        if (mime.startsWith("video/")) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(WIDTH));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(HEIGHT));
            // A frame is added only when none is set at time 0.
            if (getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) == null) {
                Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(0x3a, 0x5a, 0x80));
                addFrame(path, 0, frame);
            }
        }
    }
}
