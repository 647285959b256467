/*
 * Plain bean for the device reply, filled through setters. deviceBrand, appStore, imei, deviceFirm
 * and storageDataList have setters but no getters, so this class's methods cannot read them back.
 * Fields that are never set stay null.
 */
package com.zenrivio.protocol.response.device;

import java.util.List;

/**
 * The /deviceinfo reply.
 */
public class DeviceInfoData {
    private String deviceName;
    private String deviceModel;
    private String deviceBrand;
    private String screenSize;
    private String androidVersion;
    /**
     * A string like the other descriptive fields; no value range is enforced here.
     */
    private String subPlatform;
    private String appStore;
    private String imei;
    private String phoneNumber;
    private String deviceFirm;
    /**
     * One StorageData per volume; the list is stored as passed to setStorageDataList, with no copy
     * or check made here.
     */
    private List<StorageData> storageDataList;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getSubPlatform() {
        return subPlatform;
    }

    public void setSubPlatform(String subPlatform) {
        this.subPlatform = subPlatform;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDeviceFirm(String deviceFirm) {
        this.deviceFirm = deviceFirm;
    }

    public void setStorageDataList(List<StorageData> storageDataList) {
        this.storageDataList = storageDataList;
    }
}
