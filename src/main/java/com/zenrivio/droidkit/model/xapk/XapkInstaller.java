/*
 * Recognizes XAPK archives by their file extension and extracts every entry of a zip into a
 * folder. Each file streams through a 64 KB buffer, a directory entry only creates its folder, and
 * an optional Progress hears about each entry once it is handled.
 */
package com.zenrivio.droidkit.model.xapk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * XAPK archives: split APKs and a manifest.json in one zip.
 */
public class XapkInstaller {

    public boolean xapk(String path) {
        // The match ignores case, so "App.XAPK" counts. A null path is never an XAPK.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".xapk");
    }

    /**
     * Writes every entry of the zip into dir under its own name (folders made as needed).
     */
    public void unzip(String zip, String dir) throws IOException {
        unzip(zip, dir, null);
    }

    /**
     * As unzip; done (if not null) gets the count of entries handled so far and their total.
     */
    public void unzip(String zip, String dir, Progress done) throws IOException {
        // The try-with-resources block closes the zip even when an entry fails. An IOException
        // stops the extraction at that entry, and the files written before it stay on disk.
        try (ZipFile zipFile = new ZipFile(zip)) {
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here because a zip may list a file before its folder
                    // entry, or with no folder entry at all.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                if (done != null) {
                    // The count also rises for folder entries, so it ends equal to zipFile.size().
                    // For example, three entries report 1/3, 2/3 and 3/3.
                    done.update(++count, zipFile.size());
                }
            }
        }
    }

    public interface Progress {
        void update(int done, int total);
    }
}
