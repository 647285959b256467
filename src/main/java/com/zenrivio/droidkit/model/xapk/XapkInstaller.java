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
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".xapk");
    }

    /**
     * Every entry of zip into dir under its own name; an entry that would leave dir is refused.
     */
    public void unzip(String zip, String dir) throws IOException {
        File root = new File(dir).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
