/*
 * Serves app-related requests. It lists installed non-system apps as JSON, returns app icons as
 * image streams, and turns uploads and deletes into install or uninstall events on the event bus.
 * Generic routing goes through BaseModel.branch. Import and export go to a FileOperation built
 * once in the constructor: its prepare hook checks the upload parameters, and its
 * setUniqueImportResponse hook starts the install and answers with the file's metadata.
 * Installed-app data and icons come from a fresh ApkQuery on each call, so that FileOperation is
 * the only state kept between requests.
 */
package com.zenrivio.droidkit.model.apk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.UninstallApkResponseData;
import com.zenrivio.protocol.request.apk.ApkDeleteRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

public class ApkModel extends BaseModel {

    /**
     * Created in init() by the constructor; importFile and exportFile dereference it, so it must
     * be set before any request arrives.
     */
    private FileOperation fileOperation;

    public ApkModel() {
        init();
    }

    private void init() {
        fileOperation = new FileOperation() {

            // Returns null, which rejects the upload, when sessionId is absent or target is
            // missing or empty. Otherwise the filename is the last path segment, e.g. target
            // "/sdcard/Download/game.apk" gives "game.apk".
            @Override
            public UploadInfo prepare(RequestData requestData) {
                UploadInfo info = new UploadInfo();

                if (requestData.getParameters().containsKey("sessionId")) {
                    info.setSessionId(requestData.getParameters().get("sessionId"));
                } else {
                    return null;
                }

                String path = null;
                if (requestData.getParameters().containsKey("target"))
                    path = requestData.getParameters().get("target");

                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                info.setPath(path);
                File file = new File(path);
                info.setFilename(file.getName());
                // size is optional and parsed as base 10; a non-numeric value makes Long.parseLong
                // throw NumberFormatException out of prepare.
                if (requestData.getParameters().containsKey("size"))
                    info.setSize(Long.parseLong(requestData.getParameters().get("size"), 10));
                return info;
            }

            // Called with the stored file's path once the import completes. It posts the install
            // event first, then answers with the file's metadata as JSON, or null when
            // BuildFileMeta yields nothing.
            @Override
            public String setUniqueImportResponse(String file) {
                installApk(file);
                BuildFileMeta buildFileMeta = new BuildFileMeta();
                FileMetaData fileMetaData = buildFileMeta.getFileMetaData(file);
                Gson gson = new Gson();
                return fileMetaData != null ? gson.toJson(fileMetaData) : null;
            }
        };
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return super.branch(requestData);
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    /**
     * Posts an install event for the given file path; every install takes a new request code from
     * the shared ServerConfig instance.
     */
    public void installApk(String file) {
        AppInstallOrUnInstallEventMessage event = new AppInstallOrUnInstallEventMessage();
        event.setInstall(true);
        event.setTarget(file);
        event.setInstallApkRequestCode(ServerConfig.getInstance().nextInstallApkRequestCode());
        EventBusSendMsg.post(event);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        try {
            Gson gson = new Gson();
            // Any failure in parsing or handling, such as malformed JSON or a body that parses to
            // null and so fails at getPackageName, falls to the catch and is answered as an error
            // object.
            ApkDeleteRequestData apkDeleteRequestData = gson.fromJson(requestData.getJson(), new TypeToken<ApkDeleteRequestData>() {
            }.getType());
            // uninstall only posts the event and returns true, so "ok" means the request was
            // dispatched, not that the package has been removed.
            boolean isSuccess = uninstall(apkDeleteRequestData.getPackageName());
            UninstallApkResponseData uninstallResponse = new UninstallApkResponseData();
            if (isSuccess) {
                uninstallResponse.setResult("ok");
            } else {
                uninstallResponse.setResult("failed");
            }
            responseData.createJson(gson.toJson(uninstallResponse));
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so the map never
            // holds a null value.
            responseData.createJson(new Gson().toJson(Collections.singletonMap("error", String.valueOf(e.getMessage()))));
        }
        return responseData;
    }

    private boolean uninstall(String packageName) {
        AppInstallOrUnInstallEventMessage event = new AppInstallOrUnInstallEventMessage();
        event.setInstall(false);
        event.setTarget(packageName);
        EventBusSendMsg.post(event);

        return true;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        ApkQuery apkQuery = new ApkQuery();
        byte[] bytes;
        ResponseData responseData = new ResponseData();
        // With a diskapk parameter the path names an APK file on storage. Otherwise its first
        // character is dropped and the rest is taken as an installed package name, e.g.
        // "/com.example.app" becomes "com.example.app".
        String path = requestData.getParameters().get("path");
        if (requestData.getParameters().containsKey("diskapk"))
            bytes = apkQuery.getApkIcon(path);
        else
            bytes = apkQuery.queryAppIcon(path.substring(1));
        // Null covers unknown packages, unparseable archives and icon loads that ran out of
        // memory; each is answered as not found.
        if (bytes == null) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("image/png");
        responseData.setInputStream(bis);
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    /**
     * 列表请求
     *
     * @param requestData
     * @return
     */
    @Override
    public ResponseData list(RequestData requestData) {
        ApkQuery apkQuery = new ApkQuery();
        // isAllApp false leaves out system apps and this app itself. ApkQuery.list returns null
        // when the package query fails, and that is sent as a null data list.
        List<AppMetaData> lists = apkQuery.list(AppMetaData.class, false);
        ResponseListData<AppMetaData> response = new ResponseListData<>();
        response.setDataList(lists);
        // start is fixed at -1 because the whole list is returned in one response.
        response.setStart(-1L);
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(response));
        return responseData;
    }
}
