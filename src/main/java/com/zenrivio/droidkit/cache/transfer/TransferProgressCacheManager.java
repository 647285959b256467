package com.zenrivio.droidkit.cache.transfer;

import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest progress of each transfer task and posts it on EventBus.
 */
public class TransferProgressCacheManager {
    private static volatile TransferProgressCacheManager instance;
    private final Map<String, ProgressData> progressMap = new ConcurrentHashMap<>();

    public static TransferProgressCacheManager getInstance() {
        if (instance == null) {
            synchronized (TransferProgressCacheManager.class) {
                if (instance == null) {
                    instance = new TransferProgressCacheManager();
                }
            }
        }
        return instance;
    }

    public void post(ProgressData progressData) {
        String key = progressData.getMemberId() != null ? progressData.getMemberId() : progressData.getPath();
        if (key != null) {
            progressMap.put(key, progressData);
        }
        EventBus.getDefault().post(progressData);
    }

    /**
     * At start: a transfer still marked running was cut off by the app's end and counts as failed.
     */
    public void updateTransferRecord() {
        for (ProgressData progressData : progressMap.values()) {
            if (progressData.getTaskEnum() == TaskEnum.running) {
                progressData.setTaskEnum(TaskEnum.failed);
            }
        }
    }

    /**
     * One receive entry per file of an accepted ask, under its group id, for post to update.
     */
    public void generenteReceiveGroupProgressData(TransferAsk transferAsk) {
        if (transferAsk.getDownloadDatas() == null) {
            return;
        }
        int index = 0;
        for (DownloadData downloadData : transferAsk.getDownloadDatas()) {
            ProgressData progressData = new ProgressData();
            progressData.setType(ProgressDataType.receive);
            progressData.setTaskEnum(TaskEnum.running);
            progressData.setGroupId(transferAsk.getGroupId());
            progressData.setMemberId(transferAsk.getGroupId() + "_" + index++);
            progressData.setFileName(downloadData.getName());
            progressData.setCategory(downloadData.getFileType());
            progressMap.put(progressData.getMemberId(), progressData);
        }
    }
}
