/*
 * Turns backup requests into protobuf byte streams: request picks a data category from the method
 * parameter, delegates to the matching getdata class, and wraps the stream it returns as an
 * octet-stream response. Every other method here returns null without reading its arguments, so
 * request is the only method that produces data. Each call creates fresh getdata objects, so
 * nothing is carried over between requests.
 */
package com.zenrivio.droidkit.model.googlebuf.backup;

import com.zenrivio.droidkit.model.common.IModel;
import com.zenrivio.droidkit.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupApk;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupApp;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupAudio;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupCalendar;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupCallLog;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupContact;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupDocument;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupFiles;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupInfo;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupMessage;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupPhoto;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupRingtone;
import com.zenrivio.droidkit.model.googlebuf.backup.getdata.BackupVideo;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.InputStream;

/**
 * 备份
 */
public class BackupModel implements IModel {

    /**
     * This and every following operation down to deleteFolder return null; callers get no response
     * object from them, and backup data comes only from request.
     */
    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progressDataIConsumer) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {

        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // The method parameter names the category; a value matching no case leaves inputStream
        // null, yet a stream-type response is still returned carrying that null stream.
        String method = (String) requestData.getParameters().get("method");
        InputStream inputStream = null;
        switch (method) {
            case "audio":
                // audio, video, photo, files, app and appapk pass the request on so their getdata
                // classes can read its JSON options; the other categories take no request input.
                inputStream = new BackupAudio().getAudio(requestData);
                break;
            case "video":
                inputStream = new BackupVideo().getVideo(requestData);
                break;
            case "photo":
                inputStream = new BackupPhoto().getPhoto(requestData);
                break;
            case "ringtone":
                inputStream = new BackupRingtone().getRingtone();
                break;
            case "files":
                inputStream = new BackupFiles().getFiles(requestData);
                break;
            case "document":
                // document and book both go through BackupDocument but with different types:
                // document_not_book excludes e-books, so a client wanting both sends two requests.
                inputStream = new BackupDocument().getDocument(DocumentType.document_not_book);
                break;
            case "book":
                inputStream = new BackupDocument().getDocument(DocumentType.book);
                break;
            case "app":
                // app lists installed apps through the app query, while appapk builds app entries
                // from APK files found by file search and apk goes through BackupDocument with the
                // apk type.
                inputStream = new BackupApp().getApp(requestData);
                break;
            case "appapk":
                inputStream = new BackupApk().getApk(requestData);
                break;
            case "apk":
                inputStream = new BackupDocument().getDocument(DocumentType.apk);
                break;
            case "zip":
                inputStream = new BackupDocument().getDocument(DocumentType.zip);
                break;
            case "contact":
                inputStream = new BackupContact().getContact();
                break;
            case "calllog":
                inputStream = new BackupCallLog().getCallLog();
                break;
            case "message":
                inputStream = new BackupMessage().getMessage();
                break;
            case "calendar":
                inputStream = new BackupCalendar().getCalendar();
                break;
            case "info":
                inputStream = new BackupInfo().getInfo();
                break;

        }
        // Every category shares one response shape: raw protobuf bytes sent as
        // application/octet-stream, with no per-category MIME type.
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputStream);
        return responseData;
    }
}
