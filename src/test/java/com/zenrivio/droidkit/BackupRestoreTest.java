/*
 * Robolectric tests that back data kinds up through the app's /backup routes, restore them through
 * /restore routes and its content provider, and check the device's rows, files and replies.
 * Backups arrive as IMBDevice protobuf messages. roundTrip backs a kind up, erases it through
 * /erase plus the kind, feeds the same bytes back and compares row counts from /query. Other tests
 * cover the scan for lost media, permission prompts answered through PermissionActivity, install
 * events on the default EventBus, wifi networks and broken input. Every test starts from
 * allowCamera, so the camera is granted unless a test denies it.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBSMSChat.Message.Attachment;
import com.zenrivio.droidkit.cache.delmedia.DelMediaCacheManager;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.host.Device;
import com.zenrivio.droidkit.view.activity.PermissionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** The user allowed the camera when the main screen asked (the restores wait for it). */
    @Before
    public void allowCamera() {
        // Runs before every test, so each one starts from Device.setUp(null); insertMms repeats
        // this call before changing the default SMS app.
        Device.setUp(null);
        // Tests that need the camera denied call denyPermissions after this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }
    /**
     * Fixed bytes used as an uploaded attachment and file; the tests read them back and compare
     * them byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 7, 7};
    /**
     * The app's content provider, the target of every call made through call.
     */
    private static final Uri PROVIDER = Uri.parse("content://com.zenrivio.droidkit.provider");
    /**
     * Filled by onInstall while this test object is registered on the EventBus.
     */
    private final List<Integer> installCodes = new ArrayList<>();

    private static void post(String path, String json) throws Exception {
        // Lets JSON be written with single quotes: every ' becomes ", so {'a':1} is sent as
        // {"a":1}. A value that itself contains a single quote would be changed too. The test
        // fails unless the reply is 200.
        assertEquals(200, Http.post(path, json.replace('\'', '"')).code);
    }

    private static Http upload(String path, Map<String, String> headers, byte[] body) throws Exception {
        return Http.call(9928, "POST", path, headers, body);
    }

    private static IMBDevice backup(String kind, String json) throws Exception {
        // No JSON means a GET; otherwise the JSON is POSTed. Either way the reply must be 200 and
        // its body a valid IMBDevice message.
        Http reply = json == null ? Http.get("/backup/" + kind) : Http.post("/backup/" + kind, json);
        assertEquals(200, reply.code);
        return IMBDevice.parseFrom(reply.body);
    }

    private static String restore(String kind, byte[] body) throws Exception {
        // Posts the raw protobuf and returns the reply text without checking its status, so tests
        // can inspect failure replies.
        return upload("/restore/" + kind, Map.of("Content-Type", "application/octet-stream"), body).text();
    }

    private static JsonArray query(String uri) throws Exception {
        // The content URI goes URL-encoded into the uri parameter, and the reply is the matching
        // rows as a JSON array.
        Http reply = Http.get("/query?uri=" + URLEncoder.encode(uri, "UTF-8"));
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonArray();
    }

    /** Backs kind up, erases it and restores the backup: each item "success", the rows of uri back. */
    private static IMBDevice roundTrip(String kind, String uri) throws Exception {
        IMBDevice device = backup(kind, null);
        int rows = query(uri).size();
        // The erase check only means something when data is present, so callers must insert at
        // least two items first.
        assertTrue(rows >= 2);
        assertEquals(200, Http.get("/erase" + kind).code);
        assertEquals(0, query(uri).size());
        String result = restore(kind, device.toByteArray());
        // The reply is checked as text: it must mention "success" and must not contain "failed".
        // The assertion message is the reply itself.
        assertTrue(result, result.contains("\"success\"") && !result.contains("failed"));
        assertEquals(rows, query(uri).size());
        return device;
    }

    /** A file of the phone's storage: a real picture of one colour for a .png, else its name. */
    private static File put(String path, int colour) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A .png becomes a 200 by 200 image of the one colour, so thumbnails of different colours
        // differ. Any other file holds its own relative path as UTF-8 text.
        if (path.endsWith(".png")) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write(path.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static String call(String method, String arg, Bundle extras) {
        // Returns only the "data" string of the provider's reply; for most methods that is a file
        // path, which read or IMBDevice.parseFrom then opens.
        return RuntimeEnvironment.getApplication().getContentResolver().call(PROVIDER, method, arg, extras).getString("data");
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static void insertMms() throws Exception {
        Device.setUp(null);
        // The app is made the default SMS app before the messages are inserted.
        Device.setDefaultSmsApp(true);
        // The attachment bytes are uploaded first under pic.png, the name that the message part
        // below refers to.
        assertEquals(200, upload("/fileupload?fileType=messageAttachMent&sessionId=1", Map.of("filename", "pic.png"), IMAGE).code);
        // Two messages to one recipient: a plain SMS, and a message with one image part naming
        // pic.png.
        post("/insertmessage", "{'recipients':['+15550001'],'messageList':[{'body':'Hi Ann','date':1700000000000,'type':2},"
                + "{'smsType':1,'date':1700000200,'type':2,'partList':[{'ct':'image/png','name':'pic.png','seq':1}]}]}");
    }

    @Test
    public void contactsCallLogCalendarBackUpAndRestore() throws Exception {
        // Two contacts written in two field styles, a structured name and a first name, so
        // roundTrip has the two rows it needs.
        post("/insertcontact", "{'structuredname':{'value':'Ann Lee'},'phoneData':[{'value':'+15550001','labletype':2}]}");
        post("/insertcontact", "{'firstName':{'value':'Bob'},'phoneData':[{'value':'+15550003','labletype':2}],"
                + "'emailData':[{'value':'bob@example.com','labletype':1}]}");
        // The backup holds both contacts, and after the erase and restore all the raw contact rows
        // are back.
        assertEquals(2, roundTrip("contact", "content://com.android.contacts/raw_contacts").getContactCount());
        String data = query("content://com.android.contacts/data").toString();
        assertTrue(data, data.contains("Ann Lee") && data.contains("+15550003") && data.contains("bob@example.com"));
        // no empty photo, company or birthday rows come with them
        assertFalse(data, data.contains("/photo") || data.contains("/organization") || data.contains("/contact_event"));

        post("/insertcalllog", "[{'number':'+15550001','date':1700000000000,'duration':30,'type':'1'},"
                + "{'number':'+15550002','date':1700000100000,'duration':5,'type':'2'}]");
        // The call log and the calendar follow the same pattern: two inserted items, two in the
        // backup, and all rows back after the restore.
        assertEquals(2, roundTrip("calllog", "content://call_log/calls").getCallContactCount());
        assertTrue(query("content://call_log/calls").toString().contains("+15550002"));

        post("/insertcalendarevent", "[{'title':'Dentist','dtstart':1700000000000,'dtend':1700003600000},"
                + "{'title':'Lunch','dtstart':1700100000000,'dtend':1700103600000}]");
        // Calendar events are counted within the first account of the backup.
        assertEquals(2, roundTrip("calendar", "content://com.android.calendar/events").getAccount(0).getEventCount());
        assertTrue(query("content://com.android.calendar/events").toString().contains("Dentist"));
    }

    @Test
    public void messagesBackUpAndRestoreWithTheirAttachment() throws Exception {
        insertMms();
        post("/insertmessage", "{'recipients':['+15550002'],'messageList':[{'body':'Bob','date':1700000300000,'type':1}]}");
        Attachment attachment = null;
        // Walks every chat and message, keeping the last attachment found; with none, the next
        // line fails with NullPointerException.
        for (IMBDeviceOuterClass.IMBSMSChat chat : backup("message", null).getSmsChatList()) {
            for (IMBDeviceOuterClass.IMBSMSChat.Message message : chat.getSmsMessageList()) {
                attachment = message.getAttachmentCount() > 0 ? message.getAttachment(0) : attachment;
            }
        }
        // the desktop fetches the attachment, and hands it back before the restore
        assertArrayEquals(IMAGE, Http.get(attachment.getAUrl()).body);
        // Uploaded with sessionId 2, under the name the backup gave the attachment.
        upload("/fileupload?fileType=messageAttachMent&sessionId=2", Map.of("filename", attachment.getAName()), IMAGE);
        assertEquals(2, roundTrip("message", "content://sms").getSmsChatCount());
        JsonObject part = query("content://mms/part").get(0).getAsJsonObject();
        assertEquals("image/png", part.get("ct").getAsString());
        // The restored part's own id serves the original bytes through /getMessageAttachment.
        assertArrayEquals(IMAGE, Http.get("/getMessageAttachment?id=" + part.get("_id").getAsString()).body);
    }

    @Test
    public void mediaAndFilesBackUpAndComeBackThroughRestoreFile() throws Exception {
        // /deviceinfo is requested first here, as in every test below that starts the
        // deleted-media scan.
        Http.get("/deviceinfo");
        // Sixteen files, mostly in pairs per kind; c.png and three.mp3 sit in hidden folders.
        for (String path : new String[]{"DCIM/Camera/a.png", "Pictures/b.png", "Pictures/.trash/old/c.png", "Music/one.mp3",
                "Music/two.mp3", "Music/.old/three.mp3", "Movies/v1.mp4", "Movies/v2.mp4", "Ringtones/r1.ogg", "Ringtones/r2.ogg",
                "Documents/a.pdf", "Documents/b.txt", "Documents/x.epub", "Documents/y.epub", "Download/p.zip", "Download/q.zip"}) {
            put(path, Color.RED);
        }
        // Two apk files are copied to the storage root for the apk and appapk backups.
        for (String app : new String[]{"com.example.clock", "com.example.notes"}) {
            Files.copy(new File("target/apps/" + app + ".apk").toPath(), new File(Environment.getExternalStorageDirectory(), app + ".apk").toPath());
        }
        // what the main screen starts: the scan for media the MediaStore lost (c.png, three.mp3)
        DelMediaCacheManager.getInstance().startScan();

        IMBDevice photos = backup("photo", null);
        // Album 0 is the deleted-photos album, named from the app's string resource, and holds
        // c.png marked deleted. The real albums follow, the first starting with a.png.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_photos), photos.getAlbum(0).getAName());
        assertEquals("c.png", photos.getAlbum(0).getPhoto(0).getPName());
        assertTrue(photos.getAlbum(0).getPhoto(0).getIsDelete());
        assertEquals("a.png", photos.getAlbum(1).getPhoto(0).getPName());
        // With delete false the deleted album is left out, and the two folders holding a.png and
        // b.png remain.
        assertEquals(2, backup("photo", "{\"delete\":false}").getAlbumCount());
        // Audio counts five: one.mp3, two.mp3, three.mp3 and the two .ogg ringtones.
        IMBDevice audio = backup("audio", null);
        assertEquals(5, audio.getAudioCount()); // ringtones are audio too
        // Exactly one of the five, three.mp3, is flagged deleted.
        assertEquals(1, audio.getAudioList().stream().filter(IMBDeviceOuterClass.IMBMedia::getIsDelete).count());
        assertEquals(2, backup("video", "{\"delete\":false}").getVideoCount());
        assertEquals(2, backup("ringtone", null).getRingtoneCount());
        // Documents count a.pdf and b.txt, books the two .epub files, and zips the two files in
        // Download.
        assertEquals(2, backup("document", null).getDocumentCount());
        assertEquals(2, backup("book", null).getBookCount());
        assertEquals(2, backup("zip", null).getZippedCount());
        // apk and appapk both find the two copied apk files.
        assertEquals(2, backup("apk", null).getApkCount());
        assertEquals(2, backup("appapk", null).getAppCount());
        // package name and version as each archive gives them
        assertTrue(backup("apk", null).getApkList().stream().anyMatch(a -> a.getDPackageName().equals("com.example.notes") && a.getDVersion().equals("3.0")));
        assertTrue(backup("appapk", null).getAppList().stream().anyMatch(a -> a.getAPackageName().equals("com.example.clock") && a.getAVersion().equals("1.2") && a.getAVersionCode() == 12));
        assertEquals(3, backup("app", null).getAppCount()); // the user's apps (notes and the messaging apps): the clock came with the system
        assertEquals("com.example.notes", backup("app", "[\"com.example.notes\"]").getApp(0).getAPackageName());
        assertTrue(backup("info", null).getInfo().getStorageCount() >= 2);
        assertEquals("85", backup("info", null).getInfo().getDevBatteryLevel());
        // the root as /filelist names it; folders have no MIME type
        IMBDevice files = backup("files", "{\"parentId\":\"/\",\"searchName\":\"Mu\"}");
        assertEquals(1, files.getFilesCount());
        assertEquals("Music", files.getFiles(0).getFName());

        // Restoring the photo backup answers an empty JSON array.
        assertEquals("[]", restore("photo", photos.toByteArray()));
        // media come back as files, under the path the desktop gives (encoded once)
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/b.png").delete());
        // The path header is decoded once, so %2B becomes + and the file is saved as
        // Pictures/b+1.png; the reply's path ends with that name.
        Http reply = upload("/restore/file", Map.of("path", "Pictures/b%2B1.png"), IMAGE);
        assertTrue(reply.text(), reply.text().endsWith("Pictures/b+1.png\",\"message\":\"save ok\"}"));
        String pictures = new File(Environment.getExternalStorageDirectory(), "Pictures").getPath();
        // Listing the Pictures folder through the files backup shows the new name.
        assertTrue(backup("files", "{\"parentId\":\"" + pictures + "\"}").toString().contains("b+1.png"));
    }

    @Test
    public void deletedMediaScanLeavesNoThreadBehind() throws Exception {
        Http.get("/deviceinfo");
        new File(Environment.getExternalStorageDirectory(), "Pictures/.trash").mkdirs();
        DelMediaCacheManager.getInstance().startScan();
        // The pool is read through reflection from the private threadPoolExecutor field.
        Field field = DelMediaCacheManager.class.getDeclaredField("threadPoolExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(DelMediaCacheManager.getInstance());
        // Polls at most 50 times at 100 ms, five seconds in all, and stops early once the pool has
        // no threads.
        for (int i = 0; i < 50 && pool.getPoolSize() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, pool.getPoolSize());
    }

    @Subscribe
    public void onInstall(AppInstallOrUnInstallEventMessage message) {
        // Only the request code is kept; the event's other fields are not checked.
        installCodes.add(message.getInstallApkRequestCode());
    }

    @Test
    public void installsAskedForByRestoreCarryARequestCode() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // The path parameter is /sdcard/a.apk, URL-encoded.
            assertEquals("{\"message\":\"success\"}", Http.get("/restore/install?path=%2Fsdcard%2Fa.apk").text());
            // The second install comes from a file upload with the install header set to true.
            upload("/restore/file", Map.of("path", "a.apk", "install", "true"), IMAGE);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(2, installCodes.size());
        for (int code : installCodes) {
            // Each code lies strictly between 1000 and 10000, so 1001 to 9999.
            assertTrue(code > 1000 && code < 10000);
        }
    }

    @Test
    public void wifiJoinedFromJsonOrBackupAndFailuresReported() throws Exception {
        String reply = Http.post("/insertwifi", "{\"name\":\"Home\",\"password\":\"secret\"}").text();
        // The reply is an array of key and value pairs, one per network.
        assertEquals("[{\"key\":\"Home\",\"value\":\"success\"}]", reply);
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // WifiManager keeps the SSID wrapped in quotes, so Home is stored as "Home".
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(0).SSID);

        // From here on, adding a network fails, so a restore of Cafe from a protobuf reports
        // failed along with an exception field.
        shadowOf(wifi).setAddNetworkFailure();
        IMBDevice device = IMBDevice.newBuilder().addWifi(IMBDeviceOuterClass.IMBWiFi.newBuilder().setName("Cafe")).build();
        reply = restore("wifi", device.toByteArray());
        assertTrue(reply, reply.startsWith("[{\"key\":\"Cafe\",\"value\":\"failed\",\"exception\":"));
    }

    @Test
    public void permissionRoutesReportAndAsk() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Http.get("/deviceinfo");
        app.denyPermissions(Manifest.permission.CAMERA);
        // The reply maps each permission name to whether it is granted.
        JsonObject granted = JsonParser.parseString(Http.get("/checkpermission").text()).getAsJsonObject();
        assertFalse(granted.get(Manifest.permission.CAMERA).getAsBoolean());
        assertTrue(granted.get(Manifest.permission.READ_SMS).getAsBoolean());
        // Asking also starts an activity carrying permissionKind "permissions".
        assertEquals("permissions", app.getNextStartedActivity().getStringExtra("permissionKind"));

        assertEquals(200, Http.get("/permissionsettings").code);
        // /permissionsettings opens the app details screen in Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getNextStartedActivity().getAction());

        // the secondary card's folder tree: asked for through PermissionActivity, then granted
        JsonObject sdcard = JsonParser.parseString(Http.get("/checksecondarysdcardsettings").text()).getAsJsonObject();
        assertFalse(sdcard.get("granted").getAsBoolean());
        assertTrue(sdcard.get("path").getAsString().endsWith("sdcard"));
        try {
            // PermissionActivity is built from the intent that the previous request started, and
            // it asks for a folder tree for result.
            Activity activity = Robolectric.buildActivity(PermissionActivity.class, app.getNextStartedActivity()).setup().get();
            Intent tree = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
            // Answering with a tree URI grants access and finishes the activity, and the next
            // check then reports granted.
            shadowOf(activity).receiveResult(tree, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A")));
            assertTrue(activity.isFinishing());
            sdcard = JsonParser.parseString(Http.get("/checksecondarysdcardsettings").text()).getAsJsonObject();
            assertTrue(sdcard.get("granted").getAsBoolean());
        } finally {
            // The stored tree URI is cleared whatever happens, so no grant is left in ServerConfig
            // after the test.
            ServerConfig.getInstance().setTreeUri(null);
        }
    }

    /** The user declines the camera when a restore asks for it: the restores go on without it. */
    @Test
    public void restoresGoOnWhenTheUserDeclinesAPermission() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // One call log row is enough here; the test checks only the replies, not the rows.
        post("/insertcalllog", "[{'number':'+15550001','date':1700000000000,'duration':30,'type':'1'}]");
        File proto = new File(Environment.getExternalStorageDirectory(), "calllog.protobuf");
        // The backup is written to storage because the provider's restore takes a file path in the
        // proto extra.
        Files.write(proto.toPath(), Http.get("/backup/calllog").body);
        Bundle extras = new Bundle();
        extras.putString("proto", proto.getPath());
        app.denyPermissions(Manifest.permission.CAMERA);
        // One worker thread runs the restores while the test thread answers the permission
        // prompts; the two restores run one after the other.
        ExecutorService restores = Executors.newSingleThreadExecutor();
        try {
            Future<String> http = restoreAside(restores, "calllog", Files.readAllBytes(proto.toPath()));
            // declineCamera answers the prompt while the restore waits on the other thread, and
            // the reply must still report success within 30 seconds.
            declineCamera(app);
            assertTrue(http.get(30, TimeUnit.SECONDS).contains("\"success\""));
            // The same restore runs through the provider's restore method, with the proto path in
            // extras, and its prompt is declined the same way.
            Future<String> provider = restores.submit(() -> read(call("restore", "calllog", extras)));
            declineCamera(app);
            assertTrue(provider.get(30, TimeUnit.SECONDS).contains("\"success\""));
        } finally {
            // shutdownNow interrupts a restore that is still running when an assertion fails.
            restores.shutdownNow();
        }
    }

    /** A restore on a thread of its own, once the servers run: its reply when it comes. */
    private static Future<String> restoreAside(ExecutorService executor, String kind, byte[] body) {
        return executor.submit(() -> {
            // Posts the raw body straight to port 9928 of this host; setDoOutput turns the request
            // into a POST.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9928/restore/" + kind).openConnection();
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // For a status of 400 or more, getInputStream throws, and the Future reports that as
            // an ExecutionException.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    /** Answers the permission request that a restore shows: the camera denied. */
    private static void declineCamera(ShadowApplication app) throws Exception {
        Intent ask = null;
        // Polls up to 200 times at 50 ms, about ten seconds, taking started intents off the queue
        // until one targets PermissionActivity; any other intents are dropped.
        for (int i = 0; i < 200 && (ask == null || !PermissionActivity.class.getName().equals(ask.getComponent().getClassName())); i++) {
            Thread.sleep(50);
            ask = app.getNextStartedActivity();
        }
        // If none appeared, the loop ends with the last intent seen, which may be null.
        Activity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Reports request code 1 with the camera denied, as the user pressing deny would.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** The user keeps the phone's messaging app when a message restore asks: after a minute it answers, failed. */
    @Test
    public void messageRestoreEndsWhenTheUserKeepsTheOtherSmsApp() throws Exception {
        // The app is not the default SMS app, and /isDefaultSMSApp reports so.
        Device.setDefaultSmsApp(false);
        assertTrue(Http.get("/isDefaultSMSApp").text().contains("\"default\":false"));
        // A backup built in the test: one chat with one phone and one message.
        IMBDevice device = IMBDevice.newBuilder().addSmsChat(IMBDeviceOuterClass.IMBSMSChat.newBuilder()
                .addChatPhone(IMBDeviceOuterClass.IMBSMSChat.ChatPhone.newBuilder().setPhoneName("+15550001"))
                .addSmsMessage(IMBDeviceOuterClass.IMBSMSChat.Message.newBuilder().setMName("Hi").setMDate(1700000000000L).setMKindType(1)))
                .build();
        ExecutorService restores = Executors.newSingleThreadExecutor();
        try {
            // The limit of 90 seconds leaves half a minute beyond that wait.
            String result = restoreAside(restores, "message", device.toByteArray()).get(90, TimeUnit.SECONDS);
            assertTrue(result, result.contains("\"failed\""));
        } finally {
            restores.shutdownNow();
        }
    }

    @Test
    public void contentProviderCalls() throws Exception {
        insertMms();
        post("/insertcontact", "{'structuredname':{'value':'Ann Lee'},'phoneData':[{'value':'+15550001','labletype':2}]}");
        post("/insertcalllog", "[{'number':'+15550001','date':1700000000000,'duration':30,'type':'1'},"
                + "{'number':'+15550002','date':1700000100000,'duration':5,'type':'2'}]");
        Bundle extras = new Bundle();
        // Only number and duration are returned, newest first by date.
        extras.putString("projections", "number,duration");
        extras.putString("sortOrder", "date DESC");
        JsonArray calls = JsonParser.parseString(read(call("query", "content://call_log/calls", extras))).getAsJsonArray();
        // +15550002 has date 1700000100000, later than the 1700000000000 of +15550001, so with
        // date DESC it is row 0, holding only the two projected columns.
        assertEquals("{\"number\":\"+15550002\",\"duration\":5}", calls.get(0).toString());

        File proto = new File(Environment.getExternalStorageDirectory(), "calllog.protobuf");
        // The call log backup is saved to a file for the provider's proto extra, and the call log
        // is then erased.
        Files.write(proto.toPath(), Http.get("/backup/calllog").body);
        Http.get("/erasecalllog");
        extras = new Bundle();
        extras.putString("proto", proto.getPath());
        assertTrue(read(call("restore", "calllog", extras)).contains("\"success\""));
        assertEquals(2, query("content://call_log/calls").size());
        // restore with photo answers "no arg command" for these extras.
        assertEquals("no arg command", read(call("restore", "photo", extras)));

        // contact and apk answer the path of a protobuf file: one contact, and one apk file,
        // n.apk.
        assertEquals(1, IMBDevice.parseFrom(Files.readAllBytes(new File(call("contact", null, null)).toPath())).getContactCount());
        Files.copy(new File("target/apps/com.example.notes.apk").toPath(), new File(Environment.getExternalStorageDirectory(), "n.apk").toPath());
        assertEquals(1, IMBDevice.parseFrom(Files.readAllBytes(new File(call("apk", null, null)).toPath())).getApkCount());
        String part = null;
        // Keeps the id of the last part whose content type is image/png, skipping all other parts.
        for (JsonElement row : query("content://mms/part")) {
            part = "image/png".equals(row.getAsJsonObject().get("ct").getAsString()) ? row.getAsJsonObject().get("_id").getAsString() : part;
        }
        // mms:attachment takes a part id and answers the path of a file holding that part's bytes.
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(call("mms:attachment", part, null)).toPath()));
        assertTrue(read(call("app", null, null)).contains("com.example.notes"));

        // same-named pictures of two folders get a thumbnail each
        File red = put("A/x.png", Color.RED);
        File blue = put("B/x.png", Color.BLUE);
        // preview:folder answers a JSON array of thumbnail paths for the folder: one, for A/x.png.
        JsonArray thumbs = JsonParser.parseString(read(call("preview:folder", red.getParent(), null))).getAsJsonArray();
        assertEquals(1, thumbs.size());
        String thumb = call("preview:file", blue.getPath(), null);
        assertNotEquals(thumbs.get(0).getAsString(), thumb);
        // The thumbnail is 168 pixels wide, scaled from the 200-pixel picture.
        assertEquals(168, BitmapFactory.decodeFile(thumb).getWidth());
    }

    @Test
    public void brokenBodiesAndEmptyStorage() throws Exception {
        // An empty body parses as an empty IMBDevice, so nothing is restored and the reply is an
        // empty array.
        assertEquals("[]", restore("contact", new byte[0]));
        String broken = restore("calllog", new byte[]{0x0a, (byte) 0xff, (byte) 0xff});
        // Bytes that cannot be restored give a single item marked failed, with an exception field.
        assertTrue(broken, broken.startsWith("[{\"value\":\"failed\",\"exception\":"));
        // A files backup without a JSON body is a GET and answers 404.
        assertEquals(404, Http.get("/backup/files").code);
        // no picture anywhere: no album, not even the deleted photos'
        Http.get("/deviceinfo");
        // The scan runs as in the other tests, here over storage that holds no pictures.
        DelMediaCacheManager.getInstance().startScan();
        assertEquals(0, backup("photo", null).getAlbumCount());
    }
}
