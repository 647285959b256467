/*
 * Blocking file-system helpers that work on plain paths: naming, listing, copying, creating,
 * deleting, sizing, reading and writing. The recursive operations (copyFolder, deleteFolder,
 * getFolderSize) walk folders through listFiles, which gives an empty array for a non-folder, so
 * the recursion stops at files. Failures come back as false, null or 0 instead of exceptions, and
 * writes first create any missing parent folders.
 */
package com.zenrivio.droidkit.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

    /**
     * A null name counts as empty, so the result is built from dir alone instead of throwing.
     */
    public static String combine(String dir, String name) {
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
        // With dot > 0 the name splits at its last dot, but a leading dot stays part of the name:
        // a taken "a.tar.gz" becomes "a.tar (1).gz", and ".nomedia" becomes ".nomedia (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int n = 1;
        String candidate;
        // n counts up from 1, checking the disk each round: with "photo.jpg" and "photo (1).jpg"
        // both present, the loop tries (1) and then returns "photo (2).jpg".
        do {
            candidate = base + " (" + n++ + ")" + ext;
        } while (new File(dir, candidate).exists());
        return candidate;
    }

    /**
     * The child names of dir in name order (case ignored), or null when dir is not a folder.
     */
    public static List<String> list(String dir) {
        // File.list gives null when dir is missing, is not a folder or cannot be read.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add or
        // remove entries.
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * The children of dir, empty when it is not a folder.
     */
    public static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Copies a file; the target's folders are created. False when the source is no file or the copy fails.
     */
    public static boolean copyFile(String source, String target) {
        File src = new File(source);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(target);
        // Skipped for a bare file name, which has no parent folder to create.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 64 KiB.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Gives the target the source's modification time once the data is written.
            dst.setLastModified(src.lastModified());
            return true;
        } catch (IOException e) {
            // The streams are already closed at this point, so the partial target can be removed.
            dst.delete();
            return false;
        }
    }

    /**
     * Copies a folder with everything in it.
     */
    public static boolean copyFolder(String source, String target) {
        File src = new File(source);
        // The target folder must already exist or be creatable; otherwise nothing is copied.
        if (!src.isDirectory() || !(new File(target).isDirectory() || new File(target).mkdirs())) {
            return false;
        }
        for (File child : listFiles(source)) {
            String to = combine(target, child.getName());
            // Recurses per child and stops at the first failure, leaving whatever was already
            // copied in place.
            if (!(child.isDirectory() ? copyFolder(child.getPath(), to) : copyFile(child.getPath(), to))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the folder name in parent; false when it already exists or cannot be made.
     */
    public static boolean createFolder(String parent, String name) {
        File folder = new File(parent, name == null ? "" : name);
        // The empty-name check comes first, so a null or empty name never makes mkdirs run on
        // parent itself; mkdirs also creates any missing folders above the new one.
        return !TextUtils.isEmpty(name) && !folder.exists() && folder.mkdirs();
    }

    /**
     * Deletes a file or a folder with everything in it; false when nothing was there or it stays.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // deleteFolder also removes a plain file and reports nothing, so success is judged by
        // whether the path is gone afterwards.
        deleteFolder(path);
        return !file.exists();
    }

    public static void deleteFolder(String path) {
        File file = new File(path);
        // Children go first because File.delete fails on a folder that still has entries.
        if (file.isDirectory()) {
            for (File child : listFiles(path)) {
                deleteFolder(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * The bytes of a file or of all files in a folder; 0 for null.
     */
    public static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            // File.length gives 0 for a path that does not exist, so vanished children add
            // nothing.
            return file.length();
        }
        long size = 0;
        for (File child : listFiles(file.getPath())) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * A text file's content, its lines joined by "\n" when keepLineBreaks, else run together; null when unreadable.
     */
    public static String getFile(String path, boolean keepLineBreaks) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops each terminator (\n, \r or \r\n), so "a\r\nb\n" reads as "a\nb", or
            // as "ab" when keepLineBreaks is false; no trailing newline is kept.
            while ((line = reader.readLine()) != null) {
                if (keepLineBreaks && sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            // Also covers a missing file, because FileNotFoundException is an IOException.
            return null;
        }
    }

    public static boolean saveFile(String path, String text) {
        // A null text writes an empty file instead of failing.
        return saveFile(path, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes bytes to path, replacing it; its folders are created.
     */
    public static boolean saveFile(String path, byte[] bytes) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Behaves exactly like saveFile with bytes.
     */
    public static boolean saveOriginFile(String path, byte[] bytes) {
        return saveFile(path, bytes);
    }
}
