/*
 * Registers one route, "/insertwifi", naming the insert method of WifiModel. Only this path is
 * stored as the key, so the local variable name has no effect on lookup.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WifiFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod restorewifi = new ReflectClassMethod();
        restorewifi.setClassName("com.zenrivio.droidkit.model.wifi.WifiModel");
        restorewifi.setMethod("insert");
        mReflectClassMap.put("/insertwifi", restorewifi);
    }
}
