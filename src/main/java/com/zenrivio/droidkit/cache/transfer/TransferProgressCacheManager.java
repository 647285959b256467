package com.zenrivio.droidkit.cache.transfer;

import com.zenrivio.protocol.ProgressData;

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
}
