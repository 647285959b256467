/*
 * Searches the external storage for files whose names contain a keyword and match a type, then
 * returns one page of their metadata. walk gathers every match in a depth-first walk with entries
 * sorted at each level. isType decides the type through BuildFileMeta's kind and extension.
 * buildResponseListData slices out the page and sets the next start.
 */
package com.zenrivio.droidkit.model.file;

import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds files of a type in the phone's storage (hidden files and folders left out), in path order.
 */
public class FileSearchModel {
    private final BuildFileMeta buildFileMeta = new BuildFileMeta();

    public FileSearchModel() {
    }

    /**
     * Puts the matches [start, start + count) in result's list and the start of the next page, or -1 after
     * the last, in its start.
     */
    public void buildResponseListData(FileSearchData searchData, ResponseListData result) {
        // Every call walks the whole storage again and slices afterwards. A start or count that is
        // not a number throws NumberFormatException.
        long start = Long.parseLong(searchData.getStart());
        long count = Long.parseLong(searchData.getCount());
        List<File> matches = new ArrayList<>();
        String type = TextUtils.isEmpty(searchData.getType()) ? "all" : searchData.getType().toLowerCase(Locale.ROOT);
        // An absent keyword becomes the empty string, which every name contains, so only the type
        // filters.
        String keyword = searchData.getKeyword() == null ? "" : searchData.getKeyword().toLowerCase(Locale.ROOT);
        walk(Environment.getExternalStorageDirectory(), type, keyword, matches);
        List<FileMetaData> page = new ArrayList<>();
        for (long i = Math.max(0, start); i < matches.size() && i < start + count; i++) {
            FileMetaData data = buildFileMeta.getFileMetaData(matches.get((int) i).getPath());
            if (data != null) {
                page.add(data);
            }
        }
        result.setDataList(page);
        // For example, with start 20 and count 10: 25 matches return items 20 to 24 and set start
        // to -1, while 40 matches set the next start to 30.
        result.setStart(start + count < matches.size() ? start + count : -1);
    }

    private void walk(File folder, String type, String keyword, List<File> matches) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        // Sorting compares paths, so the order is the same on every call and pages line up.
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, type, keyword, matches);
            } else if (child.getName().toLowerCase(Locale.ROOT).contains(keyword) && isType(child.getName(), type)) {
                matches.add(child);
            }
        }
    }

    private static boolean isType(String name, String type) {
        String kind = BuildFileMeta.kind(name, BuildFileMeta.mime(name, null));
        // "document" also covers books, while "document_not_book" leaves them out. Any other type
        // matches either a kind such as image or an exact extension such as pdf.
        switch (type) {
            case "all":
                return true;
            case "document":
                return "document".equals(kind) || "book".equals(kind);
            case "document_not_book":
                return "document".equals(kind);
            default:
                return type.equals(kind) || type.equals(BuildFileMeta.extension(name));
        }
    }
}
