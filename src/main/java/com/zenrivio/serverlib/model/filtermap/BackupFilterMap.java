/*
 * Registers the backup routes, sending each one to the BackupModel class name with a method that
 * selects what to back up: messages, contacts, media kinds, apps, calendar, call log, documents,
 * books, apk files, a zip, info and files.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Every key starts with /backup/, and in each entry the method value equals the path's last
 * segment, e.g. /backup/calllog maps to calllog and /backup/appapk to appapk.
 */
public class BackupFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        //对应/backup/message 请求
        ReflectClassMethod message=new ReflectClassMethod();
        // The class name is repeated as a literal in every entry, so renaming that class means
        // editing each of them.
        message.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        message.setMethod(Operation.message);
        dict.put("/backup/message",message);

        //对应/backup/contact 请求
        ReflectClassMethod contact=new ReflectClassMethod();
        contact.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        contact.setMethod(Operation.contact);
        dict.put("/backup/contact",contact);

        //对应/backup/photo 请求
        ReflectClassMethod photo=new ReflectClassMethod();
        photo.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        photo.setMethod(Operation.photo);
        // photo, video and audio reuse the constants that also name the media kinds used
        // elsewhere; only the class name ties them to backup here.
        dict.put("/backup/photo",photo);

        //对应/backup/video 请求
        ReflectClassMethod video=new ReflectClassMethod();
        video.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        video.setMethod(Operation.video);
        dict.put("/backup/video",video);

        //对应/backup/audio 请求
        ReflectClassMethod audio=new ReflectClassMethod();
        audio.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        audio.setMethod(Operation.audio);
        dict.put("/backup/audio",audio);

        //对应/backup/app 请求
        ReflectClassMethod app=new ReflectClassMethod();
        app.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        app.setMethod(Operation.app);
        // app is distinct from appapk below; this entry backs up by the app method, not the
        // installed apps' apk files.
        dict.put("/backup/app",app);

        //对应/backup/calendar 请求
        ReflectClassMethod calendar=new ReflectClassMethod();
        calendar.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        calendar.setMethod(Operation.calendar);
        dict.put("/backup/calendar",calendar);

        //对应/backup/calllog 请求
        ReflectClassMethod calllog=new ReflectClassMethod();
        calllog.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        calllog.setMethod(Operation.calllog);
        dict.put("/backup/calllog",calllog);

        //对应/backup/ringtone 请求
        ReflectClassMethod ringtone=new ReflectClassMethod();
        ringtone.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        ringtone.setMethod(Operation.ringtone);
        dict.put("/backup/ringtone",ringtone);

        //对应/backup/document 请求
        ReflectClassMethod document=new ReflectClassMethod();
        document.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        document.setMethod(Operation.document);
        dict.put("/backup/document",document);

        //对应/backup/book 请求
        ReflectClassMethod book=new ReflectClassMethod();
        book.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        book.setMethod(Operation.book);
        dict.put("/backup/book",book);

        //备份所有apk
        ReflectClassMethod apk=new ReflectClassMethod();
        apk.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        apk.setMethod(Operation.apk);
        dict.put("/backup/apk",apk);

        //备份所有已安装应用的apk
        ReflectClassMethod appapk=new ReflectClassMethod();
        appapk.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        appapk.setMethod(Operation.appapk);
        dict.put("/backup/appapk",appapk);

        // zip, info and files have no path of their own beyond their method name, following the
        // same /backup/<method> pattern as the entries above.
        ReflectClassMethod zip=new ReflectClassMethod();
        zip.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        zip.setMethod(Operation.zip);
        dict.put("/backup/zip",zip);

        // info backs /backup/info on the same BackupModel class.
        ReflectClassMethod info=new ReflectClassMethod();
        info.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        info.setMethod(Operation.info);
        dict.put("/backup/info",info);

        // files backs /backup/files, the last entry of the table.
        ReflectClassMethod files=new ReflectClassMethod();
        files.setClassName("com.zenrivio.droidkit.model.googlebuf.backup.BackupModel");
        files.setMethod(Operation.files);
        dict.put("/backup/files",files);
    }
}
