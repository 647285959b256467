package com.zenrivio.droidkit.model.airmedia;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Media sent from the desktop (/mediaupload): saved where CreateAlbum puts it, shown to the media
 * scanner, answered with its FileMetaData. Files downloaded from a url go to the download folder.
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

    /**
     * Downloads parameter url into the download folder under fileName (else the url's last
     * segment), made unique there, reporting progress (size: the expected length) on the way.
     * Answers {file}; no url or a failed download answers not found.
     */
    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress) {
        Map<String, String> parameters = requestData.getParameters();
        String url = parameters.get("url");
        ResponseData responseData = new ResponseData();
        if (TextUtils.isEmpty(url)) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        String name = parameters.get("fileName");
        name = new File(TextUtils.isEmpty(name) ? Uri.parse(url).getPath() + "" : name).getName();
        String folder = new CreateAlbum().createDownloader();
        String path = FileUtil.comebine(folder, FileUtil.getUniqueFileName(folder, TextUtils.isEmpty(name) ? "download" : name));
        ProgressData progressData = new ProgressData();
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(new File(path).getName());
        progressData.setPath(path);
        try {
            progressData.setContentLength(Long.parseLong(parameters.get("size")));
        } catch (NumberFormatException e) {
            progressData.setContentLength(-1);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            if (connection.getContentLengthLong() >= 0) {
                progressData.setContentLength(connection.getContentLengthLong());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    progressData.setCurrentLength(done);
                    progress.accept(progressData);
                }
            }
            progressData.setTaskEnum(TaskEnum.succeed);
            progress.accept(progressData);
            new SyncFile().syncToDevice(path);
            responseData.createJson(new Gson().toJson(Collections.singletonMap("file", path)));
        } catch (IOException | RuntimeException e) {
            new File(path).delete();
            progressData.setTaskEnum(TaskEnum.failed);
            progress.accept(progressData);
            BuildErrorMessage.notFound(responseData, new Gson());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseData;
    }
}
