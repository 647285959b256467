/*
 * Base class for the photo, video and audio route models. Each subclass supplies db(), and the
 * shared list, delete, erase and eigenvalue handlers work through it, while the pack routes are
 * handed to a new FileModel. All uploads go through one FileOperation: its prepare accepts the
 * file at the target parameter as it is, and its response syncs the file and returns the file's
 * metadata. read() never returns null, so handlers can call MediaRequestData getters directly.
 */
package com.zenrivio.droidkit.model.media;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.db.IOperaDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileModel;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.CalculateEigenvalue;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.media.MediaRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the photo, video and audio routes share: lists paged from db, uploads saved where CreateAlbum put
 * them, deletes of a file with its media item, erase, FileModel's packs and the files' fingerprints.
 */
public abstract class MediaModel<T> extends BaseModel {
    protected final Gson gson = new Gson();
    /**
     * This FileOperation is shared by importFile, delete and VideoModel's play. Unlike the SD card
     * import, prepare never moves the file or sets its size.
     */
    protected final FileOperation fileOperation = new FileOperation() {

        @Override
        public UploadInfo prepare(RequestData request) {
            String target = request.getParameters().get("target");
            // A missing target returns null, and FileOperation decides the reply.
            if (TextUtils.isEmpty(target)) return null;
            UploadInfo info = new UploadInfo();
            info.setSessionId(request.getParameters().get("sessionId"));
            info.setPath(target);
            info.setFilename(new File(target).getName());
            return info;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            new SyncFile().syncToDevice(path);
            FileMetaData metaData = new BuildFileMeta().getFileMetaData(path);
            return metaData == null ? null : gson.toJson(metaData);
        }
    };

    /**
     * Subclasses return a new db object on every call, so nothing is cached between requests.
     */
    protected abstract IOperaDb<T> db();

    protected static MediaRequestData read(RequestData request) {
        // A missing or unparsable body becomes an empty MediaRequestData, whose getters then
        // return their defaults.
        MediaRequestData data = FastTransJson.fromToJson(request.getJson(), MediaRequestData.class);
        return data == null ? new MediaRequestData() : data;
    }

    /**
     * A PNG picture, or 404 for none.
     */
    protected ResponseData png(byte[] bytes) {
        if (bytes == null) {
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("image/png");
        responseData.setInputStream(new ByteArrayInputStream(bytes));
        responseData.setContentLength(bytes.length);
        return responseData;
    }

    /**
     * The items [start, start + count) of the album albumId (null: all).
     */
    protected List<T> items(String albumId, int start, int count) {
        // start and count are passed to the db as strings. AudioModel overrides this method with a
        // slice of its cache.
        return db().pageQuery(String.valueOf(start), String.valueOf(count), albumId);
    }

    /**
     * JSON {start, count, albumId}: a page of items; start of the next page, -1 after the last.
     */
    @Override
    public ResponseData list(RequestData request) {
        MediaRequestData query = read(request);
        // A missing start means 0 and a missing count means no limit. A non-numeric value makes
        // parseInt throw NumberFormatException out of the handler.
        int start = query.getStart() == null ? 0 : Integer.parseInt(query.getStart());
        int count = query.getCount() == null ? Integer.MAX_VALUE : Integer.parseInt(query.getCount());
        List<T> items = items(query.getAlbumId(), start, count);
        ResponseListData<T> page = new ResponseListData<>();
        page.setDataList(items);
        // A short page marks the end. For example, with start 20 and count 10, ten items give a
        // next start of 30 and seven items give -1. The long cast keeps start + count from
        // overflowing when count is Integer.MAX_VALUE.
        page.setStart(items.size() < count ? -1 : (long) start + count);
        return json(page);
    }

    /**
     * JSON {delData: [{id, url}]}: the ids deleted, 404 when none was there.
     */
    @Override
    public ResponseData delete(RequestData request) {
        List<String> deleted = new ArrayList<>();
        List<MediaRequestData.Item> items = read(request).getDelData();
        if (items != null) {
            for (MediaRequestData.Item item : items) {
                // Only ids for which deleteFileAndDbRecord returns true are listed. It receives
                // the id, this model's db and the file url.
                if (fileOperation.deleteFileAndDbRecord(item.getId(), db(), item.getUrl())) {
                    deleted.add(item.getId());
                }
            }
        }
        // A missing delData, or one where nothing was deleted, is answered with 404 rather than an
        // empty list.
        return deleted.isEmpty() ? notFound() : json(deleted);
    }

    @Override
    public ResponseData erase(RequestData request) {
        // The outcome goes into the JSON body as code 200 or 500.
        return json(db().erase() ? new ReturnData("success", 200) : new ReturnData("failed", 500));
    }

    @Override
    public ResponseData importFile(RequestData request) {
        return fileOperation.importFile(request);
    }

    @Override
    public ResponseData preparePack(RequestData request) {
        return new FileModel().preparePack(request);
    }

    @Override
    public ResponseData pack(RequestData request) {
        return new FileModel().pack(request);
    }

    /**
     * JSON {path, blockSize}: the file's fingerprint (blocks of 1024 bytes when no size is given).
     */
    @Override
    public ResponseData eigenvalue(RequestData request) {
        MediaRequestData query = read(request);
        if (query.getPath() == null || !new File(query.getPath()).isFile()) {
            return notFound();
        }
        // A blockSize of 0 or less, including a missing one, falls back to 1024.
        return json(CalculateEigenvalue.calculate(query.getPath(), query.getBlockSize() > 0 ? query.getBlockSize() : 1024));
    }
}
