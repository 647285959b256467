/*
 * Registers twelve file-management routes, all bound to one file model class, so the router can
 * map each request path to a class and method. Route names and method names differ in places; for
 * example, "/prefilepack" maps to "preparepack" and "/managerfilesearch" maps to "search".
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FileFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // Reassigned to a new instance for each route. The map stores references, so reusing one
        // object would make every path share the last settings.
        ReflectClassMethod filemodel;

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        // Unlike every other entry here, this one sets only the class name. No setMethod call is
        // made, so its method is whatever a new ReflectClassMethod holds by default.
        classMethodMap.put("/file", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("upload");
        classMethodMap.put("/fileupload", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("list");
        classMethodMap.put("/filelist", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("delete");
        classMethodMap.put("/deletefile", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("createfolder");
        classMethodMap.put("/createfolder", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("preparepack");
        // "/prefilepack" and "/filepack" are separate keys, pointing at "preparepack" and "pack"
        // in the same class.
        classMethodMap.put("/prefilepack", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("pack");
        classMethodMap.put("/filepack", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("search");
        classMethodMap.put("/managerfilesearch", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("rename");
        classMethodMap.put("/renamefile", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("move");
        classMethodMap.put("/movefile", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("copy");
        classMethodMap.put("/copyfile", filemodel);

        filemodel = new ReflectClassMethod();
        filemodel.setClassName("com.zenrivio.droidkit.model.file.FileModel");
        filemodel.setMethod("refreshmedia");
        // Putting a path that an earlier filter map already registered replaces that entry. This
        // is because RequestMapping feeds every filter map into one HashMap.
        classMethodMap.put("/refreshmedia", filemodel);

    }
}
