package com.zenrivio.droidkit.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static String comebine(String dir, String name) {
        return new File(dir, name == null ? "" : name).getPath();
    }

    /**
     * A missing or "/" parent id stands for the storage root.
     */
    public static boolean isRootDirectory(String path) {
        return TextUtils.isEmpty(path) || "/".equals(path) || "\\".equals(path);
    }

    /**
     * The name itself when it is free in dir, else "name (n).ext" with the first free n.
     */
    public static String getUniqueFileName(String dir, String name) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int n = 1;
        String candidate;
        do {
            candidate = base + " (" + n++ + ")" + ext;
        } while (new File(dir, candidate).exists());
        return candidate;
    }
}
