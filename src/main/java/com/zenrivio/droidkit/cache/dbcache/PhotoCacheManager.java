package com.zenrivio.droidkit.cache.dbcache;

import com.zenrivio.droidkit.bean.OriginPhotoBean;
import com.zenrivio.droidkit.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片缓存管理类
 */
public class PhotoCacheManager {
    private static volatile PhotoCacheManager instance;
    private Map<String, List<OriginPhotoBean>> originPhotoBeans = new HashMap<>();
    private Map<String, ThumbnailBean> thumbnailMap = new HashMap<>();

    public static PhotoCacheManager getInstance() {
        if (instance == null) {
            synchronized (PhotoCacheManager.class) {
                if (instance == null) {
                    instance = new PhotoCacheManager();
                }
            }
        }
        return instance;
    }

    private PhotoCacheManager() {

    }


    /**
     * A null path returns a new list merging every folder's photos. An unknown path returns a new
     * empty list. A known path returns the stored list itself.
     */
    public List<OriginPhotoBean> getOriginPhotoBeans(String path) {
        if (path == null) {
            Collection<List<OriginPhotoBean>> lists = originPhotoBeans.values();
            // This local list hides the field of the same name inside this branch.
            List<OriginPhotoBean> originPhotoBeans = new ArrayList<>();
            for (List<OriginPhotoBean> list : lists) {
                originPhotoBeans.addAll(list);
            }
            return originPhotoBeans;
        }
        if (!originPhotoBeans.containsKey(path)) {
            return new ArrayList<>();
        }
        return originPhotoBeans.get(path);
    }

    public void setOriginPhotoBeans(Map<String, List<OriginPhotoBean>> originPhotoBeans) {
        this.originPhotoBeans = originPhotoBeans;
    }

    /**
     * Returns the live map; callers' changes alter the cache.
     */
    public Map<String, ThumbnailBean> getThumbnailMap() {
        return thumbnailMap;
    }

    public void setThumbnailMap(Map<String, ThumbnailBean> thumbnailMap) {
        this.thumbnailMap = thumbnailMap;
    }

    /**
     * Empties both maps in place, including maps supplied through the setters.
     */
    public void clear() {
        thumbnailMap.clear();
        originPhotoBeans.clear();
    }


}
