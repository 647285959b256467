/*
 * Robolectric tests that call the app's HTTP routes for installed apps, apk files, uploads and
 * shares, and check the replies against the host device's apps and files. Most requests go through
 * Http.get and Http.post. Uploads use Http.call on port 9928 with a filename header and a raw
 * body. Install and uninstall requests are watched as AppInstallOrUnInstallEventMessage events on
 * the default EventBus. A registered Installs subscriber gathers them, and each test unregisters
 * it before asserting, so later requests cannot change the count.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.flyshare.FlyShareModel;
import com.zenrivio.droidkit.util.SavePreference;
import com.zenrivio.droidkit.util.SaveTimeLimit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppShareRoutesTest {
    /** The apk of the installed user app of the host device (host/apps). */
    private static final File NOTES = new File("target/apps/com.example.notes.apk").getAbsoluteFile();

    /**
     * Collects every install or uninstall event posted while it is registered, in the order they
     * were posted.
     */
    public static class Installs {
        final List<AppInstallOrUnInstallEventMessage> seen = new ArrayList<>();

        @Subscribe
        public void on(AppInstallOrUnInstallEventMessage event) {
            seen.add(event);
        }
    }

    /**
     * Indexes apps by packageName. A duplicate name keeps only the last app, and an element
     * without packageName throws.
     */
    private static Map<String, JsonObject> byPackage(JsonArray apps) {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonElement app : apps) {
            map.put(app.getAsJsonObject().get("packageName").getAsString(), app.getAsJsonObject());
        }
        return map;
    }

    /** A PNG of the app's icon: host/apps/com.example.notes's is orange, com.example.clock's blue. */
    private static void assertIcon(Http reply, int rgb) throws Exception {
        assertEquals(200, reply.code);
        assertEquals("image/png", reply.header("Content-Type"));
        // Samples one pixel of the decoded PNG and masks off alpha, so a pixel of 0xffe6a014
        // compares as 0xe6a014.
        assertEquals(rgb, ImageIO.read(new ByteArrayInputStream(reply.body)).getRGB(24, 24) & 0xffffff);
    }

    @Test
    public void apkListHasTheUserAppsButNotSystemAppsNorItself() throws Exception {
        JsonObject reply = JsonParser.parseString(Http.get("/apklist").text()).getAsJsonObject();
        assertEquals(-1, reply.get("start").getAsLong());
        Map<String, JsonObject> apps = byPackage(reply.getAsJsonArray("dataList"));
        // com.example.clock is missing here, although /applist below returns it with flag 1.
        assertEquals(Set.of("com.example.notes", "com.fwhatsapp", "com.fwhatsapp.w4b"), apps.keySet());
        JsonObject notes = apps.get("com.example.notes");
        assertEquals("Notes", notes.get("name").getAsString());
        assertEquals("3.0", notes.get("versionName").getAsString());
        // url is the apk's absolute path, and size is its length in bytes.
        assertEquals(NOTES.getPath(), notes.get("url").getAsString());
        assertEquals(NOTES.length(), notes.get("size").getAsLong());
    }

    @Test
    public void previewGivesTheIconOfAnInstalledAppOrAnApkFile() throws Exception {
        // Three ways to ask for the icon: by package through /previewapk, by a package path with
        // filetype=apk, or by an apk's file path with filetype=diskapk. An unknown package or a
        // missing file answers 404.
        assertIcon(Http.get("/previewapk?path=/com.example.notes"), 0xe6a014);
        assertIcon(Http.get("/com.example.clock?filetype=apk"), 0x285ac8);
        assertIcon(Http.get(NOTES.getPath() + "?filetype=diskapk"), 0xe6a014);
        assertEquals(404, Http.get("/previewapk?path=/no.such.app").code);
        assertEquals(404, Http.get("/no/such.apk?filetype=diskapk").code);
    }

    @Test
    public void uploadedApkIsSavedAndItsInstallRequested() throws Exception {
        Installs installs = new Installs();
        EventBus.getDefault().register(installs);
        byte[] apk = Files.readAllBytes(NOTES.toPath());
        Map<String, String> headers = Map.of("filename", "up.apk", "Content-Type", "application/octet-stream");
        // The first upload carries sessionId=1 and the second carries none; the test expects only
        // the first to save a file and post an install event.
        Http reply = Http.call(9928, "POST", "/apkupload?sessionId=1", headers, apk);
        Http noSession = Http.call(9928, "POST", "/apkupload", headers, apk);
        EventBus.getDefault().unregister(installs);
        assertEquals(200, reply.code);
        String path = JsonParser.parseString(reply.text()).getAsJsonObject().get("fileId").getAsString();
        // fileId is the saved file's path, inside the apkInstallPageTmp folder of external
        // storage, and the file holds the uploaded bytes unchanged.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "apkInstallPageTmp"), new File(path).getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // Without sessionId the route answers 404 and posts nothing, which is why exactly one
        // event is seen.
        assertEquals(404, noSession.code);
        assertEquals(1, installs.seen.size());
        assertTrue(installs.seen.get(0).isInstall());
        assertEquals(path, installs.seen.get(0).getTarget());
        // The event carries a request code above 1000, with the saved path as its target.
        assertTrue(installs.seen.get(0).getInstallApkRequestCode() > 1000);
    }

    @Test
    public void deleteRequestsTheUninstallOrAnswersTheError() throws Exception {
        Installs installs = new Installs();
        EventBus.getDefault().register(installs);
        // A body naming the package requests the uninstall; an empty body gets a JSON error object
        // instead.
        Http reply = Http.post("/deleteapk", "{\"packageName\":\"com.example.notes\"}");
        Http noBody = Http.post("/deleteapk", "");
        EventBus.getDefault().unregister(installs);
        assertEquals("{\"result\":\"ok\"}", reply.text());
        assertTrue(noBody.text().startsWith("{\"error\":"));
        assertEquals(1, installs.seen.size());
        // isInstall false marks the uninstall, with the package name as its target.
        assertFalse(installs.seen.get(0).isInstall());
        assertEquals("com.example.notes", installs.seen.get(0).getTarget());
    }

    @Test
    public void appListHasAllAppsOrTheNamedUserApps() throws Exception {
        // GET returns every app, system ones included: four in all.
        Map<String, JsonObject> all = byPackage(JsonParser.parseString(Http.get("/applist").text()).getAsJsonArray());
        assertEquals(4, all.size());
        assertEquals(1, all.get("com.example.clock").get("flag").getAsInt());
        JsonObject notes = all.get("com.example.notes");
        assertEquals(3, notes.get("versionCode").getAsInt());
        // thumbnail is the path of an icon file that exists on the device.
        assertTrue(new File(notes.get("thumbnail").getAsString()).isFile());
        Map<String, JsonObject> named = byPackage(JsonParser.parseString(
                Http.post("/applist", "[\"com.example.notes\",\"com.example.clock\"]").text()).getAsJsonArray());
        assertEquals(1, named.size());
        assertTrue(named.containsKey("com.example.notes"));
    }

    @Test
    public void openAppInfoStartsTheSettingsScreenOfAnInstalledApp() throws Exception {
        Application application = (Application) MainApplication.getContext();
        // An unknown package answers 404 and starts nothing. getNextStartedActivity also takes the
        // intent off the queue, so the next check sees only the later one.
        assertEquals(404, Http.get("/openappinfo?packageName=no.such.app").code);
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(200, Http.get("/openappinfo?packageName=com.example.notes").code);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen is opened on the package: URI of the app.
        assertEquals("package:com.example.notes", intent.getDataString());
    }

    @Test
    public void shareMeApkServesTheAppsOwnApk() throws Exception {
        Http reply = Http.get("/sharemeapk");
        assertEquals(200, reply.code);
        // The reply is sent as an attachment named droidkit.apk, holding the bytes of the apk the
        // app itself runs from.
        assertEquals("attachment;filename=droidkit.apk", reply.header("Content-Disposition"));
        String own = MainApplication.getContext().getApplicationInfo().sourceDir;
        assertArrayEquals(Files.readAllBytes(new File(own).toPath()), reply.body);
    }

    @Test
    public void sharePageListsASavedShareUntilItExpires() throws Exception {
        Http page = Http.get("/shareindex");
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        // The page contains the link pattern that its list requests use.
        assertTrue(page.text().contains("/flysharelist?shareid="));

        File file = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        Files.write(file.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        // saveFlyShare stores the share under id s1 with the metadata of one file, and reports
        // true.
        assertTrue(new FlyShareModel().saveFlyShare("s1", List.of(new BuildFileMeta().getFileMetaData(file.getPath()))));
        JsonArray list = JsonParser.parseString(Http.get("/flysharelist?shareid=s1").text()).getAsJsonArray();
        assertEquals("shared.txt", list.get(0).getAsJsonObject().get("fileName").getAsString());
        // An id that was never saved answers 404.
        assertEquals(404, Http.get("/flysharelist?shareid=unknown").code);

        SaveTimeLimit old = new SaveTimeLimit();
        old.setKey("s2");
        // The time is set 1000 ms further back than LIFETIME before now. An entry saved at now -
        // LIFETIME - 1000 is therefore already too old and answers 404, like an unknown id.
        old.setTime(System.currentTimeMillis() - SaveTimeLimit.LIFETIME - 1000);
        SavePreference.save(MainApplication.getContext(), "s2", "[]", old);
        assertEquals(404, Http.get("/flysharelist?shareid=s2").code);
    }

    @Test
    public void mediaUploadSavesTheFileInTheChosenFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "airmedia");
        dir.mkdirs();
        Map<String, String> headers = Map.of("filename", "clip.mp4", "Content-Type", "application/octet-stream");
        byte[] body = "media".getBytes(StandardCharsets.UTF_8);
        // parentId names the target folder, and the saved file takes the filename header as its
        // name.
        Http reply = Http.call(9928, "POST", "/mediaupload?sessionId=1&parentId=" + dir.getPath(), headers, body);
        assertEquals(200, reply.code);
        assertEquals("clip.mp4", JsonParser.parseString(reply.text()).getAsJsonObject().get("fileName").getAsString());
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        // Without sessionId and parentId the upload answers 404.
        assertEquals(404, Http.call(9928, "POST", "/mediaupload", headers, body).code);
    }
}
