/*
 * Serves the share feature's requests: request dispatches on the method parameter to return a
 * stored share list as JSON, stream the app's own APK as a download, or return the bundled index
 * page as HTML. saveFlyShare writes a list of file metadata as JSON under a share id, and list
 * reads it back by the shareid parameter, so a save must come before a successful list for that
 * id. skipToFlyShareActivity opens the share screen carrying the same id.
 */
package com.zenrivio.droidkit.model.flyshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.apk.ApkQuery;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.servicecenter.ResponseError;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.SavePreference;
import com.zenrivio.droidkit.util.SaveTimeLimit;
import com.zenrivio.droidkit.view.flyshare.FlyShareActivity;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class FlyShareModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData data = null;
        // The method parameter selects the handler; a value that matches no case leaves data null,
        // and null is what the caller receives.
        String method = requestData.getParameters().get("method");

        switch (method) {
            case "sharemeapk":
                data = sharemeapk();
                break;

            case "list":
                data = list(requestData);
                break;

            case "flyshareindex":
                data = flyshareindex();
                break;

            default:
                break;
        }
        return data;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        // shareid is used as the preference key, the same key saveFlyShare writes under, so only
        // lists saved through that method are found here.
        String shareId = requestData.getParameters().get("shareid");
        String json = SavePreference.getStr(MainApplication.getContext(), shareId);
        ResponseData responseData = new ResponseData();

        // A missing or empty stored string (unknown id, or nothing saved yet) produces a not-found
        // error body instead of an empty JSON reply.
        if (TextUtils.isEmpty(json)) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }

        // The stored string is already the JSON written by saveFlyShare, so it is passed through
        // without being parsed or rebuilt.
        responseData.createJson(json);
        return responseData;
    }

    /**
     * 保存flyshare的资源
     */
    public boolean saveFlyShare(String shareId, List<FileMetaData> fileMetaDatas) {
        // A null or empty list is rejected with false and nothing is written, so list keeps
        // reporting not found for that id.
        if (fileMetaDatas == null || fileMetaDatas.size() == 0) {
            return false;
        }
        String json = FastTransJson.toJson(fileMetaDatas);
        // The current time is saved together with the JSON under the same key, handed to
        // SavePreference alongside the value.
        SaveTimeLimit saveTimeLimit = new SaveTimeLimit();
        saveTimeLimit.setKey(shareId);
        saveTimeLimit.setTime(System.currentTimeMillis());
        SavePreference.save(MainApplication.getContext(), shareId, json, saveTimeLimit);
        return true;
    }

    /**
     * 跳转到FlyShareActivity
     */
    public boolean skipToFlyShareActivity(Context context, String shareId, List<FileMetaData> fileMetaDatas) {
        Intent intent = new Intent();
        intent.putExtra("shareId", shareId);
        intent.setClass(context, FlyShareActivity.class);
        // Needed when context is not an Activity, such as an application or service context;
        // Android refuses startActivity from such a context without the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 分享DroidKit的apk
     */
    public ResponseData sharemeapk() {
        ApkQuery apkQuery = new ApkQuery();
        AppMetaData appMetaData = apkQuery.getMe();
        ResponseData data = new ResponseData();
        // If the app's own metadata cannot be found, a not-found error body is returned and no
        // file is opened.
        if (appMetaData == null) {
            BuildErrorMessage.notFound(data, new Gson());
            return data;
        }
        FileInputStream inputStream = null;
        try {
            String url = appMetaData.getUrl();
            // The APK path from the metadata is opened directly and the open stream is handed to
            // the response, so whatever sends the response is left to close it.
            inputStream = new FileInputStream(url);
            data.setType(typeEnum.INPUTSTREAM);
            data.setMimeType("application/octet-stream");
            // An attachment disposition makes a browser save the bytes as droidkit.apk instead of
            // trying to display them.
            data.addHeader("Content-Disposition", "attachment;filename=droidkit.apk");
            data.setInputStream(inputStream);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening the file throws, for example when the path no longer exists;
        // the export-failure response replaces the download.
        return new ResponseError().exportFile();
    }

    /**
     * FlyShareHtml
     */
    public ResponseData flyshareindex() {
        String result = null;
        InputStream in = null;
        try {
            in = MainApplication.getContext().getAssets().open("ShareFile/index.html");
            // If the asset cannot be opened or read, result stays null and the response below is
            // sent with a null body but an HTML type.
            result = getString(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream on both success and failure; the null
            // check covers the case where open itself threw.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ResponseData data = new ResponseData();
        data.setType(typeEnum.TEXT);
        data.setMimeType("text/html");
        data.setJsonString(result);
        return data;
    }

    /**
     * Reads the whole stream as UTF-8 text, line by line. readLine drops line terminators and each
     * line gets "\n" appended, so "a\r\nb" becomes "a\nb\n": endings become LF and the text always
     * ends with a newline once any line is read, while an empty stream yields "".
     */
    private String getString(InputStream in) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuffer result = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            // A read failure keeps the lines read so far, so a partial page is returned instead of
            // nothing.
            e.printStackTrace();
        }
        return result.toString();
    }
}
