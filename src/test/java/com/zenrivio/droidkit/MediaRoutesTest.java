/*
 * Exercises the photo, video, audio and ringtone routes end to end under Robolectric: each test
 * writes real files under external storage with put, then calls the routes through Http and checks
 * the JSON, images and bytes they return. The helpers chain so a single reply is checked for
 * status 200, parsed, searched by a field value and, for paged routes, narrowed to its dataList.
 * Album ids are never built by hand; each is read from an album list reply and passed on to the
 * list, upload and delete routes. Each test uses album folders with their own numeric suffix, so
 * one test's files are never counted by another test's assertions.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.util.BitmapSampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaRoutesTest {

    /** A file of the phone's storage; a .png gets a real w x h picture of one colour, other files the bytes. */
    private static File put(String path, int w, int h, int colour, byte[] bytes) throws Exception {
        Http.get("/deviceinfo");
        // The path is relative to external storage, so "DCIM/Camera/c.png" lands in the camera
        // folder that the album list sorts first; missing parent folders are created so any depth
        // works.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // A null bytes argument selects the picture branch; callers passing bytes get them written
        // unchanged, and w, h and colour are then ignored.
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File put(String path, String text) throws Exception {
        return put(path, 0, 0, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement json(Http reply) {
        // The reply text is the failure message, so a non-200 reply shows the route's error body
        // in the test output.
        assertEquals(reply.text(), 200, reply.code);
        return JsonParser.parseString(reply.text());
    }

    /** The item of array whose field is value. */
    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            // The first match wins; an element without the field fails with a null pointer rather
            // than the AssertionError below.
            if (value.equals(element.getAsJsonObject().get(field).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError(value + " not in " + array);
    }

    private static JsonArray list(String route, String body) throws Exception {
        // Paged routes wrap their items in an object, and only the dataList array is kept.
        return json(Http.post(route, body)).getAsJsonObject().getAsJsonArray("dataList");
    }

    private static Bitmap picture(Http reply) {
        assertEquals(200, reply.code);
        // The content type is checked before decoding, because decodeStream would also read other
        // image formats.
        assertEquals("image/png", reply.header("Content-Type"));
        return BitmapFactory.decodeStream(new ByteArrayInputStream(reply.body));
    }

    @Test
    public void photoAlbumsPagesAndPreviews() throws Exception {
        File camera = put("DCIM/Camera/c.png", 40, 30, Color.RED, null);
        File trip = put("Pictures/Trip1/a.JPEG", 400, 300, Color.BLUE, null);
        put("Pictures/Trip1/b.png", 8, 8, Color.GREEN, null);
        // a picture that no decoder reads is listed without its size
        put("Pictures/Broken1/x.jpg", 0, 0, 0, new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 7, 1, 9, 3});

        JsonArray albums = json(Http.get("/photoalbumlist")).getAsJsonArray();
        // camera albums first
        assertTrue(albums.get(0).getAsJsonObject().get("parentNode").getAsString().contains("/DCIM/"));
        assertEquals(1, find(albums, "parentNode", camera.getParent()).get("count").getAsInt());
        JsonObject album = find(albums, "name", "Trip1");
        assertEquals(2, album.get("count").getAsInt());
        String albumId = album.get("albumId").getAsString();
        // The undecodable file still counts as one item of its album.
        assertEquals(1, find(albums, "name", "Broken1").get("count").getAsInt());

        JsonObject first = json(Http.post("/photolist", "{\"albumId\":\"" + albumId + "\",\"start\":\"0\",\"count\":\"1\"}")).getAsJsonObject();
        // The returned start is where the next page begins: asking for 1 item from 0 gives 1, and
        // asking for 5 from 1 when only 1 is left gives -1, meaning no further page.
        assertEquals(1, first.get("start").getAsLong());
        JsonObject rest = json(Http.post("/photolist", "{\"albumId\":\"" + albumId + "\",\"start\":\"1\",\"count\":\"5\"}")).getAsJsonObject();
        assertEquals(-1, rest.get("start").getAsLong());
        assertEquals(1, rest.getAsJsonArray("dataList").size());
        // The two pages must hold different photos, so paging does not repeat an item.
        assertFalse(first.getAsJsonArray("dataList").get(0).equals(rest.getAsJsonArray("dataList").get(0)));
        JsonObject a = find(list("/photolist", "{\"albumId\":\"" + albumId + "\"}"), "name", "a.JPEG");
        // Width comes from the decoded picture, so a 400 x 300 file reports 400 whatever its
        // extension case.
        assertEquals(400, a.get("width").getAsInt());

        // the preview is the picture itself, made smaller
        Bitmap preview = picture(Http.get(a.get("thumbnailUrl").getAsString()));
        // The 400 wide picture comes back 200 wide, half its size, and keeps its blue fill.
        assertEquals(200, preview.getWidth());
        assertEquals(Color.BLUE, preview.getPixel(10, 10));
        assertEquals(Color.RED, picture(Http.get("/photopreview?path=" + camera.getPath())).getPixel(5, 5));
        // A path to a file that does not exist gives 404 rather than an empty image.
        assertEquals(404, Http.get(trip.getPath() + ".none?filetype=image").code);
    }

    @Test
    public void aPictureIsDecodedSmallerFromAStreamThatTellsLittleAvailable() throws Exception {
        // Seeded random pixels keep the PNG large and the same on every run, so the compressed
        // stream is well beyond a small buffer.
        int[] noise = new Random(1).ints(300 * 300).toArray();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(png.toByteArray());
        }
        // a gzip stream tells 1 byte available
        Bitmap small = BitmapSampler.decodeFromInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())), 100, 100);
        // 150 is 300 halved once: a second halving would give 75, below the asked 100.
        assertEquals(150, small.getWidth());
    }

    @Test
    public void videoAudioAndRingtoneListsFramesDetailsAndPlaying() throws Exception {
        // 160 repeats of a 10 byte string make a 1600 byte file, the size asserted below.
        File video = put("Movies/Clips2/v.mp4", "0123456789".repeat(160));
        File song = put("Music/Rock2/s.mp3", "song");
        File ring = put("Ringtones/r2.mp3", "ring");

        JsonObject videoAlbum = find(json(Http.get("/videoalbumlist")).getAsJsonArray(), "parentNode", "Clips2");
        assertEquals(1, videoAlbum.get("count").getAsInt());
        JsonArray videos = list("/videolist", "{\"albumId\":\"" + videoAlbum.get("albumId").getAsString() + "\"}");
        // the device's decoder gives the duration that the media player gets, and a size
        JsonObject v = find(videos, "name", "v.mp4");
        assertEquals(1600, v.get("size").getAsInt());
        assertEquals(100, v.get("duration").getAsInt());
        assertEquals(640, v.get("width").getAsInt());

        String rock = find(json(Http.get("/audioalbumlist")).getAsJsonArray(), "parentNode", "Rock2").get("albumId").getAsString();
        // A count larger than the album's single song still returns just that one song.
        JsonArray songs = list("/audiolist", "{\"albumId\":\"" + rock + "\",\"start\":\"0\",\"count\":\"9\"}");
        assertEquals(1, songs.size());
        JsonObject s = songs.get(0).getAsJsonObject();
        assertEquals(song.getPath(), s.get("url").getAsString());
        // An unknown album id gives an empty list rather than an error.
        assertEquals(0, list("/audiolist", "{\"albumId\":\"no-such-album\"}").size());
        JsonArray ringtones = json(Http.get("/ringtonelist")).getAsJsonArray();
        assertEquals(ring.getPath(), find(ringtones, "displayName", "r2.mp3").get("data").getAsString());
        // Only the Ringtones file may appear; the song in Music must not be listed as a ringtone.
        for (JsonElement ringtone : ringtones) assertFalse(ringtone.getAsJsonObject().get("data").getAsString().contains("Music"));

        assertEquals("s.mp3", json(Http.get("/audiodetail?id=" + s.get("id").getAsString())).getAsJsonObject().get("name").getAsString());
        // An id with no matching audio row gives 404.
        assertEquals(404, Http.get("/audiodetail?id=999999").code);
        // no cover art in these bytes
        assertEquals(404, Http.get(song.getPath() + "?filetype=audio").code);

        // the decoder's frame, scaled to fit 168 x 168
        Bitmap preview = picture(Http.get(v.get("thumbnailUrl").getAsString()));
        // The frame's 640 width is its longer side, so it is scaled to 168 and the height follows
        // by the same factor to 94.
        assertEquals(168, preview.getWidth());
        assertEquals(94, preview.getHeight());
        // A file with no video frame gives 404 rather than a blank preview.
        assertEquals(404, Http.get("/previewvideo?path=" + song.getPath()).code);

        // The range is inclusive: bytes 3 to 5 of "0123456789..." are "345", sent as a 206 partial
        // reply.
        Http part = Http.call(9928, "GET", "/playvideo?path=" + video.getPath(), Map.of("Range", "bytes=3-5"), null);
        assertEquals(206, part.code);
        assertEquals("345", part.text());
    }

    @Test
    public void uploadsGoToTheAlbumAndDeletesRemoveFilesAndItems() throws Exception {
        File old = put("Pictures/Old3/o.png", 4, 4, Color.BLACK, null);
        // The file name travels in a header and the body is the raw bytes, not a multipart form.
        Map<String, String> raw = Map.of("filename", "u.png", "Content-Type", "application/octet-stream");
        JsonObject photo = json(Http.call(9928, "POST", "/photoupload?albumId=droidkitfer_photo_albumId", raw,
                Files.readAllBytes(old.toPath()))).getAsJsonObject();
        File uploaded = new File(photo.get("fileId").getAsString());
        // The named photo album id stores uploads under droidkit/Pictures/photos.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "droidkit/Pictures/photos/u.png"), uploaded);
        JsonObject listed = find(list("/photolist", "{}"), "path", uploaded.getPath());

        // an encoded album name gives a folder of that name
        JsonObject audio = json(Http.call(9928, "POST", "/audioupload?parentNode=My%2520Songs",
                Map.of("filename", "m.mp3", "Content-Type", "application/octet-stream"), "m".getBytes())).getAsJsonObject();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "droidkit/My Songs/m.mp3").getPath(), audio.get("fileId").getAsString());

        // a video album that no list named yet
        File clip = put("Movies/Fresh3/f.mp4", "f");
        // The video's bucket id is read straight from the media store, so the upload is tested
        // against an album the routes have not yet reported.
        String bucket;
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_ID}, MediaStore.Video.Media.DATA + "=?", new String[]{clip.getPath()}, null)) {
            cursor.moveToFirst();
            bucket = cursor.getString(0);
        }
        JsonObject video = json(Http.call(9928, "POST", "/videoupload?albumId=" + bucket,
                Map.of("filename", "g.mp4", "Content-Type", "application/octet-stream"), "g".getBytes())).getAsJsonObject();
        // An upload to an existing bucket goes into that bucket's folder, whose path comes back as
        // parentId.
        assertEquals(clip.getParent(), video.get("parentId").getAsString());

        String delete = "{\"delData\":[{\"id\":\"" + listed.get("id").getAsString() + "\",\"url\":\"" + uploaded.getPath() + "\"}]}";
        // The reply lists the ids that were deleted, and the file on disk is gone too.
        assertEquals(listed.get("id").getAsString(), json(Http.post("/deletephoto", delete)).getAsJsonArray().get(0).getAsString());
        assertFalse(uploaded.exists());
        // Deleting the same item again finds nothing and gives 404.
        assertEquals(404, Http.post("/deletephoto", delete).code);
        // by id alone: the media store removes the file too
        String m = find(list("/audiolist", "{}"), "name", "m.mp3").get("id").getAsString();
        assertEquals(200, Http.post("/deleteaudio", "{\"delData\":[{\"id\":\"" + m + "\"}]}").code);
        assertFalse(new File(audio.get("fileId").getAsString()).exists());

        // An empty body erases every video, including the file written above.
        assertEquals(200, Http.post("/erasevideo", "{}").code);
        assertFalse(clip.exists());
        assertEquals(0, list("/videolist", "{}").size());
    }

    @Test
    public void albumsAreMadeAndDeleted() throws Exception {
        // The new album is created under droidkit/Pictures using the parentNode name.
        assertTrue(json(Http.post("/createalbum?parentNode=Holiday4", "{}")).getAsJsonObject().get("folder").getAsBoolean());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "droidkit/Pictures/Holiday4").isDirectory());
        // Without parentNode there is no album name, and the route answers 404.
        assertEquals(404, Http.post("/createalbum", "{}").code);

        File photo = put("Pictures/Gone4/g.png", 4, 4, Color.WHITE, null);
        String albumId = find(json(Http.get("/photoalbumlist")).getAsJsonArray(), "name", "Gone4").get("albumId").getAsString();
        assertEquals(200, Http.post("/deletealbum?albumId=" + albumId, "{}").code);
        // Deleting the album removes its folder with the file in it, and none of its photos stay
        // listed.
        assertFalse(photo.getParentFile().exists());
        for (JsonElement item : list("/photolist", "{}")) assertFalse(item.getAsJsonObject().get("path").getAsString().contains("Gone4"));
        // A second delete of the same album id gives 404.
        assertEquals(404, Http.post("/deletealbum?albumId=" + albumId, "{}").code);
    }

    @Test
    public void packsAndFingerprints() throws Exception {
        byte[] bytes = new byte[100];
        // Each byte holds its index, so byte i has value i.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        File song = put("Music/Pack5/p.mp3", 0, 0, 0, bytes);
        String id = json(Http.post("/preaudiopack", "{\"packFileData\":[\"" + song.getPath() + "\"]}")).getAsJsonObject()
                .get("sessionId").getAsString();
        // The session from preaudiopack names the files; the zip holds each under its bare file
        // name with its bytes unchanged.
        Http zip = Http.get("/audiopack?sessionId=" + id);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("p.mp3", entry.getName());
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // A session serves one download only: asking again gives 404.
        assertEquals(404, Http.get("/audiopack?sessionId=" + id).code);

        // bytes 0-9, 50-59 and 90-99
        JsonObject value = json(Http.post("/audioeigenvalue", "{\"path\":\"" + song.getPath() + "\",\"blockSize\":10}")).getAsJsonObject();
        // Three blocks of 10 bytes, from the start, middle and end, are summed: 45 + 545 + 945 =
        // 1535.
        assertEquals("1535", value.get("eigenvalue").getAsString());
        assertEquals(100, value.get("size").getAsLong());
        // A missing file gives 404.
        assertEquals(404, Http.post("/photoeigenvalue", "{\"path\":\"" + song.getPath() + ".none\"}").code);
    }
}
