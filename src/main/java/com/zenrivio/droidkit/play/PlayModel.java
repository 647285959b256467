package com.zenrivio.droidkit.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivio.droidkit.util.MimeTypeUtils;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;

import java.io.File;

/**
 * Opens a file: the app the system has for its type.
 */
public class PlayModel {

    public void play(Context context, FileMetaViewData data) {
        play(context, data.getFileId(), null);
    }

    public void play(Context context, String path, String category) {
        String name = new File(path).getName();
        String mime = MimeTypeUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
