/*
 * Drives the install, uninstall, factory reset, share and per-kind reset flows under Robolectric.
 * Most tests launch MainActivity on a temporary storage root and send requests to the local server
 * through Http. They then poll the main looper for the activity or intent that the server's action
 * caused. Uploads use a prebuilt notes apk, sent as is or zipped into an xapk. Helpers check the
 * install intent, and read the activity's private appUrls map by reflection to follow which
 * request code belongs to which apk.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.ShareApp;
import com.zenrivio.droidkit.factoryreset.FactoryResetAdminReceiver;
import com.zenrivio.droidkit.host.Device;
import com.zenrivio.droidkit.view.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallResetTest {
    /**
     * The apk whose bytes every upload sends, either alone or as each apk entry of an xapk. It is
     * only read, so it must already exist before these tests run.
     */
    private static final File NOTES = new File("target/apps/com.example.notes.apk").getAbsoluteFile();
    /**
     * The action carried by the intent for the activity's install session result. Tests both wait
     * for it as a started intent and feed it back through newIntent with a status.
     */
    private static final String PACKAGE_INSTALLED_ACTION = "com.sample.common.SESSION_API_PACKAGE_INSTALLED";
    /**
     * A fresh folder for each test, passed to Device.setUp as the phone's storage. Files written
     * there are what the server lists and what the resets erase.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch() {
        // Storage must be set before the activity is built, so the activity starts against it. The
        // permissions are granted up front so that no permission request interrupts the flows
        // under test.
        Device.setUp(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE);
        // The intent the manifest's launcher resolves to is used, and setup takes the activity
        // through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Skips tests that never launched an activity, such as eachKindOfResetErasesItsData, and
        // activities that are already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The next activity started for a result, once the main screen had its events. */
    private ShadowActivity.IntentForResult nextForResult() throws InterruptedException {
        // The server handles requests off the main thread and hands work to the main looper, so
        // this polls. Each of up to 250 rounds advances the looper by 20 ms and sleeps 20 ms of
        // real time, about 5 s of wall time in all. Returns null if nothing was started.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /**
     * Polls the same way as nextForResult, but reads the application-wide queue of started
     * activities instead of this activity's results queue.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, String> appUrls() throws Exception {
        // appUrls is private to MainActivity and is read reflectively. Each install request code
        // maps to the path of the apk it was started for.
        Field field = MainActivity.class.getDeclaredField("appUrls");
        field.setAccessible(true);
        return (Map<Integer, String>) field.get(activity);
    }

    /** The install screen got the apk at path through the file provider; its code is returned. */
    private int assertInstallOf(ShadowActivity.IntentForResult install, File path) throws Exception {
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
        assertEquals("content", install.intent.getData().getScheme());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the URI serves exactly the file's bytes, not
        // merely that some URI was sent.
        try (InputStream in = app.getContentResolver().openInputStream(install.intent.getData())) {
            assertArrayEquals(Files.readAllBytes(path.toPath()), in.readAllBytes());
        }
        // Request codes must lie strictly between 1000 and 10000, and the returned code is used to
        // look the apk up in appUrls.
        assertTrue(install.requestCode > 1000 && install.requestCode < 10000);
        return install.requestCode;
    }

    @Test
    public void uploadedApkGoesToTheInstallerAndUninstallToTheUninstaller() throws Exception {
        launch();
        // The filename ends in .apk, which sends the upload down the single-apk path. The reply's
        // fileId is the path of the saved file.
        Http reply = Http.call(9928, "POST", "/apkupload?sessionId=1", Map.of("filename", "up.apk",
                "Content-Type", "application/octet-stream"), Files.readAllBytes(NOTES.toPath()));
        File saved = new File(JsonParser.parseString(reply.text()).getAsJsonObject().get("fileId").getAsString());
        ShadowActivity.IntentForResult install = nextForResult();
        int code = assertInstallOf(install, saved);
        assertEquals(saved.getPath(), appUrls().get(code));
        // Reporting RESULT_OK for that request code must remove its entry, leaving appUrls empty
        // once the only install is answered.
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null);
        assertTrue(appUrls().isEmpty());

        // Uninstall goes by package name and must end in an ACTION_DELETE intent with a package:
        // URI.
        Http.post("/deleteapk", "{\"packageName\":\"com.example.notes\"}");
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    @Test
    public void xapkIsCommittedInOneSessionWithTheMainApkAsFallback() throws Exception {
        launch();
        File xapk = new File(storage.getRoot(), "notes.xapk");
        // Two apk entries with identical bytes plus a manifest.json naming the package. The main
        // apk is the entry named after the package; the other is a config split.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            for (String name : new String[]{"com.example.notes.apk", "config.en.apk", "manifest.json"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.endsWith(".apk") ? Files.readAllBytes(NOTES.toPath())
                        : "{\"package_name\":\"com.example.notes\"}".getBytes(StandardCharsets.UTF_8));
            }
        }
        Http.call(9928, "POST", "/apkupload?sessionId=1", Map.of("filename", xapk.getName(), "Content-Type", "application/octet-stream"),
                Files.readAllBytes(xapk.toPath()));
        Intent result = nextStarted();
        assertEquals(PACKAGE_INSTALLED_ACTION, result.getAction());
        // All apks of the xapk go into one PackageInstaller session. Its result comes back as an
        // intent with PACKAGE_INSTALLED_ACTION.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());

        // the installer asks the user: its screen is shown, without the URI grants
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Each newIntent delivers a session status to the activity the way the installer would.
        controller.newIntent(new Intent(PACKAGE_INSTALLED_ACTION).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent shown = nextStarted();
        assertEquals(confirm.getAction(), shown.getAction());
        assertEquals(0, shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // one that would open this app is not followed; one missing falls back to the main apk alone
        controller.newIntent(new Intent(PACKAGE_INSTALLED_ACTION).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(app, MainActivity.class)));
        // null means nothing was started for the intent that points back at MainActivity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Pending user action with no EXTRA_INTENT at all triggers the fallback.
        controller.newIntent(new Intent(PACKAGE_INSTALLED_ACTION).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION));
        // The xapk was unpacked into exactly one directory under apkInstallPageTmp on external
        // storage. The fallback install must send the main apk from that directory.
        File[] unpacked = new File(Environment.getExternalStorageDirectory(), "apkInstallPageTmp").listFiles(File::isDirectory);
        assertEquals(1, unpacked.length);
        assertInstallOf(nextForResult(), new File(unpacked[0], "com.example.notes.apk"));
    }

    @Test
    public void resetAsksForTheDeviceAdminThenWipes() throws Exception {
        launch();
        // The server answers success at once. The device admin request follows on the main looper,
        // so it is polled for.
        assertEquals("{\"message\":\"success\"}", Http.get("/reset").text());
        Intent ask = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(app, FactoryResetAdminReceiver.class);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        assertEquals(0, shadowOf(policy).getWipeCalledTimes());
        // the user activates it
        shadowOf(policy).setActiveAdmin(admin);
        // onEnabled is called directly, as the system would call it after activation, and it must
        // wipe exactly once.
        new FactoryResetAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());

        // With the admin already active, /reset/new must lead to a second wipe. The wipe arrives
        // after the reply, so the count is polled for up to the same 250 rounds.
        assertEquals("{\"message\":\"success\"}", Http.get("/reset/new").text());
        for (int i = 0; i < 250 && shadowOf(policy).getWipeCalledTimes() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(2, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void shareAppOpensThePhonesSharePage() throws Exception {
        launch();
        // The share flow starts from an event-bus message, not from HTTP. The VIEW intent's URL
        // must end in /shareindex, and the local server must also serve that path.
        EventBusSendMsg.post(new ShareApp());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page = view.getDataString();
        assertEquals("/shareindex", page.substring(page.lastIndexOf('/')));
        assertEquals(200, Http.get("/shareindex").code);
    }

    /**
     * Lets the JSON bodies below be written with single quotes. Every single quote becomes a
     * double quote, so no value may contain an apostrophe.
     */
    private static void post(String path, String json) throws Exception {
        assertEquals(200, Http.post(path, json.replace('\'', '"')).code);
    }

    /**
     * A null body means GET. A list reply comes either as a bare array or as an object whose
     * dataList holds the array; for example, an object with dataList [a, b] counts 2.
     */
    private static int count(String path, String body) throws Exception {
        Http reply = body == null ? Http.get(path) : Http.post(path, body);
        assertEquals(200, reply.code);
        JsonElement json = JsonParser.parseString(reply.text());
        return (json.isJsonArray() ? json : json.getAsJsonObject().get("dataList")).getAsJsonArray().size();
    }

    @Test
    public void eachKindOfResetErasesItsData() throws Exception {
        // No activity is launched here; the storage root is set and everything else goes through
        // the server.
        Device.setUp(storage.getRoot());
        post("/insertcontact", "{'structuredname':{'value':'Ann'}}");
        post("/insertcontact", "{'structuredname':{'value':'Bob'}}");
        // The two events differ in time, and each event's dtend is one hour (3600000 ms) after its
        // dtstart.
        post("/insertcalendarevent", "[{'title':'A','dtstart':1700000000000,'dtend':1700003600000},"
                + "{'title':'B','dtstart':1700100000000,'dtend':1700103600000}]");
        post("/insertcalllog", "[{'number':'+15550001','date':1700000000000,'type':'1'},{'number':'+15550002','date':1700000100000,'type':'2'}]");
        // messages are the default SMS app's: the reset is refused until this app is it
        Device.setDefaultSmsApp(false);
        assertEquals(403, Http.get("/reset/message").code);
        Device.setDefaultSmsApp(true);
        post("/insertmessage", "{'recipients':['+15550001'],'messageList':[{'body':'Hi','date':1700000000000,'type':2}]}");
        post("/insertmessage", "{'recipients':['+15550002'],'messageList':[{'body':'Yo','date':1700000100000,'type':1}]}");
        // Three files, two of them images under DCIM. The storage kind is counted through
        // /photolist, so it starts at 2, yet the reset must remove all three files.
        for (String name : new String[]{"DCIM/a.png", "DCIM/b.png", "Documents/c.txt"}) {
            File file = new File(storage.getRoot(), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        // Each row holds the reset kind, the list path that counts its data, and the body to post,
        // or null for a GET.
        String[][] kinds = {{"contact", "/contactlist", "{}"}, {"calendar", "/calendarevent", "{}"}, {"calllog", "/callloglist", "{}"},
                {"message", "/messagelist", null}, {"storage", "/photolist", "{}"}};
        for (String[] kind : kinds) {
            // The kind name is the assertion message, so a failure names the kind. Each kind must
            // count 2 before its own reset and 0 after it, one kind at a time in this order.
            assertEquals(kind[0], 2, count(kind[1], kind[2]));
            assertEquals(200, Http.get("/reset/" + kind[0]).code);
            assertEquals(kind[0], 0, count(kind[1], kind[2]));
        }
        String[] left = storage.getRoot().list();
        // After the storage reset the root must be empty, except that an Android folder may
        // remain.
        assertTrue(left.length == 0 || left.length == 1 && "Android".equals(left[0]));
        // Puts the SMS-app flag back to false, the state the refusal check above started from.
        Device.setDefaultSmsApp(false);
    }
}
