/*
 * Adds a single entry to the given map, binding the path "/ringtonelist" to the list method of
 * RingtoneModel, stored as class and method name strings.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RingtoneFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod ringtonelist = new ReflectClassMethod();
        ringtonelist.setClassName("com.zenrivio.droidkit.model.ringtone.RingtoneModel");
        ringtonelist.setMethod("list");
        mReflectClassMap.put("/ringtonelist", ringtonelist);
    }
}
