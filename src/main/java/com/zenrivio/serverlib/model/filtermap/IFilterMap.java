/*
 * Each implementation adds its path-to-ReflectClassMethod entries into the single map it is given.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public interface IFilterMap {
    /**
     * Map.put replaces an existing key, so when two maps register the same path, the later call
     * wins.
     */
    void map(Map<String, ReflectClassMethod> classMethodMap);
}
