/*
 * Resolves, and usually creates, the folder an upload or restore should write into, from a kind, a
 * request type or an action path plus the request parameters. Most folders live under a droidkit
 * directory at the external storage root. That directory is built by createdroidkit and then
 * createDefaultAlbum or createFolder, each of which replaces a plain file of the same name with a
 * directory. Album ids are either fixed default ids or resolved through MediaConfig. Client
 * restore paths are normalised into device paths before their parent folder is made.
 */
package com.zenrivio.droidkit.model.media;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.MediaConfig;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;

public class CreateAlbum {

    public CreateAlbum() {

    }

    /**
     * Maps a kind to its default folder: "image" gives droidkit/Pictures/photos, "audio" gives
     * droidkit/Music, "video" gives droidkit/Movies, "apk" gives the install temp folder, and
     * empty or unknown kinds give droidkit/files.
     */
    public String getSavePathFolder(String kindType) {
        if (TextUtils.isEmpty(kindType))
            return createDefaultAlbum("files");

        String savePath = null;
        switch (kindType) {
            case "image":
                savePath = createFolder(createDefaultAlbum("Pictures"), "photos");
                break;
            case "audio":
                savePath = createDefaultAlbum("Music");
                break;
            case "video":
                savePath = createDefaultAlbum("Movies");
                break;
            case "apk":
                savePath = createAppFileProviderPath();
                break;
            default:
                savePath = createDefaultAlbum("files");
        }
        return savePath;
    }

    /**
     * Dispatches on the parameter type to the album builders. An unknown type returns null, and so
     * may the builders themselves.
     */
    public String create(String paramsType, RequestData requestData) {
        switch (paramsType) {
            case "image":
                return createImageAlbum(requestData.getParameters());
            case "audio":
                return createAudioAlbum(requestData.getParameters());
            case "video":
                return createVideoAlbum(requestData.getParameters());
            case "other":
                return createFileFolder(requestData.getParameters());
        }
        return null;
    }

    /**
     * Chooses the target folder by action. The media upload actions fall back to a fixed droidkit
     * subfolder when their builder returns null, the restore actions map client paths or use the
     * cache, and contact imports go to a "contact" folder in the external cache. The checks run in
     * order, so "/restore/file" is handled before the broader "/restore/" case.
     */
    public String create(String action, Map<String, String> parameters) {
        if ("/fileupload".equals(action)) {
            String createPath = createFileFolder(parameters);
            return createPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidkit/Files/" : createPath;
        } else if ("/videoupload".equals(action)) {
            String createPath = createVideoAlbum(parameters);
            return createPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidkit/Videos/" : createPath;
        } else if ("/audioupload".equals(action)) {
            String createPath = createAudioAlbum(parameters);
            return createPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidkit/Audios/" : createPath;
        } else if ("/photoupload".equals(action)) {
            String createPath = createImageAlbum(parameters);
            return createPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidkit/Photos/" : createPath;
        } else if ("/apkupload".equals(action)) {
            String createPath = createAppFileProviderPath();
            return createPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidkit/Apks/" : createPath;
        } else if ("/importvcf".equals(action)) {
            return getSystemCacheFolder();
        } else if (action.contains("/restore/file") || action.contains("/newwhatsappmedialist")) {
            // Client path normalisation, traced for "C:\Users\x\a.txt": it gains a leading slash
            // ("/C:\Users\x\a.txt"), its backslashes become slashes ("/C:/Users/x/a.txt"), the
            // drive prefix is cut at the first colon ("/Users/x/a.txt"), and the result is
            // appended to the storage root.
            String relativePath = parameters.get("path");
            try {
                relativePath = URLDecoder.decode(relativePath, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!relativePath.startsWith("/") && !relativePath.startsWith("\\")) {
                relativePath = "/" + relativePath;
            }
            while (relativePath.contains("\\")) {
                relativePath = relativePath.replace("\\", "/");
            }
            // From Android 11 on, paths under another package's /Android/data folder lose that
            // prefix, so "/Android/data/x.y/f" becomes "/x.y/f"; the app's own package folder is
            // kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (relativePath.startsWith("/Android/data") && !relativePath.startsWith("/Android/data/" + MainApplication.getContext().getPackageName())) {
                    relativePath = relativePath.replace("/Android/data", "");
                }
            }
            // Only drive letters C to F are recognised, and they are looked for anywhere in the
            // path, not only at its start.
            if (relativePath.toUpperCase().contains("C:") || relativePath.toUpperCase().contains("D:")
                    || relativePath.toUpperCase().contains("E:") || relativePath.toUpperCase().contains("F:")) {
                relativePath = relativePath.substring(relativePath.indexOf(":") + 1);
            }
            String filePath;
            // Paths that already start with "/storage/emulated/0/" or the fixed /data/data package
            // prefix are used as they are; every other path is taken as relative to the external
            // storage root.
            if (relativePath.startsWith("/data/data/com.fwhatsapp") || relativePath.startsWith("/storage/emulated/0/")) {
                filePath = relativePath;
            } else {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
            }
            // Hidden segments are un-hidden before the folder is made, so "/a/.b/c.txt" leads
            // through "b" instead of ".b".
            filePath = removeHideFolder(filePath);
            File file = new File(filePath);
            // Only the parent directory is created and returned; the file name is dropped, so the
            // caller gets the folder to save into.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return file.getParentFile().getAbsolutePath();
        } else if (action.contains("/restore/")) {
            // Every other restore action shares one Protocol folder in the app's external cache.
            return MainApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/Protocol/";
        } else if (action.contains("/googlebackupinsert")) {
            // A backup insert always targets a Databases folder at a fixed path under the storage
            // root, and no parameters are read.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Databases";
        }

        // Unmatched actions fall through to createFileFolder without the fixed-folder fallback, so
        // they may get a decoded parentId that is not created.
        return createFileFolder(parameters);
    }


    /**
     * Rebuilds the path one segment at a time. Each segment loses one leading dot, and a segment
     * that is then "." or ".." is skipped, so ".." (which becomes ".") is dropped. Each kept
     * segment is prefixed with "/", including the empty one before the first slash, so "/a/.b/c"
     * becomes "//a/b/c".
     */
    private String removeHideFolder(String filePath) {
        String[] nameArray = filePath.split("/");
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < nameArray.length; i++) {
            String name = nameArray[i];

            if (name.startsWith(".")) {
                name = name.substring(1);
                nameArray[i] = name;
            }
            if (".".equals(name) || "..".equals(name)) {
                continue;
            }
            stringBuilder.append("/");
            stringBuilder.append(name);
        }

        return stringBuilder.toString();
    }

    /**
     * Here parentNode wins over albumId. A URL-decoded parentNode becomes a subfolder of
     * droidkit/Pictures, the fixed photo album id maps to droidkit/Pictures/photos, any other id
     * is resolved through MediaConfig, and with neither parameter the result is null.
     */
    private String createImageAlbum(Map<String, String> parameters) {
        String savePath = null;
        if (parameters.containsKey("parentNode")) {
            String albumFolder = parameters.get("parentNode");
            albumFolder = UrlUtil.urlDecode(albumFolder);
            savePath = createFolder(createDefaultAlbum("Pictures"), albumFolder);
        } else if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            if ("droidkitfer_photo_albumId".equals(albumId))
                savePath = createFolder(createDefaultAlbum("Pictures"), "photos");
            else
                savePath = MediaConfig.getInstance().getAlbumFolder(albumId);
        }
        return savePath;
    }

    /**
     * The precedence is the reverse of createImageAlbum: albumId is checked before parentNode. An
     * id that MediaConfig cannot resolve returns null, and a parentNode becomes a folder directly
     * under droidkit, not under Music.
     */
    private String createAudioAlbum(Map<String, String> parameters) {
        String savePath = null;
        if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            if ("droidkitfer_audio_albumId".equals(albumId))
                savePath = createDefaultAlbum("Music");
            else {
                savePath = MediaConfig.getInstance().getAlbumFolder(albumId);
                if (TextUtils.isEmpty(savePath))
                    return null;
            }
        } else if (parameters.containsKey("parentNode")) {
            String parentNode = parameters.get("parentNode");
            savePath = createDefaultAlbum(UrlUtil.urlDecode(parentNode));
        }
        return savePath;
    }

    /**
     * Same rules as createAudioAlbum, except that the fixed video id maps to droidkit/Movies.
     */
    private String createVideoAlbum(Map<String, String> parameters) {
        String savePath = null;
        if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            if ("droidkitfer_video_albumId".equals(albumId))
                savePath = createDefaultAlbum("Movies");
            else {
                savePath = MediaConfig.getInstance().getAlbumFolder(albumId);
                if (TextUtils.isEmpty(savePath))
                    return null;
            }
        } else if (parameters.containsKey("parentNode")) {
            String parentNode = parameters.get("parentNode");
            savePath = createDefaultAlbum(UrlUtil.urlDecode(parentNode));
        }
        return savePath;
    }


    /**
     * mkdirs also creates any missing parents, and a plain file at the target is deleted first so
     * a directory can take its place. The path is returned even if creation fails.
     */
    private String createFolder(String folder, String dirname) {
        String savePath;
        savePath = FileUtil.combine(folder, dirname);
        File file = new File(savePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            } else {
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return savePath;
    }

    public String getSystemCacheFolder() {
        return createFolder(MainApplication.getContext().getExternalCacheDir().getAbsolutePath(), "contact");
    }

    /**
     * fileType takes priority: "book" and "contactHeadImage" get droidkit subfolders (the latter
     * hidden), and "messageAttachMent" gets the droidkit cache. Otherwise parentId decides: the
     * fixed files id gives droidkit/files, a root-directory value gives the storage root, and any
     * other value is URL-decoded and returned without being created. With no usable parentId the
     * storage root is returned.
     */
    private String createFileFolder(Map<String, String> parameters) {
        if (parameters.containsKey("fileType")) {
            String fileType = parameters.get("fileType");
            if ("book".equals(fileType)) {
                String savePath;
                savePath = FileUtil.combine(createdroidkit(), "book");
                File file = new File(savePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
                return savePath;
            } else if ("contactHeadImage".equals(fileType)) {
                String savePath;
                savePath = FileUtil.combine(createdroidkit(), ".headImage");
                File file = new File(savePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
                return savePath;
            } else if ("messageAttachMent".equals(fileType)) {
                return createdroidkitCache();
            }
        }


        String folder = null;
        if (parameters.containsKey("parentId")) {
            folder = parameters.get("parentId");
            if ("droidkitfer_files_albumId".equals(folder))
                return createDefaultAlbum("files");

            folder = FileUtil.isRootDirectory(folder) ? Environment.getExternalStorageDirectory().getPath() : folder;
            try {
                folder = URLDecoder.decode(folder, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(folder))
            folder = Environment.getExternalStorageDirectory().getPath();
        return folder;
    }

    /**
     * The droidkit root is created before the name is checked, so an empty name still creates the
     * root but returns null. mkdir makes one level only, which works because the root already
     * exists.
     */
    public String createDefaultAlbum(String normalName) {
        String root = createdroidkit();
        if (TextUtils.isEmpty(normalName)) return null;

        String savePath = FileUtil.combine(root, normalName);
        File file = new File(savePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdir();
            }
        } else {
            file.mkdir();
        }
        return savePath;
    }

    public String createdroidkit() {
        String root = FileUtil.combine(Environment.getExternalStorageDirectory().getAbsolutePath(), "droidkit");
        File file = new File(root);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdir();
            }
        } else {
            file.mkdir();
        }
        return root;
    }

    /**
     * Hidden .cache folder under droidkit. createFileFolder returns it for message attachments,
     * and deleteMessageAttachment removes files from it.
     */
    public String createdroidkitCache() {
        String cache = FileUtil.combine(createdroidkit(), ".cache");
        File cachefile = new File(cache);
        if (cachefile.exists()) {
            if (cachefile.isFile()) {
                cachefile.delete();
                cachefile.mkdirs();
            }
        } else {
            cachefile.mkdirs();
        }
        return cache;
    }

    public String createDownloader() {
        String download = FileUtil.combine(createdroidkit(), "download");
        File file = new File(download);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return download;
    }


    /**
     * Looks the name up in the droidkit cache folder. true means a file existed there and delete
     * was called; false means nothing was found.
     */
    public boolean deleteMessageAttachment(String fileName) {
        String attachmentPath = FileUtil.combine(createdroidkitCache(), fileName);
        File file = new File(attachmentPath);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Fixed apkInstallPageTmp folder at the storage root, returned with a trailing slash whether
     * or not mkdir succeeds.
     */
    public String createAppFileProviderPath() {
        String savePath = Environment.getExternalStorageDirectory().getPath() + "/apkInstallPageTmp/";
        File file = new File(savePath);
        file.mkdir();
        return savePath;
    }


}
