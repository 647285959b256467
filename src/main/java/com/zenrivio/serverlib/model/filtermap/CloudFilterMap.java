/*
 * Fills the shared route map with five CloudModel entries, each naming its class by a fully
 * qualified string. The method names are string literals, not Operation constants, so the compiler
 * checks neither the class name nor the methods.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers the cloud routes, all on CloudModel; the three auth-code keys differ only in the
 * method each one calls.
 */
public class CloudFilterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod cloudmodel;
        // Each route gets a new object because the map keeps references. Reusing one instance
        // would leave every key pointing at the last method set.
        cloudmodel = new ReflectClassMethod();
        cloudmodel.setClassName("com.zenrivio.droidkit.model.cloud.CloudModel");
        // The key "/cloudtranfer" must be requested exactly as it is spelled here, and it leads to
        // "load", not to a method named after the path.
        cloudmodel.setMethod("load");
        classMethodMap.put("/cloudtranfer", cloudmodel);

        cloudmodel = new ReflectClassMethod();
        cloudmodel.setClassName("com.zenrivio.droidkit.model.cloud.CloudModel");
        // "/cloudplay" maps to "play"; again the method is not named after the path.
        cloudmodel.setMethod("play");
        classMethodMap.put("/cloudplay", cloudmodel);

        cloudmodel = new ReflectClassMethod();
        cloudmodel.setClassName("com.zenrivio.droidkit.model.cloud.CloudModel");
        cloudmodel.setMethod("auth2code");
        classMethodMap.put("/auth2code", cloudmodel);

        cloudmodel = new ReflectClassMethod();
        cloudmodel.setClassName("com.zenrivio.droidkit.model.cloud.CloudModel");
        cloudmodel.setMethod("pcloudauth2code");
        classMethodMap.put("/pcloudauth2code", cloudmodel);

        cloudmodel = new ReflectClassMethod();
        cloudmodel.setClassName("com.zenrivio.droidkit.model.cloud.CloudModel");
        cloudmodel.setMethod("boxauth2code");
        classMethodMap.put("/boxauth2code", cloudmodel);

    }
}
