package com.zenrivio.droidkit.cache.dbcache;

import com.zenrivio.droidkit.bean.AudioBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频缓存数据管理类
 */
public class AudioCacheManager {

    private static volatile AudioCacheManager instance;
    private Map<String, List<AudioBean>> audioBeanListMap = new HashMap<>();


    public static AudioCacheManager getInstance() {
        if (instance == null) {
            synchronized (AudioCacheManager.class) {
                if (instance == null) {
                    instance = new AudioCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * A null path returns a new list merging every cached list. An unknown path returns a new
     * empty list. A known path returns the stored list itself, not a copy.
     */
    public List<AudioBean> getAudioBeanListMap(String path) {
        if (path == null) {
            Collection<List<AudioBean>> lists = audioBeanListMap.values();
            List<AudioBean> audioBeans = new ArrayList<>();
            for (List<AudioBean> list : lists) {
                audioBeans.addAll(list);
            }
            return audioBeans;
        }
        if (!audioBeanListMap.containsKey(path)) {
            return new ArrayList<>();
        }
        return audioBeanListMap.get(path);
    }

    /**
     * Replaces the map reference. Later lookups and clear act on the given map.
     */
    public void setAudioBeanListMap(Map<String, List<AudioBean>> audioBeanListMap) {
        this.audioBeanListMap = audioBeanListMap;
    }


    public void clear() {
        audioBeanListMap.clear();
    }


}
