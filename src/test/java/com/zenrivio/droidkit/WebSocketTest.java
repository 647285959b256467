/*
 * Robolectric tests of the app's WebSocket servers, reached through the WsClient helper. On port
 * 2487 a junk-file scanner answers commands by pushing one JSON message per file and then "Scan
 * Success"; on port 9999 the connection server reports each client's open and close to
 * ConnectionManager's observer. junkFiles lays out a small folder before each test, and scan keeps
 * only results inside it so other files on storage do not change the counts.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.trashcache.TaskType;
import com.zenrivio.droidkit.trashcache.TrashCacheUtils;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    private File dir;

    @Before
    public void junkFiles() throws Exception {
        Http.get("/checkonline");
        dir = new File(Environment.getExternalStorageDirectory(), "wstest");
        // Four files: a 10-byte png under cache, a 300000-byte mp4, and 5-byte txt and apk files;
        // each task is expected to report a different subset.
        new File(dir, "cache").mkdirs();
        Files.write(new File(dir, "cache/a.png").toPath(), new byte[10]);
        Files.write(new File(dir, "big.mp4").toPath(), new byte[300000]);
        Files.write(new File(dir, "small.txt").toPath(), new byte[5]);
        Files.write(new File(dir, "old.apk").toPath(), new byte[5]);
    }

    /**
     * Sends the command and gathers the pushed files of this test's folder until "Scan Success".
     */
    private Map<String, JsonObject> scan(WsClient client, String command) throws IOException {
        client.send(command);
        Map<String, JsonObject> found = new HashMap<>();
        String message;
        // Every message before "Scan Success" is one file's JSON; keys are paths relative to dir,
        // so wstest/cache/a.png becomes cache/a.png.
        while (!"Scan Success".equals(message = client.receive())) {
            JsonObject bean = JsonParser.parseString(message).getAsJsonObject();
            String path = bean.get("path").getAsString();
            if (path.startsWith(dir.getPath())) {
                found.put(path.substring(dir.getPath().length() + 1), bean);
            }
        }
        return found;
    }

    @Test
    public void readyAndStartScanJunkFiles() throws Exception {
        try (WsClient client = new WsClient(2487, "/")) {
            client.send("ready");
            assertEquals("I'm ready", client.receive());
            // The default scan reports cache/a.png and old.apk but neither big.mp4 nor small.txt.
            Map<String, JsonObject> found = scan(client, "start");
            assertEquals(2, found.size());
            assertEquals(10, found.get("cache/a.png").get("size").getAsLong());
            assertEquals("image/png", found.get("cache/a.png").get("fileType").getAsString());
            assertTrue(found.containsKey("old.apk"));
        }
    }

    @Test
    public void bigTaskReportsFilesOverMinsize() throws Exception {
        try (WsClient client = new WsClient(2487, "/")) {
            // Only big.mp4 (300000 bytes) exceeds minsize 100000; the 10- and 5-byte files are
            // left out.
            Map<String, JsonObject> found = scan(client, "{\"task\":1,\"type\":\"big\",\"minsize\":100000}");
            assertEquals(1, found.size());
            assertEquals(300000, found.get("big.mp4").get("size").getAsLong());
        }
    }

    @Test
    public void bigScanFindsNoFolder() {
        List<String> found = new ArrayList<>();
        // Calls the scanner directly with the same minimum; the callback keeps only paths strictly
        // inside dir, and the result shows no folder is reported.
        TrashCacheUtils.setMinsize(100000);
        TrashCacheUtils.startScan(TaskType.big, (path, size) -> {
            if (path.startsWith(dir.getPath() + "/")) {
                found.add(path.substring(dir.getPath().length() + 1));
            }
        });
        assertEquals(List.of("big.mp4"), found);
    }

    @Test
    public void cacheTaskKeepsTheAskedTypes() throws Exception {
        try (WsClient client = new WsClient(2487, "/")) {
            // a file with no known type counts as "other"
            Map<String, JsonObject> found = scan(client, "{\"task\":1,\"type\":\"cache\",\"fileTypes\":[\"other\"]}");
            // The png is a known image type, so only old.apk remains.
            assertEquals(1, found.size());
            assertTrue(found.containsKey("old.apk"));
        }
    }

    @Test
    public void closeEndsTheConnection() throws Exception {
        try (WsClient client = new WsClient(2487, "/")) {
            // After "close" the server ends the connection with status 1000, so receive yields
            // null.
            client.send("close");
            assertNull(client.receive());
            assertEquals(1000, client.closeCode);
            assertTrue(client.ended());
        }
    }

    @Test
    public void badTaskJsonGetsNoReplyAndKeepsTheConnection() throws Exception {
        try (WsClient client = new WsClient(2487, "/")) {
            client.send("task{");
            // no reply to it: the next one answers "ready"
            client.send("ready");
            assertEquals("I'm ready", client.receive());
        }
        // A fresh connection also works, so the bad message did not disturb the server.
        try (WsClient client = new WsClient(2487, "/")) {
            client.send("ready");
            assertEquals("I'm ready", client.receive());
        }
    }

    @Test
    public void desktopClientReachesTheConnectionObserver() throws Exception {
        BlockingQueue<NotifyConnectData> states = new LinkedBlockingQueue<>();
        // The observer is set on the singleton and cleared in finally so it does not outlive this
        // test.
        ConnectionManager.getInstance().setConnectionObserver(new CustomObserver<>(states::add));
        // The code query value 800 is passed to the observer on both open and close.
        try (WsClient client = new WsClient(9999, "/?code=800")) {
            NotifyConnectData open = states.poll(10, TimeUnit.SECONDS);
            assertTrue(open.isConnect());
            assertEquals("127.0.0.1", open.getRemoteIp());
            assertEquals("800", open.getCode());

            ConnectionManager.getInstance().sendMessageToClient("902");
            assertEquals("902", client.receive());

            // Opcode 8 is a close frame; its two payload bytes are the status big-endian, 0x03 ×
            // 256 + 0xe8 = 1000.
            client.send(8, new byte[]{0x03, (byte) 0xe8});
            // The server answers the close with status 1000, and the observer then gets a closed
            // notice with the same code.
            assertNull(client.receive());
            assertEquals(1000, client.closeCode);
            NotifyConnectData closed = states.poll(10, TimeUnit.SECONDS);
            assertFalse(closed.isConnect());
            assertEquals("800", closed.getCode());
        } finally {
            ConnectionManager.getInstance().setConnectionObserver(null);
        }
    }
}
