/*
 * Starts the embedded HTTP server on the configured port and wires in the callbacks it needs: a
 * save-path resolver that turns upload request parameters into a destination file path, a provider
 * of an output stream for a fixed app's content provider path, a request handler and a progress
 * sink. The resolver picks the file name by route, decodes it once, keeps it inside the album base
 * directory and, for non-multipart uploads, makes it unique. If the server reports a failed start,
 * one more attempt follows after a one-second pause.
 */
package com.zenrivio.droidkit.daemonservice;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.servicecenter.ServerCenterManager;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.SystemUtils;
import com.zenrivio.droidkit.util.log.ConnectLogMessage;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.StartHttpService;

import fi.iki.elonen.SavePathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.net.URLDecoder;

public class LaunchHttpService {
    private StartHttpService startHttpService = null;
    private ServerCenterManager serverCenterManager = null;
    private int retryCount;
    private static final String TAG = LaunchHttpService.class.getName();

    /**
     * Package-private, so instances are created only from within this package.
     */
    LaunchHttpService() {
        startHttpService = new StartHttpService();
        serverCenterManager = new ServerCenterManager();
    }

    /**
     * Resets the retry counter so each external launch gets its own single retry.
     */
    public void launch() {
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        // Receives the request's parameters; the "uri" entry is the route and decides how the name
        // is found, and dstBaseDir comes from CreateAlbum.create.
        SavePathManager.getInstance().register(urlParams -> {
            CreateAlbum album = new CreateAlbum();
            String prefix = urlParams.get("uri");
            String dstBaseDir = album.create(prefix, urlParams);
            String nickName = null;
            boolean multipart = false;
            boolean decoded = false;
            // For these routes the "path" parameter carries a client path whose last segment
            // becomes the name; "merge" decides multipart, and parseBoolean yields false for
            // anything other than "true" in any letter case.
            if (prefix.contains("/restore/file") || prefix.contains("/newwhatsappmedialist")) {
                multipart = true;
                nickName = urlParams.get("path");
                try {
                    multipart = Boolean.parseBoolean(urlParams.get("merge"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    nickName = URLDecoder.decode(nickName, "UTF-8");
                    decoded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Backslashes become slashes and only the text after the last slash is kept, so
                // "dir\sub\a.txt" yields "a.txt".
                if (!nickName.startsWith("/") && !nickName.startsWith("\\")) {
                    nickName = "/" + nickName;
                }

                while (nickName.contains("\\")) {
                    nickName = nickName.replace("\\", "/");
                }

                if (nickName.contains("/")) {
                    nickName = nickName.substring(nickName.lastIndexOf("/") + 1);
                }


            } else if (prefix.contains("/restore/")) {
                multipart = false;
                nickName = prefix.split("/")[2];
            } else if (prefix.contains("/googlebackupinsert")) {
                multipart = true;
                nickName = urlParams.get("filename");
            }

            // An explicit fileName_url parameter overrides any route-derived name and is decoded
            // below.
            if (urlParams.containsKey("fileName_url")) {
                nickName = urlParams.get("fileName_url");
                decoded = false;
            }

            // These fallbacks apply only when no name was found yet, checking "filename" before
            // "fileName".
            if (TextUtils.isEmpty(nickName) && urlParams.containsKey("filename")) {
                nickName = urlParams.get("filename");
            }

            if (TextUtils.isEmpty(nickName) && urlParams.containsKey("fileName")) {
                nickName = urlParams.get("fileName");
            }

            // A name the route branch above decoded already is not decoded twice ("a%2Bb" -> "a+b").
            if (!decoded) {
                try {
                    nickName = URLDecoder.decode(nickName, "utf-8");//解码文件名，防止中文乱码
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Keeps names that would resolve outside dstBaseDir from reaching the combined path.
            nickName = nameInsideBase(dstBaseDir, nickName);

            // Non-multipart saves get a unique name within the base directory unless it lies under
            // the fixed app data path; multipart saves skip that step and use the name as given.
            if (!multipart) {
                if (!dstBaseDir.startsWith("/data/data/com.fwhatsapp")) {
                    nickName = FileUtil.getUniqueFileName(dstBaseDir, nickName);
                }

                return FileUtil.combine(dstBaseDir, nickName);
            } else {
                return FileUtil.combine(dstBaseDir, nickName);
            }
        });

        // Supplies the stream for a given path: opens the app, deletes at the provider URI, then
        // opens the same URI for writing; an open failure yields null.
        SavePathManager.getInstance().setWhatsAppCallBack(path -> {
            try {

                SystemUtils.openApp(MainApplication.getContext(), "com.fwhatsapp");
                int deletedRows = MainApplication.getContext().getContentResolver().delete(Uri.parse("content://com.shc.AppFileProvider.whatsapp" + path), "", new String[]{});
                if (deletedRows == 0) {
                    LogMessagerUtil.debug(getClass(), "已删除WhatsApp数据库");
                } else {
                    LogMessagerUtil.debug(getClass(), "删除异常");
                }
                return MainApplication.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse("content://com.shc.AppFileProvider.whatsapp" + path), "w").createOutputStream();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        });

        String port = ServerConfig.getInstance().getPort();
        // The start callback reports the result; on failure it waits one second and calls
        // retryLaunch, which registers both callbacks again and restarts.
        startHttpService.Start(Integer.parseInt(port), requestData -> serverCenterManager.handler(requestData), success -> {
            if (success) {
                new ConnectLogMessage().httpListening();
            } else {
                LogMessagerUtil.logERROR(TAG, "start http servie failed:");
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                retryLaunch();
            }
        }, progressData -> {
            if (progressData != null) {
                TransferProgressCacheManager.getInstance().post(progressData);
            }
        });
    }

    /**
     * Returns the name unchanged when its canonical path is the base or lies below it; otherwise,
     * or when canonicalising fails, it keeps only the last path segment. Example: base "/sdcard/a"
     * with name "../b/c.txt" resolves to "/sdcard/b/c.txt", which is outside, so "c.txt" is
     * returned; a bare ".." becomes "".
     */
    private static String nameInsideBase(String baseDir, String name) {
        if (name == null || baseDir == null) {
            return name;
        }
        try {
            File base = new File(baseDir).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/sdcard/ab" from passing as inside
            // "/sdcard/a".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String target = new File(base, name).getCanonicalPath();
            if (target.equals(basePath) || target.startsWith(prefix)) {
                return name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String plain = name.replace("\\", "/");
        plain = plain.substring(plain.lastIndexOf('/') + 1);
        if (plain.equals("..") || plain.equals(".")) {
            plain = "";
        }
        return plain;
    }

    /**
     * Opens the content URI in "w" mode, writes an empty array and syncs the descriptor before
     * closing; errors are printed and swallowed.
     */
    private void clearDbCache(String path) {
        try {

            FileOutputStream stream = MainApplication.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse(path), "w").createOutputStream();
            stream.write(new byte[]{});
            stream.flush();
            stream.getFD().sync();
            stream.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (SyncFailedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With retryCount reset to 0 by launch, the first failure makes it 1 and retries; a second
     * failure makes it 2 and stops.
     */
    private void retryLaunch() {
        /**retry once after a failed start.*/
        if (++retryCount < 2) {
            internalLaunch();
        }
    }
}
