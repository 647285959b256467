package com.zenrivio.droidkit.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话缓存数据管理类
 */
public class CallLogCacheManager {
    private static volatile CallLogCacheManager instance;
    private Map<String, Long> callLogMap = new HashMap<>();


    public static CallLogCacheManager getInstance() {
        if (instance == null) {
            synchronized (CallLogCacheManager.class) {
                if (instance == null) {
                    instance = new CallLogCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Yields -1 for an absent key; a stored -1 reads the same.
     */
    public long getCallLogMap(String key) {
        if (callLogMap.containsKey(key)) {
            return callLogMap.get(key);
        }
        return -1;
    }

    /**
     * Hands out the live map; callers that modify it change the cache.
     */
    public Map<String, Long> getCallLogMap() {
        return callLogMap;
    }

    public void setCallLogMap(Map<String, Long> callLogMap) {
        this.callLogMap = callLogMap;
    }


    /**
     * Empties the current map in place, including one supplied through setCallLogMap.
     */
    public void clear() {
        callLogMap.clear();
    }

}
