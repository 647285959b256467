/*
 * Builds the FileMetaData that the client shows for a path, and classifies files by extension.
 * getFileMetaData fills the common fields from java.io.File. It then uses mime and kind to choose
 * the type, download URL and thumbnail URL, and for an APK reads the package details through the
 * PackageManager. extension, mime and kind are package-level helpers that FileOperation and
 * FileSearchModel also call, so changing them changes download content types and search results.
 */
package com.zenrivio.droidkit.model.file;

import android.content.pm.PackageInfo;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.util.MimeTypeUtils;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Describes a file or folder of the storage for the client.
 */
public class BuildFileMeta {
    /**
     * These extensions, all lower case, are checked by kind before the MIME type, so they win over
     * whatever MIME type the extension maps to.
     */
    static final Set<String> ZIP = new HashSet<>(Arrays.asList("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz"));
    static final Set<String> BOOK = new HashSet<>(Arrays.asList("epub", "mobi", "azw", "azw3", "fb2", "umd"));
    static final Set<String> DOCUMENT = new HashSet<>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
            "txt", "rtf", "odt", "ods", "odp", "wps", "csv"));

    public BuildFileMeta() {
    }

    /**
     * null when nothing is at path.
     */
    public FileMetaData getFileMetaData(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileMetaData data = new FileMetaData();
        // The raw path serves as both id and url; parentId is the parent path, which is null for a
        // root.
        data.setFileId(path);
        data.setUrl(path);
        data.setFileName(file.getName());
        data.setParentId(file.getParent());
        data.setFolder(file.isDirectory());
        // lastModified is reported as the creation time, because java.io.File offers no creation
        // time.
        data.setCreateTime(file.lastModified());
        data.setExist(true);
        if (file.isDirectory()) {
            // Folders stop here with mimeType "folder" and no size, MIME type or URLs.
            data.setMimeType("folder");
            return data;
        }
        data.setSize(file.length());
        String mime = mime(file.getName(), null);
        String kind = kind(file.getName(), mime);
        data.setMime(mime);
        data.setMimeType(kind);
        // Download and media thumbnail URLs use the encoded path; the APK thumbnail below uses the
        // raw path.
        data.setDownloadUrl(UrlUtil.urlEncode(path) + "?category=download");
        if ("image".equals(kind) || "video".equals(kind) || "audio".equals(kind)) {
            data.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=" + kind);
        } else if ("apk".equals(kind)) {
            data.setThumbnailUrl(path + "?filetype=diskapk");
            // Reads the APK's manifest without installing it. For a file that is not a valid
            // package, info is null and the package fields stay unset.
            PackageInfo info = MainApplication.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
            if (info != null) {
                data.setPackageName(info.packageName);
                data.setVersion(info.versionName);
                data.setVersionCode(info.versionCode);
            }
        }
        return data;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        // Takes the lower-cased text after the last dot: Photo.JPG gives jpg, a.tar.gz gives gz,
        // and a name with no dot gives an empty extension.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The MIME type that the file name's extension gives, else fallback.
     */
    static String mime(String name, String fallback) {
        String mime = MimeTypeUtils.getMimeType(extension(name));
        return mime == null ? fallback : mime;
    }

    /**
     * apk, zip, book, document, image, video, audio or other.
     */
    static String kind(String name, String mime) {
        String ext = extension(name);
        if ("apk".equals(ext)) {
            return "apk";
        } else if (ZIP.contains(ext)) {
            return "zip";
        } else if (BOOK.contains(ext)) {
            return "book";
        } else if (DOCUMENT.contains(ext)) {
            return "document";
        } else if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/"))) {
            // Returns the part before the slash, so image/png gives image.
            return mime.substring(0, mime.indexOf('/'));
        }
        return "other";
    }
}
