/*
 * Registers the audio routes, each pointing at the AudioModel class name with a different method,
 * covering album and track lists, preview, detail, upload, delete, pack preparation and packing,
 * erase and eigenvalue.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AudioFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        // /audioalbumlist uses the same albumList method as /calendarlist, so the class name, not
        // the method, separates the two handlers.
        ReflectClassMethod audioalbumlist=new ReflectClassMethod();
        audioalbumlist.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        audioalbumlist.setMethod(Operation.albumList);
        dict.put("/audioalbumlist",audioalbumlist);

        ReflectClassMethod audiolist=new ReflectClassMethod();
        audiolist.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        audiolist.setMethod(Operation.list);
        dict.put("/audiolist",audiolist);

        // parseGetRequest reads this entry's class name for unrouted GETs with filetype=audio.
        ReflectClassMethod previewaudio=new ReflectClassMethod();
        previewaudio.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        previewaudio.setMethod(Operation.preview);
        dict.put("/previewaudio",previewaudio);

        ReflectClassMethod audiodetail=new ReflectClassMethod();
        audiodetail.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        audiodetail.setMethod(Operation.mediadetail);
        dict.put("/audiodetail",audiodetail);

        // Unlike /apkupload, this path is not excluded from progress reporting in
        // parsePostRequest.
        ReflectClassMethod audioupload=new ReflectClassMethod();
        audioupload.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        audioupload.setMethod(Operation.upload);
        dict.put("/audioupload",audioupload);

        ReflectClassMethod delete=new ReflectClassMethod();
        delete.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        delete.setMethod(Operation.delete);
        dict.put("/deleteaudio",delete);

        // /preaudiopack maps to preparepack and /audiopack to pack, two separate entries with
        // separate methods.
        ReflectClassMethod preparepack=new ReflectClassMethod();
        preparepack.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        preparepack.setMethod(Operation.preparepack);
        dict.put("/preaudiopack",preparepack);

        ReflectClassMethod audiopack=new ReflectClassMethod();
        audiopack.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        audiopack.setMethod(Operation.pack);
        dict.put("/audiopack",audiopack);

        // The local names drop the audio prefix, but the keys keep it: /deleteaudio and
        // /eraseaudio.
        ReflectClassMethod erase=new ReflectClassMethod();
        erase.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        erase.setMethod(Operation.erase);
        dict.put("/eraseaudio",erase);

        ReflectClassMethod eigenvalue=new ReflectClassMethod();
        eigenvalue.setClassName("com.zenrivio.droidkit.model.media.audio.AudioModel");
        eigenvalue.setMethod(Operation.eigenvalue);
        dict.put("/audioeigenvalue",eigenvalue);
    }
}
