package com.zenrivio.droidkit.model.airmedia;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;

/**
 * Media sent from the desktop (/mediaupload): saved where CreateAlbum puts it, shown to the media
 * scanner, answered with its FileMetaData.
 */
public class AirMediaModel extends BaseModel {

    private final FileOperation fileOperation = new FileOperation() {

        @Override
        public UploadInfo prepare(RequestData request) {
            if (!request.getParameters().containsKey("sessionId")) return null;
            String path = request.getParameters().get("target");
            if (TextUtils.isEmpty(path)) return null;
            UploadInfo info = new UploadInfo();
            info.setSessionId(request.getParameters().get("sessionId"));
            info.setPath(path);
            info.setFilename(new File(path).getName());
            if (request.getParameters().containsKey("size"))
                info.setSize(Long.parseLong(request.getParameters().get("size"), 10));
            return info;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            new SyncFile().syncToDevice(path);
            FileMetaData metaData = new BuildFileMeta().getFileMetaData(path);
            return metaData == null ? null : new Gson().toJson(metaData);
        }
    };

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }
}
