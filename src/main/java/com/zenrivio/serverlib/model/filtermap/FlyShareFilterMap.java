/*
 * Registers three routes on one share model class, each as its own ReflectClassMethod. The path
 * "/shareindex" maps to the method "flyshareindex", so path and method name differ for that entry.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FlyShareFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        // Reassigned to a new ReflectClassMethod for each route, so each map entry keeps its own
        // class and method names.
        ReflectClassMethod flyMethod;

        flyMethod = new ReflectClassMethod();
        flyMethod.setClassName("com.zenrivio.droidkit.model.flyshare.FlyShareModel");
        flyMethod.setMethod("list");
        classMethodMap.put("/flysharelist", flyMethod);

        flyMethod = new ReflectClassMethod();
        flyMethod.setClassName("com.zenrivio.droidkit.model.flyshare.FlyShareModel");
        flyMethod.setMethod("sharemeapk");
        classMethodMap.put("/sharemeapk", flyMethod);

        flyMethod = new ReflectClassMethod();
        flyMethod.setClassName("com.zenrivio.droidkit.model.flyshare.FlyShareModel");
        flyMethod.setMethod("flyshareindex");
        classMethodMap.put("/shareindex", flyMethod);
    }
}
