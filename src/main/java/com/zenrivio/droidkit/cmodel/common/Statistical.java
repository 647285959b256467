/*
 * Maps an ExploreVM category to a [count, size] pair and runs the work through RxJavaUtil.syncRun,
 * writing the result into the vm before the callback sees it. Images, audio, video and contacts
 * are counted by their databases. Documents, apk and zip are counted by a full file search. Audio
 * groupings are counted by grouping CAudioModel rows, and document subtypes go through
 * CDocumentModel.
 */
package com.zenrivio.droidkit.cmodel.common;

import android.os.Environment;

import com.zenrivio.droidkit.bean.AudioBean;
import com.zenrivio.droidkit.cmodel.audio.CAudioModel;
import com.zenrivio.droidkit.cmodel.document.CDocumentModel;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.db.PhotoOperaDb;
import com.zenrivio.droidkit.db.VideoOperaDb;
import com.zenrivio.droidkit.model.file.FileSearchModel;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts what the phone holds of a category, in the background.
 */
public class Statistical {

    /**
     * Writes the count and size of vm's category into vm, then hands them ([count, size]) to
     * callback on the main thread; a category it can't count gives no callback.
     */
    public void getCount(ExploreVM vm, IConsumer<Object> callback) {
        // The lambda's return value is what callback receives. When count returns null, vm keeps
        // its previous count and size.
        new RxJavaUtil<ExploreVM>().syncRun(vm, o -> {
            long[] value = count(vm.getCategory());
            if (value != null) {
                vm.setCount(value[0]);
                vm.setSize(value[1]);
            }
            return value;
        }, callback);
    }

    private long[] count(String category) {
        // category must not be null: a switch on a null String throws NullPointerException.
        switch (category) {
            case "image":
                return new PhotoOperaDb().getCount();
            case "audio":
                return new AudioOperaDb().getCount();
            case "video":
                return new VideoOperaDb().getCount();
            case "contact":
                return new ContactOperaDb().getCount();
            case "documents":
                // The documents category is searched under the type "document", while apk and zip
                // are already valid search types and pass through as they are.
                return search("document");
            case "apk":
            case "zip":
                return search(category);
            case "files":
                // Only the entries directly under external storage are counted, not what they
                // contain, and the size is always 0 for this category.
                List<String> names = FileUtil.list(Environment.getExternalStorageDirectory().getAbsolutePath());
                long files = 0;
                if (names != null) {
                    for (String name : names) {
                        // Names with a leading dot are skipped, so a root holding DCIM, Music and
                        // .thumbnails counts 2.
                        if (!name.startsWith(".")) {
                            files++;
                        }
                    }
                }
                return new long[]{files, 0};
            case "song":
            case "audio_album":
            case "singer":
            case "ring":
            case "sound_recording":
                // The count is of distinct keys from CAudioModel.group, while the size sums every
                // track. Example: under audio_album, three songs in two albums give [2, the bytes
                // of all three].
                Set<String> groups = new HashSet<>();
                long size = 0;
                for (AudioBean audio : new CAudioModel().query(category)) {
                    groups.add(CAudioModel.group(category, audio));
                    size += audio.getSize();
                }
                return new long[]{groups.size(), size};
            case "word":
            case "excel":
            case "ppt":
            case "pdf":
            case "txt":
            case "epub":
                long bytes = 0;
                List<FileMetaData> documents = new CDocumentModel().query(category);
                for (FileMetaData data : documents) {
                    bytes += data.getSize();
                }
                // The count is the number of matching documents, and the size is their summed
                // getSize.
                return new long[]{documents.size(), bytes};
            default:
                return null;
        }
    }

    private long[] search(String type) {
        FileSearchData searchData = new FileSearchData();
        searchData.setType(type);
        searchData.setStart("0");
        // A count of Integer.MAX_VALUE asks for every match in a single result.
        searchData.setCount(String.valueOf(Integer.MAX_VALUE));
        ResponseListData<FileMetaData> result = new ResponseListData<>();
        new FileSearchModel().buildResponseListData(searchData, result);
        long size = 0;
        for (FileMetaData data : result.getDataList()) {
            size += data.getSize();
        }
        // The list's length is the count and the summed sizes are the total.
        return new long[]{result.getDataList().size(), size};
    }
}
