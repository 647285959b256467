/*
 * Registers seventeen restore routes into a caller-supplied map. Each key is a path under
 * "/restore/", and each value is a new ReflectClassMethod that names the same RestoreModel class
 * plus a method. The map is filled in place and nothing is returned, so the caller owns the map
 * and decides when map runs. Map.put replaces any earlier value for a key, so when filter maps
 * share one map, whichever puts a given path last keeps it.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RestoreFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        // Each route gets its own ReflectClassMethod instance. Reusing one object with different
        // setters would leave every key pointing at that same object, and so at whatever method
        // name was set last. Both setters run before put, so the stored entry already holds its
        // class and method.
        ReflectClassMethod message = new ReflectClassMethod();
        message.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        message.setMethod("message");
        // Class and method are plain strings, so nothing here checks that RestoreModel actually
        // has a method called message. In this and most entries below, the last path segment
        // equals the method name.
        mReflectClassMap.put("/restore/message", message);

        ReflectClassMethod contact = new ReflectClassMethod();
        contact.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        contact.setMethod("contact");
        mReflectClassMap.put("/restore/contact", contact);

        ReflectClassMethod photo = new ReflectClassMethod();
        photo.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        photo.setMethod("photo");
        mReflectClassMap.put("/restore/photo", photo);

        ReflectClassMethod video = new ReflectClassMethod();
        video.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        video.setMethod("video");
        mReflectClassMap.put("/restore/video", video);

        ReflectClassMethod audio = new ReflectClassMethod();
        audio.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        audio.setMethod("audio");
        mReflectClassMap.put("/restore/audio", audio);

        ReflectClassMethod app = new ReflectClassMethod();
        app.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        app.setMethod("app");
        mReflectClassMap.put("/restore/app", app);

        ReflectClassMethod calendar = new ReflectClassMethod();
        calendar.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        calendar.setMethod("calendar");
        mReflectClassMap.put("/restore/calendar", calendar);

        ReflectClassMethod calllog = new ReflectClassMethod();
        calllog.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        calllog.setMethod("calllog");
        mReflectClassMap.put("/restore/calllog", calllog);

        ReflectClassMethod ringtone = new ReflectClassMethod();
        ringtone.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        ringtone.setMethod("ringtone");
        mReflectClassMap.put("/restore/ringtone", ringtone);

        ReflectClassMethod document = new ReflectClassMethod();
        document.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        document.setMethod("document");
        mReflectClassMap.put("/restore/document", document);

        ReflectClassMethod book = new ReflectClassMethod();
        book.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        book.setMethod("book");
        mReflectClassMap.put("/restore/book", book);

        ReflectClassMethod apk = new ReflectClassMethod();
        apk.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        apk.setMethod("apk");
        mReflectClassMap.put("/restore/apk", apk);

        ReflectClassMethod install = new ReflectClassMethod();
        install.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        install.setMethod("install");
        mReflectClassMap.put("/restore/install", install);

        ReflectClassMethod zip = new ReflectClassMethod();
        zip.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        zip.setMethod("zip");
        mReflectClassMap.put("/restore/zip", zip);

        // "/restore/wifi" is a different key from the "/insertwifi" that WifiFilterMap registers,
        // so both entries can sit in the same map without replacing each other.
        ReflectClassMethod wifi = new ReflectClassMethod();
        wifi.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        wifi.setMethod("wifi");
        mReflectClassMap.put("/restore/wifi", wifi);

        ReflectClassMethod info = new ReflectClassMethod();
        info.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        info.setMethod("info");
        mReflectClassMap.put("/restore/info", info);

        // This is the only restore entry whose path segment and method differ: the key ends in
        // file, but the method recorded is upload. A lookup of "/restore/file" therefore yields
        // upload. Renaming the key leaves the method unchanged, and the reverse also holds.
        ReflectClassMethod file = new ReflectClassMethod();
        file.setClassName("com.zenrivio.droidkit.model.googlebuf.restore.RestoreModel");
        file.setMethod("upload");
        mReflectClassMap.put("/restore/file", file);
    }
}
