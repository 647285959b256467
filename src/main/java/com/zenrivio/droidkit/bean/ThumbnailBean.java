package com.zenrivio.droidkit.bean;

/**
 * A photo's thumbnail as PhotoCacheManager may keep it; nothing fills or reads one yet.
 */
public class ThumbnailBean {
}
