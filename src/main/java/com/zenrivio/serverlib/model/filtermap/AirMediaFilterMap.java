/*
 * Adds a single entry, so that the "/mediaupload" key resolves to the method named by
 * Operation.upload on the AirMedia model class.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers "/mediaupload" to AirMediaModel's upload. A POST here with a filename header gets
 * progress reporting.
 */
public class AirMediaFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        ReflectClassMethod mediaupload=new ReflectClassMethod();
        mediaupload.setClassName("com.zenrivio.droidkit.model.airmedia.AirMediaModel");
        // The method name comes from the Operation constant rather than from a string literal
        // here.
        mediaupload.setMethod(Operation.upload);
        dict.put("/mediaupload",mediaupload);
    }
}
