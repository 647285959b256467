/*
 * Writes a file or a folder tree into a ZipOutputStream that the caller owns, recursing through
 * add. The caller must finish and close the stream.
 */
package com.zenrivio.droidkit.util.zipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Adds the file or folder at path (a folder with everything in it) to zos, entry names relative to
     * path's parent folder. A missing path adds nothing.
     */
    public static void zipFolder(String path, ZipOutputStream zos) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // Starting from the bare name makes entry names relative: zipping "/sdcard/Music" gives
        // "Music/" and "Music/a.mp3".
        add(file, file.getName(), zos);
    }

    private static void add(File file, String name, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            // A trailing "/" marks a folder entry in the zip format, which also keeps empty
            // folders in the archive.
            ZipEntry entry = new ZipEntry(name + "/");
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            zos.closeEntry();
            // listFiles gives null when the folder cannot be read, and its contents are then left
            // out.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(child, name + "/" + child.getName(), zos);
                }
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        zos.putNextEntry(entry);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zos.write(buffer, 0, n);
            }
        }
        // Each entry must be closed before the next putNextEntry.
        zos.closeEntry();
    }
}
