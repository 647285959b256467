/*
 * Registers eleven photo routes, all bound to one photo model class, so the router can look up by
 * path which method to call by reflection. Several paths do not share the method's name: for
 * example, "/createalbum" maps to "createfolder" and "/deletealbum" maps to "deleteFolder".
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PhotoFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // A new instance is needed for each entry because put stores the reference. One reused
        // object would leave every path pointing at the final method.
        ReflectClassMethod photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("albumList");
        classMethodMap.put("/photoalbumlist", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("list");
        classMethodMap.put("/photolist", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("delete");
        classMethodMap.put("/deletephoto", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("upload");
        classMethodMap.put("/photoupload", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("preview");
        classMethodMap.put("/photopreview", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("preparepack");
        // "/prephotopack" and "/photopack" are two separate keys, bound to "preparepack" and
        // "pack". The file model uses the same method names under other paths, and the class name
        // tells them apart.
        classMethodMap.put("/prephotopack", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("pack");
        classMethodMap.put("/photopack", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("createfolder");
        classMethodMap.put("/createalbum", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("erase");
        classMethodMap.put("/erasephoto", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("deleteFolder");
        // "deleteFolder" is camel case while "createfolder" above is lowercase. Names are passed
        // unchanged, so their case is part of the method name.
        classMethodMap.put("/deletealbum", photoModel);

        photoModel = new ReflectClassMethod();
        photoModel.setClassName("com.zenrivio.droidkit.model.media.photo.PhotoModel");
        photoModel.setMethod("eigenvalue");
        // If another filter map puts one of these paths, whichever runs later in RequestMapping's
        // list wins, because HashMap.put replaces the stored value.
        classMethodMap.put("/photoeigenvalue", photoModel);
    }
}
