package com.zenrivio.droidkit.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

/**
 * 日历缓存数据管理类
 */
public class CalendarCacheManager {


    private static volatile CalendarCacheManager instance;
    private Map<String, Long> calendarMap = new HashMap<>();
    private Map<String, Long> calendarEventMap = new HashMap<>();


    /**
     * Double-checked locking: volatile makes other threads see the instance only after
     * construction.
     */
    public static CalendarCacheManager getInstance() {
        if (instance == null) {
            synchronized (CalendarCacheManager.class) {
                if (instance == null) {
                    instance = new CalendarCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a miss.
     */
    public long getCalendarMap(String key) {
        if (calendarMap.containsKey(key)) {
            return calendarMap.get(key);
        }
        return -1;
    }

    /**
     * Returns the live map, so changes made through it alter the cache.
     */
    public Map<String, Long> getCalendarMap() {
        return calendarMap;
    }

    public void setCalendarMap(Map<String, Long> calendarMap) {
        this.calendarMap = calendarMap;
    }

    public Map<String, Long> getCalendarEventMap() {
        return calendarEventMap;
    }

    /**
     * Uses the same -1 rule as the calendar lookup.
     */
    public long getCalendarEventMap(String key) {
        if (calendarEventMap.containsKey(key)) {
            return calendarEventMap.get(key);
        }
        return -1;

    }

    public void setCalendarEventMap(Map<String, Long> calendarEventMap) {
        this.calendarEventMap = calendarEventMap;
    }

}
