package com.zenrivio.droidkit.cache.dbcache;

import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.SmsEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsCacheManager {

    private static volatile SmsCacheManager instance;
    private Map<Integer, List<SmsEntity>> smsEntityMap = new HashMap<>();
    private Map<Integer, List<SmsEntity>> mmsEntityMap = new HashMap<>();
    private Map<Integer, List<PartEntity>> partContentMap = new HashMap<>();
    private Map<Integer, String> addressMap = new HashMap<>();
    /**
     * Starts as null and stays null until setThreadsEntities is called. clear does not reset it.
     */
    private List<ThreadsEntity> threadsEntities;

    public static SmsCacheManager getInstance() {
        if (instance == null) {
            synchronized (SmsCacheManager.class) {
                if (instance == null) {
                    instance = new SmsCacheManager();
                }
            }
        }
        return instance;
    }

    private SmsCacheManager() {

    }

    /**
     * The maps are only filled through these live references, since the class has no setters for
     * them.
     */
    public Map<Integer, List<SmsEntity>> getSmsEntityMap() {
        return smsEntityMap;
    }

    public Map<Integer, List<SmsEntity>> getMmsEntityMap() {
        return mmsEntityMap;
    }

    public Map<Integer, List<PartEntity>> getPartContentMap() {
        return partContentMap;
    }

    public Map<Integer, String> getAddressMap() {
        return addressMap;
    }

    public List<ThreadsEntity> getThreadsEntities() {
        return threadsEntities;
    }

    public void setThreadsEntities(List<ThreadsEntity> threadsEntities) {
        this.threadsEntities = threadsEntities;
    }

    /**
     * Empties the four maps in place; threadsEntities is kept.
     */
    public void clear() {
        smsEntityMap.clear();
        mmsEntityMap.clear();
        partContentMap.clear();
        addressMap.clear();
    }


}
