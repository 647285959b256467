package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers the seventeen "/restore/..." paths, each pointing at a method of the one RestoreModel
 * class. The shared "/restore/" prefix keeps these keys apart from the single-segment paths the
 * other maps put into the same map.
 */
public class RestoreFilterMap implements IFilterMap {
    /**
     * Adds entries to the caller's map. A null map throws NullPointerException on the first put.
     * An existing entry with the same path is replaced, so whichever map runs last wins.
     */
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        // Each entry gets its own ReflectClassMethod, so later changes to one entry never touch
        // another.
        ReflectClassMethod m1 = new ReflectClassMethod();
        // The class name is a plain string, so the compiler will not catch a rename or move of
        // RestoreModel. It has to be updated here by hand, in every entry.
        m1.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m1.setMethod("message");
        mReflectClassMap.put("/restore/message", m1);

        ReflectClassMethod m2 = new ReflectClassMethod();
        m2.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m2.setMethod("contact");
        mReflectClassMap.put("/restore/contact", m2);

        ReflectClassMethod m3 = new ReflectClassMethod();
        m3.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m3.setMethod("photo");
        mReflectClassMap.put("/restore/photo", m3);

        ReflectClassMethod m4 = new ReflectClassMethod();
        m4.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m4.setMethod("video");
        mReflectClassMap.put("/restore/video", m4);

        ReflectClassMethod m5 = new ReflectClassMethod();
        m5.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m5.setMethod("audio");
        mReflectClassMap.put("/restore/audio", m5);

        ReflectClassMethod m6 = new ReflectClassMethod();
        m6.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m6.setMethod("app");
        mReflectClassMap.put("/restore/app", m6);

        ReflectClassMethod m7 = new ReflectClassMethod();
        m7.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m7.setMethod("calendar");
        mReflectClassMap.put("/restore/calendar", m7);

        ReflectClassMethod m8 = new ReflectClassMethod();
        m8.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m8.setMethod("calllog");
        mReflectClassMap.put("/restore/calllog", m8);

        ReflectClassMethod m9 = new ReflectClassMethod();
        m9.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m9.setMethod("ringtone");
        mReflectClassMap.put("/restore/ringtone", m9);

        ReflectClassMethod m10 = new ReflectClassMethod();
        m10.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m10.setMethod("document");
        mReflectClassMap.put("/restore/document", m10);

        ReflectClassMethod m11 = new ReflectClassMethod();
        m11.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m11.setMethod("book");
        mReflectClassMap.put("/restore/book", m11);

        ReflectClassMethod m12 = new ReflectClassMethod();
        m12.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m12.setMethod("apk");
        mReflectClassMap.put("/restore/apk", m12);

        ReflectClassMethod m13 = new ReflectClassMethod();
        m13.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m13.setMethod("install");
        mReflectClassMap.put("/restore/install", m13);

        ReflectClassMethod m14 = new ReflectClassMethod();
        m14.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m14.setMethod("zip");
        mReflectClassMap.put("/restore/zip", m14);

        ReflectClassMethod m15 = new ReflectClassMethod();
        m15.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m15.setMethod("wifi");
        mReflectClassMap.put("/restore/wifi", m15);

        ReflectClassMethod m16 = new ReflectClassMethod();
        m16.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m16.setMethod("info");
        mReflectClassMap.put("/restore/info", m16);

        ReflectClassMethod m17 = new ReflectClassMethod();
        m17.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        m17.setMethod("upload");
        // This is the one entry whose last path segment differs from its method: "/restore/file"
        // calls "upload". Renaming either side alone breaks the pairing.
        mReflectClassMap.put("/restore/file", m17);
    }
}
