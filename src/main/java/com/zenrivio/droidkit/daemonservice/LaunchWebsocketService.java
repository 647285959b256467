/*
 * Starts the websocket server on the configured socket and trash-scan ports and answers text
 * commands from the client. "ready" and "start" get fixed replies, with "start" also launching a
 * cache scan, and "close" closes the connection; any message containing "task" is parsed as a
 * TaskBean that chooses a big-file or cache scan. Each file a scan finds is sent back as a JSON
 * TrashCacheBean with its path, size and guessed content type. A failed start triggers one retry
 * after a one-second pause.
 */
package com.zenrivio.droidkit.daemonservice;

import android.text.TextUtils;

import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.trashcache.TaskBean;
import com.zenrivio.droidkit.trashcache.TaskType;
import com.zenrivio.droidkit.trashcache.TrashCacheBean;
import com.zenrivio.droidkit.trashcache.TrashCacheUtils;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.log.ConnectLogMessage;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.StartWebsocketService;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

public class LaunchWebsocketService {
    private StartWebsocketService startWebsocketService;
    private int retryCount;
    /**
     * Takes the HTTP launcher's class name, so log lines from both launchers share the same tag.
     */
    private static final String TAG = LaunchHttpService.class.getName();

    LaunchWebsocketService() {
        startWebsocketService = new StartWebsocketService();
    }

    public void launch() {
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        int port = Integer.valueOf(ServerConfig.getInstance().getSocketPort());
        int trashSocketPort = ServerConfig.getInstance().getTrashSocketPort();

        // The handler's return value is the reply text for the received message.
        startWebsocketService.Start(port, trashSocketPort, (back, msg) -> {
            String sendMsg = null;
            switch (msg) {
                case "ready":
                    sendMsg = "I'm ready";
                    break;

                case "start":
                    sendMsg = "Scan Success";
                    // Directories are skipped; the content type is guessed from the file name
                    // through URLConnection's file name map and can be null for an unknown
                    // extension.
                    TrashCacheUtils.startScan(TaskType.cache, (path, size) -> {
                        File scanFile = new File(path);
                        if (scanFile.isDirectory()) {
                            return;
                        }
                        String fileType = URLConnection.getFileNameMap().getContentTypeFor(path);

                        back.send(FastTransJson.toJson(new TrashCacheBean(path, size, fileType)));
                    });
                    break;
                case "close":
                    /**关闭socket连接*/
                    back.close();
                    break;
                default:
                    break;
            }
            // Checked separately from the switch above, so any message containing "task" is
            // treated as a task command and sets the reply to "Scan Success".
            if (msg.contains("task")) {
                /**垃圾扫描任务命令*/
                sendMsg = "Scan Success";
                TaskBean taskBean = null;
                try {
                    taskBean = FastTransJson.fromToJson(msg, TaskBean.class);
                } catch (Exception e) {
                }
                // text that is no task JSON, or names no known type, starts nothing and gets no reply
                if (taskBean == null || taskBean.getType() == null) {
                    return null;
                }
                switch (taskBean.getType()) {
                    case big:
                        // The minimum size is set on TrashCacheUtils before scanning, so the
                        // big-file scan uses this task's threshold.
                        TrashCacheUtils.setMinsize(taskBean.getMinsize());
                        TrashCacheUtils.startScan(taskBean.getType(), (path, size) -> {
                            File scanFile = new File(path);
                            if (scanFile.isDirectory()) {
                                return;
                            }
                            String fileType = URLConnection.getFileNameMap().getContentTypeFor(path);

                            back.send(FastTransJson.toJson(new TrashCacheBean(path, size, fileType)));
                        });
                        break;

                    case cache:
                        final TaskBean finalTaskBean = taskBean;
                        TrashCacheUtils.startScan(finalTaskBean.getType(), (path, size) -> {
                            File scanFile = new File(path);
                            if (scanFile.isDirectory()) {
                                return;
                            }
                            String fileType = URLConnection.getFileNameMap().getContentTypeFor(path);
                            // Only files whose content type passes checkFileType against the
                            // task's fileTypes are sent.
                            if (!checkFileType(finalTaskBean.getFileTypes(), fileType)) {
                                return;
                            }
                            LogMessagerUtil.debug(getClass(), "trash:" + path);
                            back.send(FastTransJson.toJson(new TrashCacheBean(path, size, fileType)));
                        });
                        break;

                    default:
                        break;
                }
            }
            return sendMsg;
        }, data -> null, flag -> {
            if (flag) {
                new ConnectLogMessage().webSocketListening();
            } else {
                LogMessagerUtil.logERROR(TAG, "start websocket failed");
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                retryLaunch();
            }
        });
    }

    /**
     * True when a listed type equals the content type, or when the content type is null or empty
     * and the list contains "other". Example: ["image/png", "other"] accepts "image/png" and the
     * null type of an unknown extension but rejects "text/plain"; an empty list always gives
     * false.
     */
    private boolean checkFileType(List<String> fileTypes, String typeStr) {
        for (String type : fileTypes) {
            if (type.equals(typeStr)) {
                return true;
            }
            if (TextUtils.isEmpty(typeStr) && type.equals("other")) {
                return true;
            }
        }
        return false;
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
