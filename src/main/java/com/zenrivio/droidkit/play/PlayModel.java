/*
 * Opens a file by its path. A non-audio file goes to DefaultOpenFile with its MIME type. An audio
 * file starts the shared AudioPlayProxy and brings up PlayAudioActivity. The playlist is the
 * cached audio list of the file's folder, starting at the chosen file; if the file is not in that
 * list, it plays alone.
 */
package com.zenrivio.droidkit.play;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cache.dbcache.AudioCacheManager;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.model.file.FileClassification;
import com.zenrivio.droidkit.play.audio.AudioPlayProxy;
import com.zenrivio.droidkit.util.DefaultOpenFile;
import com.zenrivio.droidkit.view.play.PlayAudioActivity;
import com.zenrivio.droidkit.viewmodel.manager.AudioViewData;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a file: audio plays in the app's player (the songs of its folder as the playlist), anything else in
 * the app the system has for its type.
 */
public class PlayModel {

    public void play(Context context, FileMetaViewData data) {
        // The file id is used as the path, and with no category the type is judged from the MIME
        // type alone.
        play(context, data.getFileId(), null);
    }

    public void play(Context context, String path, String category) {
        String mime = FileClassification.getInstance().getMimeTypeFromUrl(path);
        // A category of "audio" skips the MIME test, so a file whose extension is not seen as
        // audio still plays in the app.
        if (!"audio".equals(category) && !"audio".equals(FileClassification.getInstance().getFileTypeMedia(mime))) {
            new DefaultOpenFile(context).OpenFile(path, mime);
            return;
        }
        new AudioOperaDb().queryAll();
        List<AudioViewData> playlist = new ArrayList<>();
        int index = 0;
        for (AudioBean audio : AudioCacheManager.getInstance().getAudioBeanListMap(new File(path).getParent())) {
            // If the path appears more than once, the last match becomes the index.
            if (audio.getUrl().equals(path)) {
                index = playlist.size();
            }
            playlist.add(viewData(audio.getName(), audio.getUrl()));
        }
        // This also catches the case where nothing matched and index 0 points at another song. For
        // example, a folder holding a and b with the path c gives index 0, which is a, so the list
        // is replaced by c alone.
        if (playlist.isEmpty() || !playlist.get(index).getUrl().equals(path)) {
            playlist.clear();
            playlist.add(viewData(new File(path).getName(), path));
            index = 0;
        }
        new AudioPlayProxy().play(playlist, index);
        Intent intent = new Intent(context, PlayAudioActivity.class);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static AudioViewData viewData(String name, String path) {
        AudioViewData data = new AudioViewData();
        data.setName(name);
        data.setUrl(path);
        // the player's cover is the picture embedded in the file
        data.setThumbnailUrl(path);
        return data;
    }
}
