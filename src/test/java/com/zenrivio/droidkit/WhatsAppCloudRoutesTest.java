/*
 * Robolectric tests of the app's HTTP routes for a messaging app's files and for cloud sign-in
 * codes and downloads. Each test writes files into that app's folder on external storage or under
 * AppFileProvider's data root, calls a route through the Http helper and checks the JSON, status
 * code or bytes returned. Most routes come in a plain form and a /business/ form for the app's
 * other variant, and several tests check that the /business/ form gives 404 or an empty list when
 * that variant has nothing.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenrivio.device.AppFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppCloudRoutesTest {
    /** The messaging app's folder on the phone's storage. */
    private static File app(String path) {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/" + path);
    }

    /**
     * Asserts 200 with the reply text as the failure message so an error body is shown, then
     * parses the body as a JSON object.
     */
    private static JsonObject json(Http reply) {
        assertEquals(reply.text(), 200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    /**
     * Creates missing parent folders first and returns the file so callers can use its path or
     * time.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Http upload(String route, Map<String, String> headers, String body) throws Exception {
        // Posts raw bytes to port 9928; the headers carry the target path and options.
        return Http.call(9928, "POST", route, headers, body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void appStateRoutesFollowTheInstalledAppItsBackupAndItsData() throws Exception {
        // The business route reports the business variant's package and its version name.
        JsonObject type = json(Http.get("/business/whatsapptype"));
        assertEquals("com.fwhatsapp.w4b", type.get("packageName").getAsString());
        assertEquals("2.24.1", type.get("versionName").getAsString());
        assertFalse(json(Http.get("/whatsappisbackup")).get("backup").getAsBoolean());
        // Until a Databases backup file exists backup is false; afterwards the route reports true
        // with the file's lastModified as time.
        File backup = write(app("Databases/msgstore.db.crypt14"), "db");
        JsonObject isBackup = json(Http.get("/whatsappisbackup"));
        assertTrue(isBackup.get("backup").getAsBoolean());
        assertEquals(backup.lastModified(), isBackup.get("time").getAsLong());
        assertTrue(json(Http.get("/checkwhatsapprestore")).get("backup").getAsBoolean());
        // A data folder named after the package under AppFileProvider.root() is what makes the
        // login check report true.
        File data = new File(AppFileProvider.root(), "com.fwhatsapp");
        data.mkdirs();
        assertTrue(json(Http.get("/checkwhatsapplogin")).get("login").getAsBoolean());

        Context context = RuntimeEnvironment.getApplication();
        // Removing the plain package from the shadow package manager turns installed and login
        // false on the plain routes.
        shadowOf(context.getPackageManager()).deletePackage("com.fwhatsapp");
        assertFalse(json(Http.get("/whatsapptype")).get("installed").getAsBoolean());
        assertFalse(json(Http.get("/checkwhatsapplogin")).get("login").getAsBoolean());
        assertFalse(json(Http.get("/checkwhatsapprestore")).get("installed").getAsBoolean());

        // Denying the all-files storage op makes the plain route report granted false; a persisted
        // read grant on the Android/data tree makes the business route report true.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(json(Http.get("/checkwhatsappstoragepermmsion")).get("granted").getAsBoolean());
        context.getContentResolver().takePersistableUriPermission(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertTrue(json(Http.get("/business/checkwhatsappstoragepermmsion")).get("granted").getAsBoolean());
    }

    @Test
    public void backupIsStreamedAsAZipOfTheDatabasesFolder() throws Exception {
        // With no Databases folder there is nothing to zip, so 404.
        assertEquals(404, Http.get("/whatsappbackup").code);
        write(app("Databases/msgstore.db.crypt14"), "chats");
        Http reply = Http.get("/whatsappbackup");
        // The zip holds the folder entry first, then each file under the same Databases/ prefix.
        assertEquals("application/zip", reply.header("Content-Type"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(reply.body));
        assertEquals("Databases/", zip.getNextEntry().getName());
        assertEquals("Databases/msgstore.db.crypt14", zip.getNextEntry().getName());
        assertEquals("chats", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        // The business variant has no backup folder, so 404.
        assertEquals(404, Http.get("/business/whatsappbackup").code);
    }

    @Test
    public void uploadsAreSavedWhereCreateAlbumSaysAndPartsAreMerged() throws Exception {
        // %5C encodes a backslash; the backslash-separated path is saved as Media/Voice/a.opus
        // under the messaging app's folder.
        String path = "WhatsApp%5CMedia%5CVoice%5Ca.opus";
        Http first = upload("/newwhatsappmedialist", Map.of("path", path), "ab");
        File voice = app("Media/Voice/a.opus");
        assertEquals("{\"file\":\"" + voice.getPath() + "\",\"message\":\"save ok\"}", first.text());
        // merge true appends to the existing file rather than replacing it: ab then cd gives abcd.
        upload("/newwhatsappmedialist", Map.of("path", path, "merge", "true"), "cd");
        assertEquals("abcd", Files.readString(voice.toPath()));
        // Saved files are handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(voice.getPath()));

        File data = new File(AppFileProvider.root(), "com.fwhatsapp/databases/wa.db");
        data.delete();
        // A /data/data/<package>/ path is mapped onto AppFileProvider.root(); the old file was
        // deleted first so the content check sees only this upload.
        Http toData = upload("/newwhatsappmedialist", Map.of("path", "/data/data/com.fwhatsapp/databases/wa.db"), "wa");
        assertEquals("save ok", json(toData).get("message").getAsString());
        assertEquals("wa", Files.readString(data.toPath()));

        // Saves by filename into the Databases folder.
        upload("/googlebackupinsert", Map.of("filename", "msgstore.db.crypt14"), "x");
        assertEquals("x", Files.readString(app("Databases/msgstore.db.crypt14").toPath()));

        // Only existing entries come back, in request order as the sizes show: 4 bytes for the
        // merged voice file and 2 for wa.db; the missing jpg is dropped.
        JsonArray existing = JsonParser.parseString(Http.post("/checkexistmedialist",
                "[\"" + path + "\",\"WhatsApp/Media/none.jpg\",\"/data/data/com.fwhatsapp/databases/wa.db\"]").text()).getAsJsonArray();
        assertEquals(2, existing.size());
        assertEquals(4, existing.get(0).getAsJsonObject().get("size").getAsLong());
        assertEquals(2, existing.get(1).getAsJsonObject().get("size").getAsLong());
        // A body that is not a JSON array gets 404.
        assertEquals(404, Http.post("/checkexistmedialist", "{\"x\":1}").code);
    }

    @Test
    public void mediaListPagesTheMediaFolderAndMediaDataScansIt() throws Exception {
        write(app("Media/Images/a.jpg"), "a");
        File b = write(app("Media/Images/b.jpg"), "b");
        // parentId / lists the Media folder's children, the first being the Images folder.
        JsonObject root = json(Http.post("/whatsappmedialist", "{\"parentId\":\"/\",\"start\":\"0\",\"count\":\"5\"}"));
        assertEquals("Images", root.getAsJsonArray("dataList").get(0).getAsJsonObject().get("fileName").getAsString());
        // start 1 and count 1 return the second entry of Images, b.jpg after a.jpg.
        JsonObject page = json(Http.post("/whatsappmedialist", "{\"parentId\":\"" + b.getParent() + "\",\"start\":\"1\",\"count\":\"1\"}"));
        assertEquals("b.jpg", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals(404, Http.post("/business/whatsappmedialist", "{}").code);

        // The message is the number of media files sent to the scanner, here a.jpg and b.jpg.
        assertEquals("2", json(Http.post("/buildwhatsappmediadata", "")).get("message").getAsString());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(b.getPath()));
        assertEquals(404, Http.post("/business/buildwhatsappmediadata", "").code);
    }

    @Test
    public void contactsOfTheAppAccountAreListedAndPostedOnesInserted() throws Exception {
        Http.get("/whatsapptype");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues account = new ContentValues();
        // A raw contact whose account type is the app's package, plus a display-name row, makes a
        // contact owned by that app.
        account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.fwhatsapp");
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Chat Friend");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);

        // The posted array holds one contact, which is inserted, so the message is 1.
        assertEquals("1", json(Http.post("/buildwhatsappcontacts", "[{\"structuredname\":{\"value\":\"Ann Lee\"}}]"))
                .get("message").getAsString());
        // Only the contact in the app's account is listed, not the one just posted; the business
        // route finds none.
        JsonArray listed = json(Http.get("/whatsappcontact")).getAsJsonArray("dataList");
        assertEquals(1, listed.size());
        assertEquals("Chat Friend", listed.get(0).getAsJsonObject().getAsJsonObject("displayname").get("value").getAsString());
        assertEquals(0, json(Http.get("/business/whatsappcontact")).getAsJsonArray("dataList").size());
    }

    @Test
    public void uploadedArchiveIsUnpackedIntoTheAppFolder() throws Exception {
        // A path that does not exist gives 404.
        assertEquals(404, Http.get("/unpackwhatsapp?path=/none.zip").code);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Media/Restored/r.txt"));
            zip.write("r".getBytes(StandardCharsets.UTF_8));
        }
        // The upload is saved under the filename header and the reply gives its path, later
        // checked to be deleted.
        Http reply = Http.call(9928, "POST", "/unpackwhatsapp", Map.of("filename", "w.zip"), bytes.toByteArray());
        File zip = new File(json(reply).get("file").getAsString());
        JsonObject status;
        // Unpacking runs in the background; the status route is polled every 50 ms until it leaves
        // running.
        do {
            Thread.sleep(50);
            status = json(Http.get("/unpackwhatsappstatus"));
        } while ("running".equals(status.get("status").getAsString()));
        assertEquals("done", status.get("status").getAsString());
        // total counts the archive's entries, one here; the entry is extracted under the app
        // folder and the uploaded zip removed.
        assertEquals(1, status.get("total").getAsInt());
        assertEquals("r", Files.readString(app("Media/Restored/r.txt").toPath()));
        assertFalse(zip.exists());
    }

    @Test
    public void signInCodeIsKeptPerRoute() throws Exception {
        // Nothing stored yet, so 404.
        assertEquals(404, Http.get("/auth2code").code);
        // A GET carrying code answers with an HTML page and stores the URL-decoded value, %2F
        // becoming /; a later GET without code returns it as JSON.
        Http page = Http.get("/auth2code?code=4%2Fabc");
        assertEquals(200, page.code);
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        assertEquals("4/abc", json(Http.get("/auth2code")).get("code").getAsString());
        // Each route keeps its own code: the one stored on auth2code is not seen by boxauth2code.
        assertEquals(404, Http.get("/boxauth2code").code);
        Http.get("/pcloudauth2code?code=p1");
        assertEquals("p1", json(Http.get("/pcloudauth2code")).get("code").getAsString());
    }

    @Test
    public void cloudFileIsBroughtOntoThePhoneOrStreamed() throws Exception {
        // A local server on a free port serves f.txt as text/plain.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/f.txt", exchange -> {
            byte[] body = "cloud".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cloud.start();
        try {
            String base = "http://127.0.0.1:" + cloud.getAddress().getPort();
            // The target URL is percent-encoded because it holds : and / and travels as a query
            // value.
            String url = URLEncoder.encode(base + "/f.txt", "UTF-8");
            // Downloads into droidkit/download under external storage using fileName, and returns
            // the saved path.
            File file = new File(json(Http.get("/cloudtranfer?url=" + url + "&fileName=a.txt&size=5")).get("file").getAsString());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "droidkit/download/a.txt"), file);
            assertEquals("cloud", Files.readString(file.toPath()));
            // cloudplay streams the remote body back, keeping its Content-Type.
            Http play = Http.get("/cloudplay?url=" + url);
            assertEquals("text/plain", play.header("Content-Type"));
            assertEquals("cloud", play.text());
            // An upstream 404 makes both routes answer 404.
            assertEquals(404, Http.get("/cloudtranfer?url=" + URLEncoder.encode(base + "/none", "UTF-8")).code);
            assertEquals(404, Http.get("/cloudplay?url=" + URLEncoder.encode(base + "/none", "UTF-8")).code);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            cloud.stop(0);
        }
    }
}
