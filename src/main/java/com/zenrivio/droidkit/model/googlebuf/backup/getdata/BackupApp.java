/*
 * Builds a protobuf device message of installed apps, optionally limited to package names the
 * client sends. When the request carries JSON, it is read as a list of package names and the app
 * query runs with true; otherwise the query runs with false and every returned package is
 * included. Each selected app becomes one entry, and the serialized message is returned as an
 * in-memory stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBApp;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.model.apk.ApkQuery;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份
 */

public class BackupApp {
    public InputStream getApp(RequestData data) {
        List<String> includes = new ArrayList<>();
        List<AppMetaData> appMetaDatas;
        if (data.getJson() != null) {
            // For example, JSON ["com.a","com.b"] keeps only those two packages; names that are
            // not returned by the query add nothing.
            includes = FastTransJson.fromToListJson(data.getJson(), String.class);
            appMetaDatas = new ApkQuery().list(AppMetaData.class, true);
        } else {
            appMetaDatas = new ApkQuery().list(AppMetaData.class, false);
            for (AppMetaData appMetaData : appMetaDatas) {
                includes.add(appMetaData.getPackageName());
            }
        }

        List<IMBApp> apps = new ArrayList<>();
        for (AppMetaData appMetaData : appMetaDatas) {
            // contains scans the whole include list for each app, so the cost grows with apps
            // times requested names.
            if (!includes.contains(appMetaData.getPackageName())) {
                continue;
            }
            // Null strings become "" because protobuf setters reject null; unlike BackupApk, the
            // flag comes from the app metadata and no path field is set.
            IMBApp imbApp = IMBApp.newBuilder().
                    setAId(appMetaData.getId()).
                    setAFlage(appMetaData.getFlage()).
                    setAName(appMetaData.getName() == null ? "" : appMetaData.getName()).
                    setAPackageName(appMetaData.getPackageName() == null ? "" : appMetaData.getPackageName()).
                    setASize(appMetaData.getSize()).
                    setAVersionCode(appMetaData.getVersionCod()).
                    setAVersion(appMetaData.getVersionName() == null ? "" : appMetaData.getVersionName()).
                    setAThumbnailUrl(appMetaData.getThumbnailUrl() == null ? "" : appMetaData.getThumbnailUrl()).
                    setASrcPath(appMetaData.getUrl() == null ? "" : appMetaData.getUrl()).
                    setADownloadUrl(appMetaData.getDownloadUrl() == null ? "" : appMetaData.getDownloadUrl()).
                    build();
            apps.add(imbApp);
        }
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllApp(apps).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
