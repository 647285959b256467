/*
 * Completes a received file. putData checks that the path in the target parameter exists. If it
 * does, putData posts a finished receive entry to the transfer progress cache, asks SyncFile to
 * sync that path, and posts an install event when the install header reads true. Whether or not
 * the file exists, it answers with a small JSON object that names the file and says save ok or
 * save error.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import android.text.TextUtils;

import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;

public class RestoreFile {

    /**
     * The target parameter must be a String path; a missing value makes new File throw a
     * NullPointerException, and a non-string value makes the cast fail.
     */
    public String putData(RequestData requestData) {
        String filePath = (String) requestData.getParameters().get("target");
        File file = new File(filePath);
        boolean ok = file.exists();
        if (ok) {
            UploadInfo info = new UploadInfo();
            info.setFilename(file.getName());
            info.setFolder(file.getParentFile()
                               .getAbsolutePath());
            info.setModifyTime(file.lastModified());
            info.setPath(file.getAbsolutePath());
            info.setSize(file.length());
            info.setSessionId(System.currentTimeMillis() + "");
            notifyUI(requestData.getProgressData(), info);

            new SyncFile()
                    .syncToDevice(file.getAbsolutePath());

            LogMessagerUtil.debug(this.getClass(), "刷新文件数据库：" + file.getAbsolutePath());

            // Boolean.parseBoolean accepts true in any letter case; any other value, or a missing
            // header, skips the install event.
            if (requestData.getHeaders()
                           .containsKey("install") && Boolean.parseBoolean((String) requestData.getHeaders()
                                                                                      .get("install"))) {
                AppInstallOrUnInstallEventMessage msg = new AppInstallOrUnInstallEventMessage();
                msg.setInstall(true);
                msg.setTarget(file.getAbsolutePath());
                msg.setInstallApkRequestCode(ServerConfig.getInstance()
                                                         .nextInstallApkRequestCode());
                EventBusSendMsg.post(msg);
            }
        }

        StringBuilder stringBuilder = new StringBuilder("{\"file\":\"");
        // Backslashes are doubled before quotes are escaped, so a path x"y is written as x\"y; in
        // the other order, the backslash added for the quote would be doubled as well.
        stringBuilder.append(file.getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\""));
        stringBuilder.append("\",\"message\":\"save ");
        stringBuilder.append(ok ? "ok" : "error");
        stringBuilder.append("\"}");
        return stringBuilder.toString();
    }

    /**
     * 屏蔽.开头的 隐藏目录或隐藏文件
     */
    private String removeHideFolder(String path) {
        // Each slash-separated segment loses one leading dot and gets a slash in front, so
        // a/.b/..c becomes /a/b/.c.
        String[] allpath = path.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < allpath.length; i++) {
            if (allpath[i].startsWith(".")) {
                allpath[i] = allpath[i].substring(1);
            }
            stringBuilder.append("/");
            stringBuilder.append(allpath[i]);
        }
        path = stringBuilder.toString();
        return path;
    }

    /**
     * update UI progress status
     */
    private void notifyUI(final ProgressData progressDataReceive, UploadInfo file) {
        // A null progress object is replaced by a new one marked as coming from client; otherwise
        // the caller's object is changed in place and posted.
        ProgressData progressData = progressDataReceive;
        if (progressData == null) {
            progressData = new ProgressData();
            progressData.setFrom("client");
        }
        progressData.setType(ProgressDataType.receive);
        // Running is overwritten with succeed further down before the single post, so only the
        // succeed state ever reaches the cache.
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(file.getFilename());
        // The explicit path wins, and folder and filename are combined only when it is empty.
        if (!TextUtils.isEmpty(file.getPath())) {
            progressData.setPath(file.getPath());
        }
        else {
            progressData.setPath(FileUtil.combine(file.getFolder(), file.getFilename()));
        }
        // A size of zero, whether the file is empty or its size is unknown, falls back to the
        // length read from disk at the chosen path.
        if (file.getSize() > 0) {
            progressData.setContentLength(file.getSize());
        }
        else {
            progressData.setContentLength(new File(progressData.getPath()).length());
        }
        progressData.setTaskEnum(TaskEnum.succeed);
        TransferProgressCacheManager.getInstance()
                                    .post(progressData);
    }
}
