/*
 * Registers a single route, "/logcat", bound by a new ReflectClassMethod to the "list" method of
 * the logcat model class.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class LogCatFilterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod logcatModel = new ReflectClassMethod();
        logcatModel.setClassName("com.zenrivio.droidkit.model.logcat.LogCatModel");
        logcatModel.setMethod("list");
        classMethodMap.put("/logcat", logcatModel);
    }
}
