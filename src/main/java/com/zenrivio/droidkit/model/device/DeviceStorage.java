/*
 * Builds a list of StorageData entries for internal storage and each storage volume, with total
 * and available bytes taken from StatFs. getInfo adds the data partition as INTERNAL, then
 * getSdcardList appends volumes from getExtSDCardPaths. On API 24+ that enumerates StorageManager
 * volumes and reads each path by reflection; otherwise, or on error, it calls the hidden
 * getVolumePaths. If nothing is found it falls back to the primary external storage directory. The
 * volume equal to primary external storage is tagged SDCARD and the others SECONDARYSDCARD, whose
 * path is also recorded through RecordUtil.
 */
package com.zenrivio.droidkit.model.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.device.EnumStorageKind;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @说明:设备存储相关信息
 **/

public class DeviceStorage {
    private static final String TAG=DeviceStorage.class.getName();
    /**
     * 获取设备存储信息
     *
     * @return
     */
    public List<StorageData> getInfo()
    {
        // If getSdcardList throws midway, entries added before the failure stay in the returned
        // list.
        List<StorageData> storageDataList=new ArrayList<>();
        try{
            String sdcardRoot =Environment.getDataDirectory().getPath();
            long sdcardSize = getTotalSize(sdcardRoot);
            // Internal storage is reported only when its total size is positive.
            if(sdcardSize>0){
                StorageData sd=new StorageData();
                sd.setStorageKind(EnumStorageKind.INTERNAL);
                sd.setTotalSize(sdcardSize);
                sd.setAvailable(getAvailableSize(sdcardRoot));
                storageDataList.add(sd);
            }
            getSdcardList(storageDataList);

        }catch (Exception ex)
        {
            ex.printStackTrace();
            LogMessagerUtil.error(getClass(),"读写出错："+ex.getMessage());
        }
        return storageDataList;
    }

    public void getSdcardList(List<StorageData> storageDataList) {
        // Each volume path is compared to this one by exact string equality to decide between
        // SDCARD and SECONDARYSDCARD.
        File rootSd = Environment.getExternalStorageDirectory();
        String rootSdPath=rootSd.getAbsolutePath();

        List<SdcardData> sdcardDatas = this.getExtSDCardPaths();
        for (SdcardData sdcardData : sdcardDatas) {
            String sdcardRoot = sdcardData.getPath();
            long sdcardSize = this.getTotalSize(sdcardRoot);
            // Volumes reporting zero total size are skipped. A path StatFs cannot stat throws
            // IllegalArgumentException, which ends the whole scan in getInfo's catch.
            if (sdcardSize > 0) {
                StorageData sc = new StorageData();

                if (sdcardData.getPath().equals(rootSdPath)) {
                    sc.setStorageKind(EnumStorageKind.SDCARD);
                } else {
                    //当sdcard 目录 与名称等为包含关系时，则过滤。
                    sc.setStorageKind(EnumStorageKind.SECONDARYSDCARD);
                    // Any secondary path that is a substring of the primary path is skipped, e.g.
                    // "/storage/emulated" against "/storage/emulated/0".
                    if (rootSdPath.contains(sdcardData.getPath())) {
                        LogMessagerUtil.logERROR(TAG, "android sdcard contains another");
                        continue;
                    }
                    // The stored path is rewritten only when it differs. With several secondary
                    // volumes, the last one processed remains recorded.
                    String savedPath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
                    if (!sdcardData.getPath().equals(savedPath)) {
                        RecordUtil.getInstance().writeOrupdate(MainApplication.getContext(), "secondary_sdcard_path", sdcardData.getPath());
                    }
                }
                sc.setRootPath(sdcardRoot);
                sc.setTotalSize(sdcardSize);
                sc.setAvailable(this.getAvailableSize(sdcardRoot));
                sc.setDescription(sdcardData.getDescription());
                storageDataList.add(sc);
            }
        }
    }

    /**
     * 获取对应存储总量 单位byte
     * @param path
     * @return
     */
    private long getTotalSize(String path)
    {
        StatFs statFs=new StatFs(path);
        long blockSize=statFs.getBlockSize();
        long totalBlocks=statFs.getBlockCount();
        // Block size and count are widened to long before multiplying, so large volumes don't
        // overflow int, e.g. 4096 × 1,000,000 = 4,096,000,000 bytes.
        long totalSize=blockSize*totalBlocks;

        return totalSize;
    }

    /**
     * 获取对应存储可用量
     * @param path
     * @return
     */
    private long getAvailableSize(String path)
    {
        StatFs statFs=new StatFs(path);
        long blockSize=statFs.getBlockSize();
        // Counts only blocks free and available to applications.
        long availableBlocks=statFs.getAvailableBlocks();
        long availableSize=blockSize*availableBlocks;
        return availableSize;
    }

    /**
     * 获取存储卡路径，获取不到时使用默认外部存储目录
     */
    public List<SdcardData> getExtSDCardPaths() {
        List<SdcardData> paths = this.getSdcard();
        // The fallback is a single entry with the primary external directory and no description.
        if (null == paths || paths.size() == 0) {
            paths = new ArrayList<>();
            String defaultPath = Environment.getExternalStorageDirectory().getPath();
            SdcardData pathData = new SdcardData();
            pathData.setPath(defaultPath);
            paths.add(pathData);
        }
        return paths;
    }

    private List<SdcardData> getSdcard() {
        List<SdcardData> paths = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                paths = new ArrayList<>();
                StorageManager mStorageManager = (StorageManager) MainApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
                // getPathFile is called by reflection. If it is missing, the exception reaches the
                // catch, which discards volumes already collected and uses getStoragePath instead.
                List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
                if (volumes != null) {
                    for (StorageVolume obj : volumes) {
                        String description = obj.getDescription(MainApplication.getContext());
                        SdcardData pathData = new SdcardData();
                        pathData.setDescription(description);
                        Class<?> clazz = StorageVolume.class;
                        Method getPathMethod = clazz.getMethod("getPathFile");
                        File path = (File) getPathMethod.invoke(obj);
                        // Volumes without a path or with an empty path are left out.
                        if (null != path) {
                            String storage = path.getAbsolutePath();
                            if (!TextUtils.isEmpty(storage)) {
                                pathData.setPath(storage);
                                paths.add(pathData);
                            }
                        }
                    }
                }
            } else {
                paths = this.getStoragePath();
            }
        } catch (Exception e) {
            paths = this.getStoragePath();
        }
        return paths;
    }

    private List<SdcardData> getStoragePath() {
        List<SdcardData> paths = new ArrayList<>();
        try {
            StorageManager mManager = (StorageManager) MainApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
            Class<?> clazz = StorageManager.class;
            Method getVolumePathsMethod = clazz.getMethod("getVolumePaths");
            // Entries built from getVolumePaths carry no description. A reflection failure returns
            // an empty list, which getExtSDCardPaths replaces with the default directory.
            String[] volumePaths = (String[]) getVolumePathsMethod.invoke(mManager);
            if (volumePaths != null) {
                for (String volumePath : volumePaths) {
                    if (!TextUtils.isEmpty(volumePath)) {
                        SdcardData item = new SdcardData();
                        item.setPath(volumePath);
                        paths.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "getStoragePath() failed" + ex.getMessage());
        }
        return paths;
    }
}
