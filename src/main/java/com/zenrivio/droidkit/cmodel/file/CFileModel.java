/*
 * Serves the file screens from external storage. list builds one folder page in the background and
 * reports where the next page starts, and search wraps FileSearchModel with a stop flag. delete,
 * thumbnail, rename and createFolder act on paths on the caller's thread. The only shared state is
 * stopped, which search clears and stopSearch sets.
 */
package com.zenrivio.droidkit.cmodel.file;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zenrivio.droidkit.cmodel.common.ICFileModel;
import com.zenrivio.droidkit.cmodel.common.ICFileSearchModel;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileClassification;
import com.zenrivio.droidkit.model.file.FileSearchModel;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.BitmapSampler;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's files and folders for the file screens: a folder's page, search, delete, rename, new folder and
 * picture thumbnails.
 */
public class CFileModel implements ICFileModel, ICFileSearchModel {
    /**
     * Written by search and stopSearch and read in the search result callback, possibly on
     * different threads; volatile makes the writes visible.
     */
    private volatile boolean stopped;

    /**
     * callback gets a ResponseListData of FileMetaData: the folder's children [start, start + count), start -1
     * after the last; a root parentId is the storage.
     */
    @Override
    public void list(FileListRequestData request, IConsumer<Object> callback) {
        new RxJavaUtil<FileListRequestData>().syncRun(request, r -> {
            // A root parentId is replaced by the external storage path; any other value is used as
            // a full folder path.
            String parent = FileUtil.isRootDirectory(request.getParentId()) ? Environment.getExternalStorageDirectory().getPath()
                    : request.getParentId();
            List<String> names = FileUtil.list(parent);
            // A missing or unreadable folder lists as empty, which gives an empty page with start
            // -1.
            names = names == null ? new ArrayList<>() : names;
            int start = Integer.parseInt(request.getStart());
            // Long arithmetic keeps start plus a large count from overflowing. Example: 30 names
            // with start 0 and count 20 give end 20 and next start 20; start 20 then gives end 30
            // and next start -1.
            int end = (int) Math.min(names.size(), (long) start + Integer.parseInt(request.getCount()));
            List<FileMetaData> page = new ArrayList<>();
            BuildFileMeta buildFileMeta = new BuildFileMeta();
            for (int i = start; i < end; i++) {
                FileMetaData data = buildFileMeta.getFileMetaData(FileUtil.combine(parent, names.get(i)));
                // Entries BuildFileMeta cannot describe are dropped, so a page may hold fewer than
                // count items while start still advances over the full range.
                if (data != null) {
                    page.add(data);
                }
            }
            ResponseListData<FileMetaData> result = new ResponseListData<>();
            result.setDataList(page);
            result.setStart(end < names.size() ? end : -1);
            return result;
        }, callback);
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        // The url is used when present; the id is taken as the path only when url is null.
        FileUtil.delete(deleteRequestModel.getUrl() != null ? deleteRequestModel.getUrl() : deleteRequestModel.getId());
    }

    /**
     * A small PNG of a picture or video file, else null.
     */
    @Override
    public InputStream thumbnail(String url) {
        String media = FileClassification.getInstance().getFileTypeMedia(FileClassification.getInstance().getMimeTypeFromUrl(url));
        // Pictures and videos are decoded at about 96 by 96; other types, or a failed decode, give
        // null.
        Bitmap bitmap = "image".equals(media) || "video".equals(media) ? BitmapSampler.decodeSampledBitmapFromLocalDisk(url, 96, 96) : null;
        return bitmap == null ? null : new ByteArrayInputStream(BitmapSampler.Bitmap2Bytes(bitmap));
    }

    @Override
    public void search(FileSearchData fileSearchData, IConsumer<Object> callback) {
        // Cleared first, so a stop from an earlier search does not hide this result.
        stopped = false;
        new RxJavaUtil<FileSearchData>().syncRun(fileSearchData, d -> {
            ResponseListData<FileMetaData> result = new ResponseListData<>();
            new FileSearchModel().buildResponseListData(fileSearchData, result);
            return result;
        }, result -> {
            // Checked only when the result arrives: stopSearch does not end FileSearchModel's
            // scan, it only drops the result.
            if (!stopped) {
                callback.accept(result);
            }
        });
    }

    @Override
    public void stopSearch() {
        stopped = true;
    }

    /**
     * path gets the name newName in its folder; false when that name is taken or the rename fails.
     */
    public boolean rename(String path, String newName) {
        File file = new File(path);
        File target = new File(file.getParentFile(), newName);
        // The checks run in order, so a missing source or an existing target gives false without
        // trying the rename. Example: renaming a.txt to b.txt in a folder that already holds b.txt
        // returns false and leaves both files.
        return file.exists() && !target.exists() && file.renameTo(target);
    }

    /**
     * false when the folder exists or cannot be made.
     */
    public boolean createFolder(String parent, String name) {
        return FileUtil.createFolder(parent, name);
    }
}
