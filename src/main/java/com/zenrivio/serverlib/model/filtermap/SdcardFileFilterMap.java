/*
 * Registers five file-operation routes for SdcardFileModel into the shared map. Each route maps a
 * flat path to a method of that class by name. Each entry is a separate object stored with put, so
 * a duplicate key from another filter map would replace this one or be replaced by it, depending
 * on call order.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class SdcardFileFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.droidkit.model.file.secondarysdcard.SdcardFileModel");
        upload.setMethod("upload");
        mReflectClassMap.put("/sdcardfileupload", upload);


        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.droidkit.model.file.secondarysdcard.SdcardFileModel");
        list.setMethod("list");
        mReflectClassMap.put("/sdcardfilelist", list);


        // Key word order is not uniform. The upload and list keys put "file" before the verb,
        // while delete, createfolder and rename put the verb first, so lookups must use these
        // exact strings.
        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.droidkit.model.file.secondarysdcard.SdcardFileModel");
        delete.setMethod("delete");
        mReflectClassMap.put("/sdcarddeletefile", delete);


        ReflectClassMethod createfolder = new ReflectClassMethod();
        createfolder.setClassName("com.zenrivio.droidkit.model.file.secondarysdcard.SdcardFileModel");
        createfolder.setMethod("createfolder");
        mReflectClassMap.put("/sdcardcreatefolder", createfolder);


        ReflectClassMethod rename = new ReflectClassMethod();
        rename.setClassName("com.zenrivio.droidkit.model.file.secondarysdcard.SdcardFileModel");
        rename.setMethod("rename");
        mReflectClassMap.put("/sdcardrenamefile", rename);
    }
}
