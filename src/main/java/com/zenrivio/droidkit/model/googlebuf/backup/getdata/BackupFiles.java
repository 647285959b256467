/*
 * Answers a request to list a folder's files as a protobuf message. It parses the request's JSON
 * into a query, lists the names under the parent folder, keeps those containing the search text,
 * builds metadata for each, and serializes the existing entries as file messages inside one device
 * message returned as a stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.googlebuf.backup.file.FileQuery;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupFiles {
    public InputStream getFiles(RequestData data){
        FileQuery fileQuery = FastTransJson.fromToJson(data.getJson(),FileQuery.class);
        // JSON that cannot be parsed into a query yields a null stream rather than an empty
        // message.
        if (fileQuery == null) {
            return null;
        }
        List<FileMetaData> listFiles = getFileMetaData(fileQuery.getParentId(),fileQuery.getSearchName());

        List<IMBDeviceOuterClass.IMBFiles> cfiles = new ArrayList<>();

        for (FileMetaData listFile : listFiles) {
            // Entries whose metadata reports they no longer exist are left out.
            if (!listFile.isExist()) continue;
            // The format is 0 for a folder and 1 for anything else; nullable text fields become
            // "".
            IMBDeviceOuterClass.IMBFiles iFile = IMBDeviceOuterClass.IMBFiles.newBuilder()
                    .setFPath(listFile.getFileId()==null?"":listFile.getFileId())
                    .setFDateTime(listFile.getCreateTime())
                    .setFParentName(listFile.getParentId()==null?"":listFile.getParentId())
                    .setFDownloadUrl(listFile.getDownloadUrl()==null?"":listFile.getDownloadUrl())
                    .setFFormat(listFile.isFolder()?0:1)
                    .setFMimeType(listFile.getMime()==null?"":listFile.getMime())
                    .setFName(listFile.getFileName()==null?"":listFile.getFileName())
                    .setFSize(listFile.getSize())
                    .setFThumbnailUrl(listFile.getThumbnailUrl()==null?"":listFile.getThumbnailUrl())
                    .build();

            cfiles.add(iFile);
        }

        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllFiles(cfiles)
                .build();

        return new ByteArrayInputStream(device.toByteArray());
    }

    private List<FileMetaData> getFileMetaData(String parentId, String searchName){
        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        // A parent id that FileUtil treats as the root is swapped for the external-storage path
        // before listing.
        if (FileUtil.isRootDirectory(parentId)) {
            parentId = Environment.getExternalStorageDirectory().getPath();
        }
        List<String> fileIds = FileUtil.list(parentId);
        BuildFileMeta buildFileMeta = new BuildFileMeta();
        for (String fileId : fileIds) {
            // The name filter is a plain substring test with no case folding. An empty or null
            // search name keeps every entry, while "doc" keeps "mydoc.txt" but not "Doc.txt".
            if(!TextUtils.isEmpty(searchName)){
                if (!fileId.contains(searchName)){
                    continue;
                }
            }
            // Metadata is built from the parent path joined with the listed name, and entries with
            // null metadata are skipped.
            FileMetaData fileMeta = buildFileMeta.getFileMetaData(FileUtil.combine(parentId, fileId));
            if (fileMeta != null) {
                fileMetaDataList.add(fileMeta);
            }
        }
        return fileMetaDataList;
    }
}
