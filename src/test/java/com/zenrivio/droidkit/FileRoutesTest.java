/*
 * Tests for the phone's own HTTP file routes, covering listing, create, rename, copy, move,
 * delete, upload, ranged download, search, zip packing, media refresh and the secondary card
 * routes. Each test builds a fixture folder with folder() under external storage and calls the
 * server through the Http helper, on port 9928 where a call names it. Replies are parsed with
 * Gson: most are JSON objects, and delete replies are arrays. Status codes show the error cases:
 * 404 for a missing path or session, 409 for a name already taken, and 500 as a code inside the
 * body when a copy fails. Each test uses its own folder name so the fixtures do not overlap.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileRoutesTest {

    /** A folder in the phone's storage with a.txt, b.mp3, c.bin and the subfolder sub (holding d.txt). */
    private static File folder(String name) throws Exception {
        // Called ahead of the file routes in every test that builds this fixture.
        Http.get("/deviceinfo");
        // The fixture holds a.txt with "hello" (5 bytes), b.mp3 with "0123456789" (10 bytes),
        // c.bin with 1 byte, and sub/d.txt.
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        new File(dir, "sub").mkdirs();
        write(new File(dir, "a.txt"), "hello");
        write(new File(dir, "b.mp3"), "0123456789");
        write(new File(dir, "c.bin"), "c");
        write(new File(dir, "sub/d.txt"), "d");
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static JsonObject json(Http reply) {
        // Parses the whole reply body; a body that is not a JSON object makes this throw.
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    private static String list(String parentId, int start, int count) {
        // start and count go out as JSON strings, not numbers. parentId is not escaped, so it must
        // hold no quote or backslash.
        return "{\"parentId\":\"" + parentId + "\",\"start\":\"" + start + "\",\"count\":\"" + count + "\"}";
    }

    @Test
    public void fileListPagesAFolderAndRefusesAMissingOne() throws Exception {
        File dir = folder("listing");
        // The folder has 4 entries, so a page of 3 from offset 0 returns 3, and the reply's start,
        // 3, is the next offset.
        JsonObject page = json(Http.post("/filelist", list(dir.getPath(), 0, 3)));
        JsonArray items = page.getAsJsonArray("dataList");
        assertEquals(3, items.size());
        assertEquals(3, page.get("start").getAsLong());
        // Index 1 is b.mp3, because the files come in the order a.txt, b.mp3, c.bin with sub after
        // them.
        JsonObject audio = items.get(1).getAsJsonObject();
        assertEquals("b.mp3", audio.get("fileName").getAsString());
        assertEquals(new File(dir, "b.mp3").getPath(), audio.get("fileId").getAsString());
        assertEquals(dir.getPath(), audio.get("parentId").getAsString());
        assertEquals(10, audio.get("size").getAsLong());
        // mimeType holds a category, "audio", while mime holds a real MIME type.
        assertEquals("audio", audio.get("mimeType").getAsString());
        assertTrue(audio.get("mime").getAsString().startsWith("audio/"));
        // The page from offset 3 holds only sub; a start of -1 means there is no further page.
        JsonObject last = json(Http.post("/filelist", list(dir.getPath(), 3, 3)));
        assertEquals(-1, last.get("start").getAsLong());
        assertTrue(last.getAsJsonArray("dataList").get(0).getAsJsonObject().get("folder").getAsBoolean());

        // A missing folder gives 404, both as the HTTP status and as errorCode in the body.
        Http missing = Http.post("/filelist", list(dir.getPath() + "/none", 0, 3));
        assertEquals(404, missing.code);
        assertEquals(404, json(missing).get("errorCode").getAsInt());
        // a file is no folder: an empty last page
        JsonObject ofFile = json(Http.post("/filelist", list(dir.getPath() + "/a.txt", 0, 3)));
        // Listing a.txt as if it were a folder gives no error, only an empty last page.
        assertEquals(-1, ofFile.get("start").getAsLong());
        assertEquals(0, ofFile.getAsJsonArray("dataList").size());
    }

    @Test
    public void folderRenameCopyMoveAndDeleteChangeTheStorage() throws Exception {
        File dir = folder("changes");
        String p = dir.getPath();
        // The reply describes the new entry as a folder; creating the same name again gives 409.
        JsonObject created = json(Http.post("/createfolder", "{\"parentId\":\"" + p + "\",\"fileName\":\"new\"}"));
        assertTrue(created.get("folder").getAsBoolean());
        assertTrue(new File(dir, "new").isDirectory());
        assertEquals(409, Http.post("/createfolder", "{\"parentId\":\"" + p + "\",\"fileName\":\"new\"}").code);

        // Both paths are full paths. The reply carries the new name, and the content "hello" moves
        // with it.
        Http renamed = Http.post("/renamefile", "{\"oriPath\":\"" + p + "/a.txt\",\"desPath\":\"" + p + "/e.txt\"}");
        assertEquals("e.txt", json(renamed).get("fileName").getAsString());
        assertEquals("hello", read(new File(dir, "e.txt")));
        assertFalse(new File(dir, "a.txt").exists());
        // Renaming onto the existing c.bin gives 409; renaming the a.txt that is already gone
        // gives 404.
        assertEquals(409, Http.post("/renamefile", "{\"oriPath\":\"" + p + "/e.txt\",\"desPath\":\"" + p + "/c.bin\"}").code);
        assertEquals(404, Http.post("/renamefile", "{\"oriPath\":\"" + p + "/a.txt\",\"desPath\":\"" + p + "/f.txt\"}").code);

        String copy = "{\"source\":\"" + p + "/e.txt\",\"target\":\"" + p + "/new/e.txt\"}";
        // The second copy to the same target does not overwrite but adds " (1)" before the
        // extension, so e.txt becomes "e (1).txt".
        assertEquals(200, json(Http.post("/copyfile", copy)).get("code").getAsInt());
        assertEquals(200, json(Http.post("/copyfile", copy)).get("code").getAsInt());
        assertEquals("hello", read(new File(dir, "new/e (1).txt")));
        // A missing source is reported as 500 in the body's code field.
        assertEquals(500, json(Http.post("/copyfile", "{\"source\":\"" + p + "/none\",\"target\":\"" + p + "/x\"}")).get("code").getAsInt());

        // Moving a folder takes its contents along and removes the source folder.
        Http moved = Http.post("/movefile", "{\"oriPath\":\"" + p + "/sub\",\"desPath\":\"" + p + "/new/sub\"}");
        assertEquals(200, moved.code);
        assertEquals("d", read(new File(dir, "new/sub/d.txt")));
        assertFalse(new File(dir, "sub").exists());
        // Moving e.txt onto the existing folder "new" gives 409.
        assertEquals(409, Http.post("/movefile", "{\"oriPath\":\"" + p + "/e.txt\",\"desPath\":\"" + p + "/new\"}").code);

        // The reply lists only the paths actually deleted, so two requested with one missing gives
        // one entry.
        JsonArray deleted = JsonParser.parseString(Http.post("/deletefile", "{\"delFileData\":[{\"fileId\":\"" + p
                + "/new\"},{\"fileId\":\"" + p + "/none\"}]}").text()).getAsJsonArray();
        assertEquals(1, deleted.size());
        assertEquals(p + "/new", deleted.get(0).getAsString());
        assertFalse(new File(dir, "new").exists());
    }

    /**
     * Keeps only the latest ProgressData posted, which is the final state by the time the upload
     * reply arrives.
     */
    public static class ProgressSeen {
        /**
         * volatile makes a write from any posting thread visible to the test thread.
         */
        volatile ProgressData last;

        @Subscribe
        public void onProgress(ProgressData progressData) {
            last = progressData;
        }
    }

    @Test
    public void uploadSavesInTheChosenFolderWithProgress() throws Exception {
        File dir = folder("uploads");
        ProgressSeen seen = new ProgressSeen();
        EventBus.getDefault().register(seen);
        // The raw body is sent with the name in a filename header and the target folder in
        // parentId. Because c.bin already exists, the upload is saved as "c (1).bin".
        Http reply = Http.call(9928, "POST", "/fileupload?sessionId=1&parentId=" + dir.getPath(),
                Map.of("filename", "c.bin", "Content-Type", "application/octet-stream"), "uploaded".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, reply.code);
        assertEquals("c (1).bin", json(reply).get("fileName").getAsString());
        assertEquals("uploaded", read(new File(dir, "c (1).bin")));
        // Unregistered before the last event is read, so no later event can replace it.
        EventBus.getDefault().unregister(seen);
        ProgressData done = seen.last;
        // The progress event keeps the name the client sent and reports success with 8 bytes, the
        // length of "uploaded".
        assertEquals("c.bin", done.getFileName());
        assertEquals(TaskEnum.succeed, done.getTaskEnum());
        assertEquals(8, done.getCurrentLength());

        // Without a sessionId the upload is refused with 404.
        Http noSession = Http.call(9928, "POST", "/fileupload?parentId=droidkitfer_files_albumId",
                Map.of("filename", "z.txt", "Content-Type", "application/octet-stream"), "z".getBytes(StandardCharsets.UTF_8));
        assertEquals(404, noSession.code);
    }

    @Test
    public void filesAreDownloadedAndPlayedInRanges() throws Exception {
        File dir = folder("downloads");
        String mp3 = new File(dir, "b.mp3").getPath();
        // category=load returns the whole file as an attachment named in Content-Disposition.
        Http load = Http.get("/file?category=load&path=" + mp3);
        assertEquals("0123456789", load.text());
        assertTrue(load.header("Content-Disposition").contains("filename=b.mp3"));

        // The page from offset 1 of size 1 is b.mp3; its downloadUrl returns the same bytes.
        String downloadUrl = json(Http.post("/filelist", list(dir.getPath(), 1, 1)))
                .getAsJsonArray("dataList").get(0).getAsJsonObject().get("downloadUrl").getAsString();
        assertEquals("0123456789", Http.get(downloadUrl).text());

        // A range is inclusive: bytes=2-4 is 3 bytes, "234", returned as 206 with Content-Range
        // "bytes 2-4/10".
        Http part = Http.call(9928, "GET", "/file?category=play&path=" + mp3, Map.of("Range", "bytes=2-4"), null);
        assertEquals(206, part.code);
        assertEquals("234", part.text());
        assertEquals("bytes 2-4/10", part.header("Content-Range"));
        // A suffix range, bytes=-3, returns the last three of the 10 bytes. Here the file path
        // itself is the URL, with category=play in the query.
        Http tail = Http.call(9928, "GET", mp3 + "?category=play", Map.of("Range", "bytes=-3"), null);
        assertEquals("789", tail.text());
        // With no Range header the whole file comes back as 200.
        Http whole = Http.get(mp3 + "?category=play");
        assertEquals(200, whole.code);
        assertEquals("0123456789", whole.text());
        // Playing a missing file gives 404.
        assertEquals(404, Http.get("/file?category=play&path=" + mp3 + ".none").code);
    }

    @Test
    public void searchFindsFilesByTypeAndName() throws Exception {
        File dir = folder("searching");
        // Three matching files: the apk sits in sub, so search has to look into subfolders.
        write(new File(dir, "sub/qxsearch.apk"), "apk");
        write(new File(dir, "qxsearch.zip"), "zip");
        write(new File(dir, "qxsearch.pdf"), "pdf");
        // The upper-case keyword still matches, so name matching ignores case. A count of 2 out of
        // 3 hits returns 2, with 2 as the next start.
        JsonObject all = json(Http.post("/managerfilesearch", "{\"type\":\"all\",\"keyword\":\"QXSEARCH\",\"start\":\"0\",\"count\":\"2\"}"));
        assertEquals(2, all.getAsJsonArray("dataList").size());
        assertEquals(2, all.get("start").getAsLong());
        JsonObject apk = json(Http.post("/managerfilesearch", "{\"type\":\"apk\",\"keyword\":\"qxsearch\",\"start\":\"0\",\"count\":\"9\"}"));
        assertEquals(1, apk.getAsJsonArray("dataList").size());
        assertEquals("qxsearch.apk", apk.getAsJsonArray("dataList").get(0).getAsJsonObject().get("fileName").getAsString());
        // All the apk hits fit on this page, so start is -1.
        assertEquals(-1, apk.get("start").getAsLong());
        // Of the matching files, only the pdf falls under document_not_book.
        JsonObject docs = json(Http.post("/managerfilesearch", "{\"type\":\"document_not_book\",\"keyword\":\"qxsearch\",\"start\":\"0\",\"count\":\"9\"}"));
        assertEquals(1, docs.getAsJsonArray("dataList").size());
    }

    @Test
    public void packStreamsAZipOfTheChosenFilesOnce() throws Exception {
        File dir = folder("packing");
        // The packing session is prepared first; its sessionId then fetches the zip.
        String id = json(Http.post("/prefilepack", "{\"packFileData\":[\"" + dir.getPath() + "/sub\",\"" + dir.getPath() + "/a.txt\"]}"))
                .get("sessionId").getAsString();
        Http zip = Http.get("/filepack?sessionId=" + id);
        assertTrue(zip.header("Content-Disposition").matches("attachment;filename=pic_droidkit_\\d+\\.zip"));
        List<String> names = new ArrayList<>();
        String content = null;
        // The zip is read entry by entry, and only a.txt's bytes are kept to check the content.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
                if (entry.getName().equals("a.txt")) {
                    content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // Entries follow the order requested: the folder as "sub/" followed by its file, then
        // a.txt, each named relative to its parent.
        assertArrayEquals(new String[]{"sub/", "sub/d.txt", "a.txt"}, names.toArray());
        assertEquals("hello", content);
        // A second fetch with the same session gives 404, so each pack is streamed only once.
        assertEquals(404, Http.get("/filepack?sessionId=" + id).code);
    }

    @Test
    public void refreshMediaScansEveryFileOfTheFolder() throws Exception {
        File dir = folder("media");
        Http reply = Http.post("/refreshmedia", "{\"folder\":\"" + dir.getPath() + "\"}");
        assertEquals("success", json(reply).get("message").getAsString());
        // b.mp3 is among the paths handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "b.mp3").getAbsolutePath()));
        assertEquals(404, Http.post("/refreshmedia", "{\"folder\":\"" + dir.getPath() + "/none\"}").code);
        // A missing folder and an empty body both give 404.
        assertEquals(404, Http.post("/refreshmedia", "").code);
    }

    @Test
    public void secondaryCardHasTheFileJobs() throws Exception {
        Http.get("/deviceinfo");
        // The card root comes from the sdcard property, or target/sdcard when it is unset, made
        // absolute.
        File card = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
        File dir = new File(card, "cardtest");
        // Removes any cardtest folder left from an earlier run; the reply is ignored.
        Http.post("/sdcarddeletefile", "{\"delFileData\":[{\"fileId\":\"" + dir.getPath() + "\"}]}");

        // A parentId of "/" means the card root, and the reply's fileId is the absolute path on
        // the card.
        JsonObject created = json(Http.post("/sdcardcreatefolder", "{\"parentId\":\"/\",\"fileName\":\"cardtest\"}"));
        assertEquals(dir.getPath(), created.get("fileId").getAsString());
        // An empty parentId also means the card root, so the existing name gives 409.
        assertEquals(409, Http.post("/sdcardcreatefolder", "{\"parentId\":\"\",\"fileName\":\"cardtest\"}").code);
        boolean listed = false;
        // Scans up to 100 root entries for the new folder's fileId.
        for (Object item : json(Http.post("/sdcardfilelist", list("/", 0, 100))).getAsJsonArray("dataList")) {
            listed |= ((JsonObject) item).get("fileId").getAsString().equals(dir.getPath());
        }
        assertTrue(listed);

        // Uploads into the card folder named by parentId.
        Http upload = Http.call(9928, "POST", "/sdcardfileupload?parentId=" + dir.getPath(),
                Map.of("filename", "u.txt", "Content-Type", "application/octet-stream"), "card".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, upload.code);
        assertEquals("card", read(new File(dir, "u.txt")));
        // With no parentId the file goes to the card root and not to phone storage; it is deleted
        // again afterwards.
        Http toRoot = Http.call(9928, "POST", "/sdcardfileupload",
                Map.of("filename", "r.txt", "Content-Type", "application/octet-stream"), "root".getBytes(StandardCharsets.UTF_8));
        File atRoot = new File(json(toRoot).get("fileId").getAsString());
        assertEquals(card, atRoot.getParentFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), atRoot.getName()).exists());
        atRoot.delete();

        Http renamed = Http.post("/sdcardrenamefile", "{\"oriPath\":\"" + dir.getPath() + "/u.txt\",\"desPath\":\"" + dir.getPath() + "/v.txt\"}");
        assertEquals("v.txt", json(renamed).get("fileName").getAsString());
        // u.txt is gone after the rename, so renaming it again gives 404.
        assertEquals(404, Http.post("/sdcardrenamefile", "{\"oriPath\":\"" + dir.getPath() + "/u.txt\",\"desPath\":\"" + dir.getPath() + "/w.txt\"}").code);

        JsonArray deleted = JsonParser.parseString(Http.post("/sdcarddeletefile", "{\"delFileData\":[{\"fileId\":\"" + dir.getPath() + "\"}]}")
                .text()).getAsJsonArray();
        // Deleting the folder removes it along with its file and reports one path.
        assertEquals(1, deleted.size());
        assertFalse(dir.exists());
    }
}
