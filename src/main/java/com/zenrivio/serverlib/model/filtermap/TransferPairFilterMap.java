/*
 * Registers three pairing routes on TransferPairModel, each path spelled the same as the method it
 * names. Nothing is read from the map, so calling map again only overwrites these keys with
 * equivalent new entries.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferPairFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod transferask = new ReflectClassMethod();
        transferask.setClassName("com.zenrivio.droidkit.model.transfer.TransferPairModel");
        transferask.setMethod("transferask");
        mReflectClassMap.put("/transferask", transferask);

        ReflectClassMethod transferanswer = new ReflectClassMethod();
        transferanswer.setClassName("com.zenrivio.droidkit.model.transfer.TransferPairModel");
        transferanswer.setMethod("transferanswer");
        mReflectClassMap.put("/transferanswer", transferanswer);

        // Unlike the other two keys, this one has no transfer prefix, so lookups must use
        // "/getgrouptask" exactly.
        ReflectClassMethod getgrouptask = new ReflectClassMethod();
        getgrouptask.setClassName("com.zenrivio.droidkit.model.transfer.TransferPairModel");
        getgrouptask.setMethod("getgrouptask");
        mReflectClassMap.put("/getgrouptask", getgrouptask);
    }
}
