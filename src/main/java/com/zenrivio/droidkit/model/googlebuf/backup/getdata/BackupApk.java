/*
 * Builds a protobuf device message listing APK files found on storage. getFileMetaData runs a file
 * search for the apk document type, getApkBytes turns each result whose file still exists into an
 * app entry and serializes the whole list, and getApk wraps those bytes in a stream. A failed
 * search yields an empty message instead of an error.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBApp;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.model.file.FileSearchModel;
import com.zenrivio.droidkit.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份数据
 */

public class BackupApk {
    public InputStream getApk(RequestData data) {
        // The whole message is built and serialized in memory before any byte is sent.
        byte[] bytes = getApkBytes();

        return new ByteArrayInputStream(bytes);
    }

    public byte[] getApkBytes() {
        List<FileMetaData> fileMetaData = getFileMetaData(DocumentType.apk);

        List<IMBApp> apps = new ArrayList<>();

        if (fileMetaData != null) {
            for (FileMetaData data : fileMetaData) {
                // Results whose file no longer exists are dropped from the message.
                if (!data.isExist()) {
                    continue;
                }
                // Protobuf builders reject null for string fields, so each nullable string falls
                // back to ""; every file-based entry gets flag 0, with the file id as path and the
                // url as source path.
                IMBApp imbApp = IMBApp.newBuilder().
                        setAId(data.getApkId()).
                        setAFlage(0).
                        setAPath(data.getFileId() == null ? "" : data.getFileId()).
                        setAName(data.getFileName() == null ? "" : data.getFileName()).
                        setAPackageName(data.getPackageName() == null ? "" : data.getPackageName()).
                        setASize(data.getSize()).
                        setAVersionCode(data.getVersionCode()).
                        setAVersion(data.getVersion() == null ? "" : data.getVersion()).
                        setAThumbnailUrl(data.getThumbnailUrl() == null ? "" : data.getThumbnailUrl()).
                        setASrcPath(data.getUrl() == null ? "" : data.getUrl()).
                        setADownloadUrl(data.getDownloadUrl() == null ? "" : data.getDownloadUrl()).
                        build();

                apps.add(imbApp);
            }
        }
        // An empty list still serializes to a valid message that has no app entries.
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllApp(apps).build();
        return imbDevice.toByteArray();
    }

    private List<FileMetaData> getFileMetaData(DocumentType documentType) {
        FileSearchData fileSearchData = new FileSearchData();
        // A single page of up to 1000000 entries from offset 0 is requested, so normally all
        // matches come back in one call.
        fileSearchData.setCount(String.valueOf(1000000));
        fileSearchData.setStart("0");
        fileSearchData.setType(documentType.toString());
        ResponseListData responseListData = new ResponseListData<FileMetaData>();
        try {
            FileSearchModel fileSearchModel = new FileSearchModel();
            // The loop stops at the first page that has any entries; an empty page moves start to
            // the offset the search reports and tries again, until the search reports -1. Only
            // that first non-empty page is returned.
            do {
                fileSearchModel.buildResponseListData(fileSearchData, responseListData);
                if (responseListData.getDataList() != null && responseListData.getDataList().size() > 0) {
                    break;
                }
                fileSearchData.setStart(String.valueOf(responseListData.getStart()));
            } while (responseListData.getStart() != -1);
        } catch (Exception ex) {
            // Any search failure resets the result to an empty list, so callers get an empty
            // message instead of an exception.
            responseListData.setStart(-1L);
            responseListData.setDataList(new ArrayList<FileMetaData>());
        }

        return responseListData.getDataList();
    }
}
