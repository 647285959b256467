/*
 * Adds two transfer-control routes, "/transfercancel" and "/transferretry", each naming the
 * same-named method on TransferFileModel. Each is a new ReflectClassMethod stored with put, so a
 * matching key put later by another filter map would replace it.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferFileFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod transfercancel = new ReflectClassMethod();
        transfercancel.setClassName("com.zenrivio.droidkit.model.transfer.TransferFileModel");
        transfercancel.setMethod("transfercancel");
        mReflectClassMap.put("/transfercancel", transfercancel);

        ReflectClassMethod transferretry = new ReflectClassMethod();
        transferretry.setClassName("com.zenrivio.droidkit.model.transfer.TransferFileModel");
        transferretry.setMethod("transferretry");
        mReflectClassMap.put("/transferretry", transferretry);
    }
}
