/*
 * Registers the four APK routes, all pointing at the same ApkModel class name and told apart only
 * by method name.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ApkFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        // Each route gets its own ReflectClassMethod; parseGetRequest reads /previewapk's class
        // for filetype apk and diskapk, and parsePostRequest drops progress reports for
        // /apkupload.
        ReflectClassMethod apkupload=new ReflectClassMethod();
        apkupload.setClassName("com.zenrivio.droidkit.model.apk.ApkModel");
        apkupload.setMethod(Operation.upload);
        dict.put("/apkupload",apkupload);

        ReflectClassMethod previewapk=new ReflectClassMethod();
        previewapk.setClassName("com.zenrivio.droidkit.model.apk.ApkModel");
        previewapk.setMethod(Operation.preview);
        dict.put("/previewapk",previewapk);

        ReflectClassMethod apklist=new ReflectClassMethod();
        apklist.setClassName("com.zenrivio.droidkit.model.apk.ApkModel");
        apklist.setMethod(Operation.list);
        dict.put("/apklist",apklist);

        ReflectClassMethod deleteapk=new ReflectClassMethod();
        deleteapk.setClassName("com.zenrivio.droidkit.model.apk.ApkModel");
        deleteapk.setMethod(Operation.delete);
        dict.put("/deleteapk",deleteapk);

    }
}
