/*
 * Collects a snapshot of device details and storage volumes and returns it as a protobuf
 * IMBDevice, with the details in its info field, serialized to an in-memory stream. getInfo first
 * turns each storage entry into a Storage message. It then fills the IMBInfo with the device
 * fields, the result of isTablet, the current time and the storage list. String fields that may be
 * null are replaced with empty strings, because protobuf setters reject null.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import android.content.Context;
import android.content.res.Configuration;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBInfo;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.model.device.AndroidDeviceInfo;
import com.zenrivio.droidkit.model.device.DeviceStorage;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupInfo {

    /**
     * Creates new AndroidDeviceInfo and DeviceStorage readers on each call, so every returned
     * stream reflects the device state at call time. The whole message is held in memory as one
     * byte array.
     */
    public InputStream getInfo() {
        AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();
        DeviceStorage deviceStorage = new DeviceStorage();
        List<IMBInfo.Storage> storages = new ArrayList<>();
        // Each storage entry becomes one Storage message, and its storage kind is sent as its
        // toString text.
        for (StorageData storageData : deviceStorage.getInfo()) {
            IMBInfo.Storage storage = IMBInfo.Storage.newBuilder()
                    .setStorageDescription(storageData.getDescription() == null ? "" : storageData.getDescription())
                    .setStorageKind(storageData.getStorageKind().toString())
                    .setStorageRootPath(storageData.getRootPath() == null ? "" : storageData.getRootPath())
                    .setTotalSize(storageData.getTotalSize())
                    .setAvailableSize(storageData.getAvailable()).build();
            storages.add(storage);
        }
        // The battery level is sent as text through string concatenation, so a level of 80 becomes
        // "80". The update time is the wall-clock time in milliseconds when this message is built.
        // isGoogle is true only when the sub-platform equals "google" exactly, with case counted.
        IMBDeviceOuterClass.IMBInfo imbInfo = IMBDeviceOuterClass.IMBInfo.newBuilder()
                .setDevAppVersion(ServerConfig.getInstance().getVersion())
                .setDevBaseband(androidDeviceInfo.getBaseBand() == null ? "" : androidDeviceInfo.getBaseBand())
                .setDevModel(androidDeviceInfo.getDeviceModel() == null ? "" : androidDeviceInfo.getDeviceModel())
                .setDevName(androidDeviceInfo.getDeviceName() == null ? "" : androidDeviceInfo.getDeviceName())
                .setDevScreenResolution(androidDeviceInfo.getScreenSize() == null ? "" : androidDeviceInfo.getScreenSize())
                .setIsPad(isTablet(MainApplication.getContext()))
                .setIsGoogle(androidDeviceInfo.getSubPlatform().equals("google"))
                .setDevSerialNumber(androidDeviceInfo.getSerialNumber() == null ? "" : androidDeviceInfo.getSerialNumber())
                .setDevBrand(androidDeviceInfo.getBrand())
                .setUpdateTime(System.currentTimeMillis())
                .setDevBatteryLevel(androidDeviceInfo.getBatteryLevel() + "")
                .setDevVersion(androidDeviceInfo.getAndroidVersion() != null ? androidDeviceInfo.getAndroidVersion() : "")
                .addAllStorage(storages).build();
        // Wraps the info in an IMBDevice, the same outer message the other backup readers here
        // fill with their own lists.
        IMBDeviceOuterClass.IMBDevice imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .setInfo(imbInfo).build();
        byte[] bytes = imbDevice.toByteArray();
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Masks the screen layout down to its size bits and compares them with the large size. Large
     * and extra-large screens count as tablets, while small and normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
