package com.zenrivio.droidkit.cache.delmedia;

import android.os.Environment;

import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 待删除媒体文档数据数据管理类
 */
public class DelMediaCacheManager {

    public Map<String, List<String>> photoListMap;                 //图片
    public Set<String> videoSets;                     //视频
    public Set<String> audioSets;                     //音频
    public volatile boolean finish;
    private ThreadPoolExecutor threadPoolExecutor;

    private static volatile DelMediaCacheManager instance;

    public  static DelMediaCacheManager getInstance(){
        if (instance == null) {
            synchronized (DelMediaCacheManager.class) {
                if (instance == null) {
                    instance = new DelMediaCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Blocks the caller until the scan ends. Each call builds new collections and a new pool, so
     * earlier results are dropped.
     */
    public void startScan(){
        finish = false;
        photoListMap = new HashMap<>();
        videoSets = new HashSet<>();
        audioSets = new HashSet<>();
        // With an unbounded queue, extra tasks wait in the queue. The pool stays at its 20 core
        // threads and never grows toward 50. A thread idle for a second ends, so none outlives the
        // scan.
        threadPoolExecutor = new ThreadPoolExecutor(20, 50, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        scan(Environment.getExternalStorageDirectory());
        // Polls every 2 seconds until every queued task has run (a folder's task queues its
        // subfolders before it completes). finish becomes true only after that.
        while (threadPoolExecutor.getCompletedTaskCount() < threadPoolExecutor.getTaskCount()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        finish = true;
    }

    private void scan(File file) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            checkMedia(file);
        } else if (file.isDirectory()) {
            // Files directly in this directory are checked on the current thread. Each
            // subdirectory becomes its own pool task.
            for (File child : FileUtil.listFiles(file.getAbsolutePath())) {
                if (child.isDirectory()) {
                    threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            scan(child);
                        }
                    });
                } else {
                    if (child.isFile()) {
                        checkMedia(child);
                    }
                }
            }
        }
    }

    /**
     * Synchronized because pool threads add to the shared map and sets at the same time.
     */
    private synchronized void checkMedia(File file) {
        String fileType = getFileType(file.getAbsolutePath());
        if (fileType != null && fileType.startsWith("image")) {
            // Images are grouped by parent folder. Videos and audio are flat sets of absolute
            // paths.
            if (!photoListMap.containsKey(file.getParent())) {
                photoListMap.put(file.getParent(), new ArrayList<>());
            }
            photoListMap.get(file.getParent()).add(file.getAbsolutePath());
        } else if (fileType != null && fileType.startsWith("video")) {
            videoSets.add(file.getAbsolutePath());
        } else if (fileType != null && fileType.startsWith("audio")) {
            audioSets.add(file.getAbsolutePath());
        }
    }


    private String getFileType(String path) {
        try {
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
            // the whole path is passed. Any exception yields null, and the file is then ignored.
            return MimeTypeUtils.getMimeType(path.substring(path.lastIndexOf(".") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
