/*
 * Serves the messaging app's routes by dispatching on the method parameter to small helpers. Each
 * helper reads the app's storage folder, its private data through PROVIDER, the contacts provider
 * or the package list, and answers with json. The package name and folder are fixed per instance,
 * so the business subclass gets the same behavior over its own paths. Two jobs run on their own
 * threads: the backup export streams a zip through a pipe, and the unpack writes progress into
 * static fields that the status route reads under the UNPACK lock. That static state is shared by
 * every instance, so only one unpack runs at a time across both variants.
 */
package com.zenrivio.droidkit.model.whatsapp;

import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.model.apk.AppInfo;
import com.zenrivio.droidkit.model.apk.AppQuery;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.FileModel;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.model.xapk.XapkInstaller;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.TimeUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

/**
 * The messaging app's routes. Its folder on the storage is <storage>/WhatsApp, with the backup in
 * Databases and the media in Media; its private data, /data/data/<package>, is reached only through
 * its file provider. The server has saved an upload (/newwhatsappmedialist, /googlebackupinsert,
 * /unpackwhatsapp) where CreateAlbum says before the model answers for it (parameter target).
 * The app absent or a file missing answers not found, except on the routes that ask about them.
 */
public class WhatsAppModel extends BaseModel {
    /**
     * Paths under /data/data/ are appended to this authority; providerSize queries the resulting
     * URI for the file's size.
     */
    private static final String PROVIDER = "content://com.shc.AppFileProvider.whatsapp";
    /**
     * Lock guarding the three unpack fields below. The worker thread and the status route both
     * take it, so status, done and total are read as one consistent set.
     */
    private static final Object UNPACK = new Object();
    /**
     * Holds "none" before any unpack, then "running", "done" or "failed". It is static, so one
     * value is shared by this class and its subclass.
     */
    private static String unpackStatus = "none";
    private static int unpackDone;
    private static int unpackTotal;

    private final Gson gson = new Gson();
    /**
     * Used to look up the installed app, as the contacts account type, and to build the private
     * data path for the login check.
     */
    private final String packageName;
    private final String folder;

    public static final String PACKAGE = "com.fwhatsapp";
    public static final String FOLDER = "WhatsApp";

    public WhatsAppModel() {
        this(PACKAGE, FOLDER);
    }

    protected WhatsAppModel(String packageName, String folder) {
        this.packageName = packageName;
        this.folder = folder;
    }

    /**
     * Built fresh from external storage on each call, so folder "WhatsApp" gives
     * <storage>/WhatsApp; backupFolder and mediaFolder are built on top of it.
     */
    private File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    private File backupFolder() {
        return new File(appFolder(), "Databases");
    }

    private File mediaFolder() {
        return new File(appFolder(), "Media");
    }

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // With no method this model declines the request by returning null, instead of passing it
        // to branch.
        if (method == null) {
            return null;
        }
        switch (method) {
            case "whatsapptype": {
                AppInfo app = installedApp();
                return json(map("installed", app != null, "packageName", packageName,
                        "versionName", app == null ? null : app.getVersionName()));
            }
            case "whatsappisbackup": {
                // time stays 0 when there are no backup files, so an empty folder reports backup
                // false and time 0. Otherwise time is the newest lastModified, in milliseconds.
                long time = 0;
                File[] files = backupFiles();
                for (File file : files) {
                    time = Math.max(time, file.lastModified());
                }
                return json(map("backup", files.length > 0, "time", time));
            }
            case "whatsappmedialist":
                return mediaList(requestData);
            case "newwhatsappmedialist":
            // Both routes only report on the file the server has already saved; target carries its
            // path.
            case "googlebackupinsert":
                return saved(requestData.getParameters().get("target"));
            case "checkexistmedialist":
                return existing(requestData.getJson());
            case "whatsappcontact":
                return contacts();
            case "checkwhatsappstoragepermmsion":
                return json(map("granted", storageGranted()));
            case "checkwhatsapprestore":
                return json(map("installed", installedApp() != null, "backup", backupFiles().length > 0));
            case "checkwhatsapplogin":
                // Login is judged by whether the provider answers for the app's data root.
                // providerSize gives -1 when it cannot, so any size of 0 or more counts as logged
                // in.
                return json(map("login", installedApp() != null && providerSize("/data/data/" + packageName) >= 0));
            case "buildwhatsappcontacts":
                return buildContacts(requestData.getJson());
            case "buildwhatsappmediadata":
                return buildMedia(requestData.getJson());
            case "unpackwhatsapp":
                return unpack(requestData.getParameters());
            case "unpackwhatsappstatus":
                // The fields are read under the same lock the worker writes them with, so a reply
                // never pairs one step's done with another step's total.
                synchronized (UNPACK) {
                    return json(map("status", unpackStatus, "done", unpackDone, "total", unpackTotal));
                }
        }
        return branch(requestData);
    }

    /**
     * The backup folder as a zip archive (entries under "Databases/"), streamed while it is made.
     */
    @Override
    public ResponseData exportFile(RequestData requestData) {
        // Checked before the pipe is set up, so an empty or absent backup folder answers 404
        // instead of an empty zip.
        if (backupFiles().length == 0) {
            return notFound();
        }
        // The 64 KiB pipe buffer bounds memory: the zipping thread blocks when the buffer is full
        // until the response reader drains it.
        PipedInputStream pipeIn = new PipedInputStream(64 * 1024);
        try {
            ZipOutputStream zos = new ZipOutputStream(new PipedOutputStream(pipeIn));
            // Zipping runs on its own thread because a piped stream that is written and read on
            // the same thread can deadlock once the buffer fills.
            new Thread(() -> {
                try {
                    ZipUtil.zipFolder(backupFolder().getPath(), zos);
                } catch (IOException e) {
                    LogMessagerUtil.logERROR("WhatsAppModel", "" + e.getMessage());
                } finally {
                    try {
                        // Closing the zip stream finishes the archive and closes the pipe's
                        // writing end, which lets the reader see end of stream. It runs even after
                        // a failure, so the response does not hang.
                        zos.close();
                    } catch (IOException ignored) {
                    }
                }
            }).start();
        } catch (IOException e) {
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        // Spaces in folder become underscores, so a folder "A B" gives a file name of
        // "A_B_<now>.zip".
        responseData.addHeader("Content-Disposition", "attachment;filename=" + folder.replace(" ", "_") + "_" + TimeUtil.getNow() + ".zip");
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/zip");
        responseData.setInputStream(pipeIn);
        return responseData;
    }

    private File[] backupFiles() {
        // Counts only plain files directly in the folder. listFiles gives null when the folder is
        // missing; that null becomes an empty array, so callers can use length and loop without a
        // null check.
        File[] files = backupFolder().listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private AppInfo installedApp() {
        // Only an entry whose package name equals packageName is returned; a null or non-matching
        // list means the app is not installed.
        List<AppInfo> apps = new AppQuery().getAppInfo(Collections.singletonList(packageName));
        if (apps != null) {
            for (AppInfo app : apps) {
                if (packageName.equals(app.getPackageName())) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * /filelist over the media folder: parentId is the media folder or one inside it.
     */
    private ResponseData mediaList(RequestData requestData) {
        FileListRequestData listRequest = FastTransJson.fromToJson(requestData.getJson(), FileListRequestData.class);
        if (listRequest == null) {
            listRequest = new FileListRequestData();
        }
        String media = mediaFolder().getPath();
        String parentId = listRequest.getParentId();
        // A null parentId, or one outside the media folder, is replaced by the folder itself. The
        // check with a trailing slash keeps a sibling such as Media2 from passing as inside Media.
        if (parentId == null || !(parentId.equals(media) || parentId.startsWith(media + "/"))) {
            listRequest.setParentId(media);
        }
        // The defaults, start 0 and count 1000, are filled in only where the request gave none.
        listRequest.setStart(listRequest.getStart() == null ? "0" : listRequest.getStart());
        listRequest.setCount(listRequest.getCount() == null ? "1000" : listRequest.getCount());
        // The adjusted request replaces the body of requestData, which is then passed to
        // FileModel.list as it stands.
        requestData.setJson(gson.toJson(listRequest));
        return new FileModel().list(requestData);
    }

    /**
     * RestoreFile's answer for the saved upload, which is shown to the media scanner.
     */
    private ResponseData saved(String target) {
        if (target == null) {
            return notFound();
        }
        boolean ok;
        // Files in the app's private data are checked through the provider, not as local files.
        // Only a file on storage is shown to the media scanner.
        if (target.startsWith("/data/data/")) {
            ok = providerSize(target) >= 0;
        } else {
            ok = new File(target).exists();
            if (ok) {
                new SyncFile().syncToDevice(target);
            }
        }
        return json(map("file", target, "message", ok ? "save ok" : "save error"));
    }

    /**
     * The size of the file at path under the app's private data, read through its provider; -1
     * when it is missing.
     */
    private long providerSize(String path) {
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            }
        } catch (RuntimeException e) {
            LogMessagerUtil.logERROR("WhatsAppModel", "" + e.getMessage());
        }
        return -1;
    }

    /**
     * Of the posted paths, named as the uploads name them, those already saved, with their sizes.
     */
    private ResponseData existing(String json) {
        // A body that is not a JSON list of strings answers 404.
        List<String> paths = FastTransJson.fromToListJson(json, String.class);
        if (paths == null) {
            return notFound();
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (String path : paths) {
            // Each path goes through the same CreateAlbum mapping, under the /newwhatsappmedialist
            // route, that decided where uploads are saved.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("path", path);
            String name = path;
            try {
                // Upload paths may be URL encoded; if decoding fails, the raw path is kept.
                name = URLDecoder.decode(path, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Backslashes become forward slashes so that only the last segment is kept:
            // "Media%5CImages%5Ca.jpg" decodes to "Media\Images\a.jpg", becomes
            // "Media/Images/a.jpg", and gives "a.jpg".
            name = name.replace("\\", "/");
            String file = FileUtil.combine(new CreateAlbum().create("/newwhatsappmedialist", parameters), name.substring(name.lastIndexOf('/') + 1));
            // Both branches use -1 for a missing file, so a real empty file of size 0 is still
            // reported as existing.
            long size = file.startsWith("/data/data/") ? providerSize(file) : new File(file).exists() ? new File(file).length() : -1;
            if (size >= 0) {
                found.add(map("path", path, "size", size));
            }
        }
        return json(found);
    }

    /**
     * The contacts that have a raw contact of the app's account.
     */
    private ResponseData contacts() {
        Set<Integer> ids = new HashSet<>();
        // Raw contacts whose account type equals packageName mark the app's contacts. The set
        // drops duplicate ids when one contact has several such raw contacts.
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID}, ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                new String[]{packageName}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        List<ContactBean> contacts = new ArrayList<>();
        // The full contact list is loaded only when at least one id was found, and is then
        // filtered by id.
        if (!ids.isEmpty()) {
            for (ContactBean contact : new ContactOperaDb().queryAll()) {
                if (ids.contains(contact.getId())) {
                    contacts.add(contact);
                }
            }
        }
        ResponseListData<ContactBean> listData = new ResponseListData<>();
        listData.setDataList(contacts);
        // start is set to -1, and every matching contact is sent in this one list.
        listData.setStart(-1);
        return json(listData);
    }

    /**
     * As the main screen checks: all-files access, or a folder grant kept from the picker.
     */
    private boolean storageGranted() {
        // On Android 11 and above, all-files access to external storage is enough on its own.
        // Older releases, or a device without that access, fall back to the persisted grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
            return true;
        }
        for (UriPermission permission : MainApplication.getContext().getContentResolver().getPersistedUriPermissions()) {
            // Any persisted grant with read access counts, whatever folder it covers.
            if (permission.isReadPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body is a list of contacts as /insertcontact takes them.
     */
    private ResponseData buildContacts(String json) {
        List<ContactBean> contacts = FastTransJson.fromToListJson(json, ContactBean.class);
        if (contacts == null) {
            return notFound();
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        int count = 0;
        for (ContactBean contact : contacts) {
            // A null from insertContact counts as a failed insert. The reply's message carries the
            // number inserted, for example "3" when three of five succeed.
            if (contactOperaDb.insertContact(contact) != null) {
                count++;
            }
        }
        return json(new ReturnData(String.valueOf(count), 200));
    }

    /**
     * Shows the posted paths, else every file of the media folder, to the media scanner.
     */
    private ResponseData buildMedia(String json) {
        List<String> paths = FastTransJson.fromToListJson(json, String.class);
        // With no list in the body, every file under the media folder is collected recursively; a
        // missing media folder answers 404.
        if (paths == null) {
            if (!mediaFolder().isDirectory()) {
                return notFound();
            }
            paths = new ArrayList<>();
            addFiles(mediaFolder(), paths);
        }
        int count = 0;
        for (String path : paths) {
            // Paths that are not regular files are skipped, and only the paths for which
            // syncToDevice returns true are counted.
            if (new File(path).isFile() && new SyncFile().syncToDevice(path)) {
                count++;
            }
        }
        return json(new ReturnData(String.valueOf(count), 200));
    }

    /**
     * Depth-first walk that adds file paths but not folder paths. A folder whose listing is null
     * is skipped.
     */
    private static void addFiles(File folder, List<String> paths) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    addFiles(file, paths);
                } else {
                    paths.add(file.getPath());
                }
            }
        }
    }

    /**
     * Unpacks the archive uploaded to this route (target; deleted afterwards) or the one at path
     * into the app's folder, on a worker thread; /unpackwhatsappstatus follows it.
     */
    private ResponseData unpack(Map<String, String> parameters) {
        String target = parameters.get("target");
        // An uploaded target takes precedence over path. Only target is deleted afterwards, so an
        // archive named by path stays in place.
        String zip = target != null ? target : parameters.get("path");
        if (zip == null || !new File(zip).isFile()) {
            return notFound();
        }
        // The check and the set happen under one lock, so two requests cannot both start a worker;
        // a request that arrives while one is running gets 409.
        synchronized (UNPACK) {
            if ("running".equals(unpackStatus)) {
                ResponseData responseData = new ResponseData();
                BuildErrorMessage.conflictError(responseData, gson);
                return responseData;
            }
            unpackStatus = "running";
            // The counters are reset before the worker starts, so the status route never shows the
            // previous run's numbers next to status running.
            unpackDone = 0;
            unpackTotal = 0;
        }
        new Thread(() -> {
            String status = "done";
            try {
                // The archive is unpacked into appFolder's path, and each progress callback writes
                // done and total under UNPACK.
                new XapkInstaller().unzip(zip, appFolder().getPath(), (done, total) -> {
                    synchronized (UNPACK) {
                        unpackDone = done;
                        unpackTotal = total;
                    }
                });
            } catch (IOException e) {
                LogMessagerUtil.logERROR("WhatsAppModel", "unpack " + zip + ": " + e.getMessage());
                status = "failed";
            }
            if (target != null) {
                new File(target).delete();
            }
            // The final status is set last, after the upload is deleted, so a client that sees
            // done or failed also finds the temporary archive gone.
            synchronized (UNPACK) {
                unpackStatus = status;
            }
        }).start();
        // The reply comes back at once with status running; clients then poll
        // /unpackwhatsappstatus for status, done and total.
        return json(map("status", "running", "file", zip));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as key and value pairs: i + 1 < length drops a trailing key that has
        // no value, so map("a", 1, "b") gives {a=1}. Keys must be Strings or the cast throws, and
        // LinkedHashMap keeps the JSON fields in the order given.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
