/*
 * Robolectric tests that drive the app's transfer, radar and connection features over real
 * sockets. Requests go to the app's local HTTP server through the Http helper, while a JDK
 * HttpServer plays the sending phone, taking transfer answers and serving the files to download.
 * launch starts MainActivity and the peer before each test, and close drains the main looper
 * before tearing both down. Background work is observed by polling with idleUntil, and services
 * and dialogs the app starts are only run when the test builds them itself.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenrivio.droidkit.Screen.idleUntil;
import static com.zenrivio.droidkit.Screen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.daemonservice.NotificationChannelService;
import com.zenrivio.droidkit.daemonservice.PhoneService;
import com.zenrivio.droidkit.eventbus.BluetoothConnection;
import com.zenrivio.droidkit.eventbus.RequestOpenHostPot;
import com.zenrivio.droidkit.eventbus.ScanQRCodeResult;
import com.zenrivio.droidkit.host.Device;
import com.zenrivio.droidkit.view.activity.DialogActivity;
import com.zenrivio.droidkit.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sending phone is an HTTP server of the test's (it takes the answer and serves the files).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRadarTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer peer;
    /**
     * Bodies posted to /transferanswer, in arrival order; tests poll or peek them to see the
     * phone's reply.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Holds back the second half of slow.bin until the test has cancelled its download; once
     * counted down, later requests for it are no longer held.
     */
    private final CountDownLatch slow = new CountDownLatch(1);
    /**
     * Served as a.png and as each half of slow.bin; its length also sets the size ask declares for
     * a.png and slow.bin's 200000-byte total.
     */
    private final byte[] png = new byte[100000];

    @Before
    public void launch() throws Exception {
        // Points the app's storage at the temporary folder, which the tests read back through
        // droidkit/... paths under its root.
        Device.setUp(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
        // The shadow application answers permission checks from this list, so the activity sees
        // these as granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        png[7] = 7;
        // Port 0 lets the system pick a free port; ask reads it back so the phone calls this
        // server.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/transferanswer", exchange -> {
            answers.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        peer.createContext("/files/", exchange -> {
            // substring(7) drops the 7 characters of "/files/", so /files/a.png gives a.png.
            String name = exchange.getRequestURI().getPath().substring(7);
            // Any name other than a.png and b.txt, such as ann.vcf or slow.bin before its own
            // branch, gets the vCard text.
            byte[] body = name.equals("a.png") ? png : name.equals("b.txt") ? "hello".getBytes()
                    : "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nN:Lee;Ann;;;\nTEL:+15550001\nEND:VCARD\n".getBytes();
            // slow.bin declares 2 × 100000 = 200000 bytes but sends only the first half, then
            // waits up to 20 s on the latch before the rest, keeping the download in progress
            // while a test cancels it.
            exchange.sendResponseHeaders(200, name.equals("slow.bin") ? 2 * png.length : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (name.equals("slow.bin")) {
                    out.write(png);
                    out.flush();
                    slow.await(20, TimeUnit.SECONDS);
                }
                out.write(name.equals("slow.bin") ? png : body);
            } catch (Exception e) {
                // the phone stopped reading
            }
        });
        peer.start();
    }

    /** Lets the main thread take what the transfers posted before the screen goes (a test's looper is reset after it). */
    @After
    public void close() throws InterruptedException {
        peer.stop(0);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Drives the activity through its remaining lifecycle, then idles so work posted by the
        // destroy callbacks runs before the next test.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // a connection started the ongoing notification's service, which no test here runs
        NotificationChannelService.notificationChannelService = null;
    }

    /**
     * Builds the transferask body a sending phone would post: its address uses this peer's port,
     * and each name becomes an entry with url /files/<name> and size 100000 for a.png or 5
     * otherwise. For example ask("g1", false, "image", "a.png", "b.txt") gives totalCount 2 and
     * two entries; the comma is added only once files is non-empty.
     */
    private String ask(String groupId, boolean allow, String fileType, String... names) {
        StringBuilder files = new StringBuilder();
        for (String name : names) {
            files.append(files.length() == 0 ? "" : ",").append("{\"name\":\"").append(name).append("\",\"url\":\"/files/")
                    .append(name).append("\",\"size\":").append(name.equals("a.png") ? png.length : 5).append("}");
        }
        return "{\"wifiConnectionData\":{\"ip\":\"127.0.0.1:" + peer.getAddress().getPort() + "\",\"deviceId\":\"peerA\","
                + "\"deviceName\":\"Phone A\",\"platform\":\"Android\"},\"groupId\":\"" + groupId + "\",\"allow\":" + allow
                + ",\"totalCount\":" + names.length + ",\"fileType\":\"" + fileType + "\",\"downloadDatas\":[" + files + "]}";
    }

    /** The worker service that the app started, run as the system runs it. */
    private void runPhoneService() throws InterruptedException {
        // One-element array so the lambda can set it; the loop drains every started service and
        // keeps the last PhoneService intent, ignoring the others.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(PhoneService.class.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        // Robolectric does not run started services on its own, so the test creates it and
        // delivers onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(PhoneService.class, started[0]).create().startCommand(0, 1);
    }

    private static String group(String groupId) throws Exception {
        // The reply text of the app's group-task route, which the tests search for task states
        // such as "succeed" or "failed".
        return Http.get("/getgrouptask?groupid=" + groupId).text();
    }

    /**
     * Counts occurrences by splitting; limit -1 keeps trailing empty pieces so a match at the very
     * end still counts. Splitting a"succeed"b"succeed" on "succeed" gives three pieces, so 2. part
     * is a regex and must hold no metacharacters.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    private Intent nextDialog() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, are skipped before the class
                // name is read.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void allowedAskIsAnsweredAndItsFilesDownloadedIntoTheRecords() throws Exception {
        // With allow false the phone asks its user first, so no answer reaches the peer until the
        // dialog below is confirmed.
        assertEquals(200, Http.post("/transferask", ask("g1", false, "image", "a.png", "b.txt")).code);
        Intent dialog = nextDialog();
        assertEquals("transfer_ask", dialog.getStringExtra("type"));
        // Builds the dialog from the captured intent and clicks OK, which sends the answer to the
        // peer's /transferanswer.
        Robolectric.buildActivity(DialogActivity.class, dialog).setup().get().findViewById(R.id.btn_dialog_ok).performClick();
        // Waits up to 10 s; poll returns null on timeout, which fails the comparison.
        assertEquals("{\"groupId\":\"g1\",\"allow\":true}", answers.poll(10, TimeUnit.SECONDS));
        // The downloads run in PhoneService, which must be started by hand after the answer.
        runPhoneService();
        idleUntil(() -> {
            try {
                // Both files done means two "succeed" states in the listing; an exception while
                // the server is busy counts as not yet.
                return count(group("g1"), "\"succeed\"") == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // The group's fileType is image, so both files, b.txt included, land in
        // droidkit/Pictures/photos under the storage root.
        File photos = new File(storage.getRoot(), "droidkit/Pictures/photos");
        assertTrue(Arrays.equals(png, Files.readAllBytes(new File(photos, "a.png").toPath())));
        assertEquals("hello", new String(Files.readAllBytes(new File(photos, "b.txt").toPath())));
        View home = activity.getFragment().getView();
        // The home fragment shows a record starting with the sender's name followed by each file
        // and its state.
        idleUntil(() -> texts(home).stream().anyMatch(t -> t.startsWith("Phone A") && t.contains("a.png (succeed), b.txt (succeed)")));
        // The records list is the last child of the home fragment's root view.
        ViewGroup records = (ViewGroup) ((ViewGroup) home).getChildAt(((ViewGroup) home).getChildCount() - 1);
        assertTrue(records.getChildAt(0).getPaddingLeft() > 0); // padded as the other lists

        // the same files again: already there, skipped
        Http.post("/transferask", ask("g2", true, "image", "a.png", "b.txt"));
        // This group is allowed up front, so no dialog; both files already exist, so both are
        // skipped, the toast counts them and the folder still holds just two files.
        runPhoneService();
        idleUntil(() -> "2 files were skipped.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, photos.list().length);

        // the sending side: a refusal is told; mistakes are answered
        assertEquals(200, Http.post("/transferanswer", "{\"groupId\":\"x\",\"allow\":false}").code);
        idleUntil(() -> activity.getString(R.string.remote_refuse_request).equals(ShadowToast.getTextOfLatestToast()));
        // An answer without groupId, an ask without its other fields and a missing groupid
        // parameter get 409; an unknown group gets 404.
        assertEquals(409, Http.post("/transferanswer", "{\"allow\":true}").code);
        assertEquals(409, Http.post("/transferask", "{\"groupId\":\"g9\"}").code);
        assertEquals(404, Http.get("/getgrouptask?groupid=none").code);
        assertEquals(409, Http.get("/getgrouptask").code);
    }

    @Test
    public void allowedAskWithoutFilesIsAnsweredAndItsWorkQueued() throws Exception {
        // An allowed ask with no files still produces the answer once PhoneService has run.
        Http.post("/transferask", ask("g0", true, "image"));
        runPhoneService();
        assertEquals("{\"groupId\":\"g0\",\"allow\":true}", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void cancelStopsRunningTransfersAndRetryStartsThemAgain() throws Exception {
        // fileType video sends the file to droidkit/Movies; slow.bin stalls after its first 100000
        // bytes.
        Http.post("/transferask", ask("g3", true, "video", "slow.bin"));
        runPhoneService();
        idleUntil(() -> {
            try {
                // currentLength reaches 100000 once the first half has arrived and the peer's
                // handler is waiting on the latch.
                return group("g3").contains("\"currentLength\":" + png.length);
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(200, Http.post("/transfercancel", "{\"groupid\":\"g3\"}").code);
        // Releasing the latch lets the peer's handler finish; its write fails quietly if the phone
        // has stopped reading.
        slow.countDown();
        File movie = new File(storage.getRoot(), "droidkit/Movies/slow.bin");
        // Cancelling removes the partial file and leaves the task marked failed.
        idleUntil(() -> !movie.exists());
        assertTrue(group("g3").contains("\"failed\""));
        // Retry queues the group again; the latch is already at zero, so the peer now sends both
        // halves at once and the file reaches 200000 bytes.
        assertEquals(200, Http.get("/transferretry?groupid=g3").code);
        runPhoneService();
        idleUntil(() -> movie.length() == 2 * png.length);

        // an upload that is cancelled while it runs is refused
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:9928/fileupload?sessionId=1").openConnection();
        upload.setDoOutput(true);
        upload.setFixedLengthStreamingMode(64 * png.length);
        upload.setRequestProperty("Content-Type", "application/octet-stream");
        // These headers name the group up1 and task up1_0 that the cancel below addresses.
        upload.setRequestProperty("filename", "up.bin");
        upload.setRequestProperty("groupid", "up1");
        upload.setRequestProperty("taskid", "up1_0");
        AtomicInteger code = new AtomicInteger();
        // Runs on its own thread because the test must cancel while the body is still being
        // written; the response code is kept, -1 if none could be read.
        Thread sender = new Thread(() -> {
            try (OutputStream out = upload.getOutputStream()) {
                for (int i = 0; i < 64; i++) {
                    out.write(png);
                    Thread.sleep(30);
                }
            } catch (Exception e) {
                // the server may stop reading
            }
            try {
                code.set(upload.getResponseCode());
            } catch (Exception e) {
                code.set(-1);
            }
        });
        sender.start();
        idleUntil(() -> {
            try {
                return group("up1").contains("running");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(200, Http.get("/transfercancel?groupid=up1&taskid=up1_0").code);
        // Waits up to 20 s for the sender to finish or fail, then checks the upload was not
        // accepted and the group shows failed.
        sender.join(20000);
        assertTrue(code.get() != 200 && group("up1").contains("failed"));
        // An unknown group cannot be cancelled (404), and retry without groupid is rejected (409).
        assertEquals(404, Http.get("/transfercancel?groupid=none").code);
        assertEquals(409, Http.get("/transferretry").code);
    }

    @Test
    public void contactTransferInsertsTheContacts() throws Exception {
        // ann.vcf is served as the vCard text and fileType contact puts it into the phone's
        // contacts; the answer is peeked rather than polled, so it stays queued.
        Http.post("/transferask", ask("g4", true, "contact", "ann.vcf"));
        idleUntil(() -> "{\"groupId\":\"g4\",\"allow\":true}".equals(answers.peek()));
        idleUntil(() -> {
            try {
                // Both the contact list and the group's succeed state are polled until they hold
                // together.
                return Http.post("/contactlist", "{\"start\":\"0\",\"count\":\"50\"}").text().contains("Ann")
                        && group("g4").contains("succeed");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void radarPacketsKeepDevicesAndAskToConnect() throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(10000);
            // The app's radar listens for UDP on loopback port 6943.
            InetSocketAddress radar = new InetSocketAddress("127.0.0.1", 6943);
            String device = "{\"ip\":\"127.0.0.1:9928\",\"deviceId\":\"peerR\",\"deviceName\":\"Radar Phone\"";
            // Three packets: text that is not JSON, a device without an operation, and the same
            // device asking to connect; the first must not stop the later ones from being handled.
            for (String text : new String[]{"not a device", device + "}", device + ",\"operation\":\"requestConnection\"}"}) {
                // text.length() serves as the byte count, which matches getBytes() only because
                // these strings are ASCII.
                socket.send(new DatagramPacket(text.getBytes(), text.length(), radar));
            }
            // The connection request is refused with the app_compatibility_hints toast and a
            // denyConnection packet sent back to this socket.
            idleUntil(() -> activity.getString(R.string.app_compatibility_hints).equals(ShadowToast.getTextOfLatestToast()));
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            // Blocks up to the 10 s timeout set above and throws if no reply arrives.
            socket.receive(reply);
            assertTrue(new String(reply.getData(), 0, reply.getLength()).contains("\"operation\":\"denyConnection\""));
            // The device from the packets stays in the device manager even though its connection
            // was refused.
            assertTrue(ConnectionDeviceManager.getInstance().deviceExist("peerR"));

            String hotspot = device + ",\"operation\":\"openHotspot\"}";
            // An openHotspot request opens a DialogActivity of type open_ble_connect carrying the
            // sender's device name.
            socket.send(new DatagramPacket(hotspot.getBytes(), hotspot.length(), radar));
            Intent dialog = nextDialog();
            assertEquals("open_ble_connect", dialog.getStringExtra("type"));
            assertEquals("Radar Phone", dialog.getStringExtra("data"));
        } finally {
            // EventBus.getDefault() is process-wide, so the sticky event left by the hotspot
            // request is removed to keep it from reaching later tests.
            EventBus.getDefault().removeStickyEvent(RequestOpenHostPot.class);
        }
    }

    @Test
    public void scannedCodeConnectsAsClientWhileTheHeartbeatLasts() throws Exception {
        ScanQRCodeResult bad = new ScanQRCodeResult();
        bad.setData("not a connect code");
        // Data that is not a connect code ends in the scan_connect_failed toast.
        EventBus.getDefault().post(bad);
        idleUntil(() -> activity.getString(R.string.scan_connect_failed).equals(ShadowToast.getTextOfLatestToast()));

        // over Bluetooth, to a peer that stops answering after the handshake
        try (ServerSocket silent = new ServerSocket(0)) {
            // Accepts one connection, completes only the WebSocket handshake and then stays
            // silent.
            new Thread(() -> handshakeOnly(silent)).start();
            BluetoothConnection bluetooth = new BluetoothConnection();
            // socketIp points the websocket client at the silent server.
            bluetooth.setQrCode("{\"ip\":\"127.0.0.1:9\",\"socketIp\":\"127.0.0.1:" + silent.getLocalPort()
                    + "\",\"deviceId\":\"peerB\",\"deviceName\":\"Phone B\",\"platform\":\"Android\"}");
            EventBus.getDefault().post(bluetooth);
            // The client first connects; with no beats answered, the heartbeat then drops it and
            // the disconnection toast names the peer.
            idleUntil(() -> WebsocketClient.getInstance().isConnected());
            idleUntil(() -> !WebsocketClient.getInstance().isConnected() && "Disconnected from Phone B".equals(ShadowToast.getTextOfLatestToast()));
        }

        // the peer's websocket server (the app's own here) answers the beats
        ScanQRCodeResult scanned = new ScanQRCodeResult();
        scanned.setData("{\"ip\":\"127.0.0.1:9928\",\"socketIp\":\"127.0.0.1:9999\",\"deviceId\":\"peerQ\",\"deviceName\":\"Phone Q\",\"platform\":\"Android\"}");
        EventBus.getDefault().post(scanned);
        idleUntil(() -> WebsocketClient.getInstance().isConnected() && texts(activity.getFragment().getView()).contains("Connected to Phone Q"));
        // Sleeping past the heartbeat timeout plus two periods shows that answered beats keep the
        // connection alive.
        Thread.sleep(BeatManager.TIMEOUT_MILLIS + 2 * BeatManager.PERIOD_MILLIS);
        assertTrue(WebsocketClient.getInstance().isConnected());
        // Ends the connection held by the WebsocketClient singleton so its state does not carry
        // over.
        new CConnectModel().disConnect();
        idleUntil(() -> !WebsocketClient.getInstance().isConnected());
    }

    /**
     * Server side of a WebSocket handshake: reads the upgrade request, replies 101 and then
     * discards everything the client sends until it closes.
     */
    private static void handshakeOnly(ServerSocket server) {
        try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
            Scanner request = new Scanner(in, "UTF-8");
            String key = null;
            // Scanner.nextLine strips the line ending, so the blank line that ends the headers
            // reads as empty.
            for (String line; !(line = request.nextLine()).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    // 18 is the length of "sec-websocket-key:"; the header is matched in lower
                    // case because its case may vary.
                    key = line.substring(18).trim();
                }
            }
            // The accept value is the Base64 of SHA-1 over the client key joined with the
            // protocol's fixed GUID; the client checks it before treating the socket as open.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes());
            // Reading to end of stream keeps the socket open; the exception raised when the socket
            // closes ends the thread.
            while (in.read() >= 0) {
                // the beats go unanswered
            }
        } catch (Exception e) {
            // closed
        }
    }
}
