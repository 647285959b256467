/*
 * Classifies files by name and MIME type through one shared instance. getMimeTypeFromUrl turns a
 * path's extension into a MIME type through MimeTypeUtils, and getFileTypeMedia sorts a MIME type
 * into a media category by substring tests.
 */
package com.zenrivio.droidkit.model.file;

import com.zenrivio.droidkit.util.MimeTypeUtils;

import java.util.Locale;

/**
 * Kinds of files by their names: the MIME type from the extension, and the media type of a MIME type.
 */
public class FileClassification {
    private static final FileClassification INSTANCE = new FileClassification();

    public static FileClassification getInstance() {
        return INSTANCE;
    }

    /**
     * The MIME type of the path's extension, or null.
     */
    public String getMimeTypeFromUrl(String path) {
        // Only the last path segment is used, so dots in folder names are ignored; for example,
        // a/b.tar.GZ looks up gz.
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeUtils.getMimeType(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * word, excel, ppt, pdf, text, book, image, audio, video, apk or "" for another or no MIME type.
     */
    public String getFileTypeMedia(String mimeType) {
        String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT);
        // The order of the tests matters. Word is tested first, so application/rtf and text/rtf
        // count as word, and text/csv is caught as excel before the text/plain test.
        if (mime.contains("msword") || mime.contains("wordprocessing") || mime.contains("opendocument.text") || mime.contains("rtf")) {
            return "word";
        } else if (mime.contains("excel") || mime.contains("spreadsheet") || mime.equals("text/csv")) {
            return "excel";
        } else if (mime.contains("powerpoint") || mime.contains("presentation")) {
            return "ppt";
        } else if (mime.equals("application/pdf")) {
            return "pdf";
        } else if (mime.startsWith("text/plain")) {
            return "text";
        } else if (mime.contains("epub") || mime.contains("mobipocket") || mime.contains("fictionbook")) {
            return "book";
        } else if (mime.equals("application/vnd.android.package-archive")) {
            return "apk";
        }
        int slash = mime.indexOf('/');
        String type = slash < 0 ? "" : mime.substring(0, slash);
        return type.equals("image") || type.equals("audio") || type.equals("video") ? type : "";
    }
}
