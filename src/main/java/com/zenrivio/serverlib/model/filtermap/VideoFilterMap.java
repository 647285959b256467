/*
 * Registers ten video routes into the caller's map, each binding a flat path to a method name on
 * VideoModel. Several keys differ from the method they name, so this table, not a naming rule,
 * decides which method a path reaches. Because put replaces existing values, the order in which
 * filter maps fill a shared map decides which entry survives a key clash.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class VideoFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod videoalbumlist = new ReflectClassMethod();
        videoalbumlist.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        // The method name is camel-cased albumList while the key is all lower case; the recorded
        // string keeps that exact case.
        videoalbumlist.setMethod("albumList");
        mReflectClassMap.put("/videoalbumlist", videoalbumlist);

        ReflectClassMethod playvideo = new ReflectClassMethod();
        playvideo.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        playvideo.setMethod("play");
        mReflectClassMap.put("/playvideo", playvideo);

        ReflectClassMethod videolist = new ReflectClassMethod();
        videolist.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        videolist.setMethod("list");
        mReflectClassMap.put("/videolist", videolist);

        ReflectClassMethod previewvideo = new ReflectClassMethod();
        previewvideo.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        previewvideo.setMethod("preview");
        mReflectClassMap.put("/previewvideo", previewvideo);

        ReflectClassMethod videoupload = new ReflectClassMethod();
        videoupload.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        videoupload.setMethod("upload");
        mReflectClassMap.put("/videoupload", videoupload);

        ReflectClassMethod deletevideo = new ReflectClassMethod();
        deletevideo.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        deletevideo.setMethod("delete");
        mReflectClassMap.put("/deletevideo", deletevideo);

        // "/prevideopack" names preparepack and "/videopack" names pack, so the pre prefix in the
        // key selects a separate method rather than a variant of pack.
        ReflectClassMethod prevideopack = new ReflectClassMethod();
        prevideopack.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        prevideopack.setMethod("preparepack");
        mReflectClassMap.put("/prevideopack", prevideopack);

        ReflectClassMethod videopack = new ReflectClassMethod();
        videopack.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        videopack.setMethod("pack");
        mReflectClassMap.put("/videopack", videopack);

        ReflectClassMethod erasevideo = new ReflectClassMethod();
        erasevideo.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        erasevideo.setMethod("erase");
        mReflectClassMap.put("/erasevideo", erasevideo);

        // eigenvalue.
        ReflectClassMethod vedioeigenvalue = new ReflectClassMethod();
        vedioeigenvalue.setClassName("com.zenrivio.droidkit.model.media.video.VideoModel");
        vedioeigenvalue.setMethod("eigenvalue");
        // The key is spelled vedioeigenvalue while the method is eigenvalue, so lookups must use
        // the key exactly as written here.
        mReflectClassMap.put("/vedioeigenvalue", vedioeigenvalue);
    }
}
