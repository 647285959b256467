package com.zenrivio.droidkit.bean;

/**
 * A photo as PhotoCacheManager may keep it per folder; nothing fills or reads one yet.
 */
public class OriginPhotoBean {
}
