/*
 * Backs up the files of one document category, such as zip archives, books, other documents or
 * APKs. It searches for file metadata of that category through the file-search model, converts
 * each existing file into a document message and places the list in the device message's repeated
 * field for that category. The result is returned as bytes or as an in-memory stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.model.file.FileSearchModel;
import com.zenrivio.droidkit.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupDocument {

    public InputStream getDocument(DocumentType type){
        return new ByteArrayInputStream(getDocumentBytes(type));
    }

    /**
     * The search result may be null, which the loop below guards against, and files that no longer
     * exist are skipped, so the document list can be empty.
     */
    public byte[] getDocumentBytes(DocumentType type){
        // Search the files of the given type
        List<FileMetaData> fileMetaData = getFileMetaData(type);
        // Build new document meta list
        List<IMBDeviceOuterClass.IMBDocument> documents = new ArrayList<>();
        if(fileMetaData != null) {
            for (FileMetaData fileMetaDatum : fileMetaData) {
                if (!fileMetaDatum.isExist()) continue;
                IMBDeviceOuterClass.IMBDocument document = IMBDeviceOuterClass.IMBDocument.newBuilder()
                        .setDCreateTime(fileMetaDatum.getCreateTime())

                        .setDDownloadUrl(fileMetaDatum.getDownloadUrl() == null ? "" : fileMetaDatum.getDownloadUrl())
                        .setDFilePath(fileMetaDatum.getFileId() == null ? "" : fileMetaDatum.getFileId())
                        .setDFileSize(fileMetaDatum.getSize())
                        .setDName(fileMetaDatum.getFileName() == null ? "" : fileMetaDatum.getFileName())
                        .setDParentName(fileMetaDatum.getParentId() == null ? "" : fileMetaDatum.getParentId())
                        .setDFileType(fileMetaDatum.getMimeType() == null ? "" : fileMetaDatum.getMimeType())
                        .setDPackageName(fileMetaDatum.getPackageName() == null ? "" : fileMetaDatum.getPackageName())
                        .setDVersion(fileMetaDatum.getVersion() == null ? "" : fileMetaDatum.getVersion())
                        .setDMimeType(fileMetaDatum.getMime() == null ? "" : fileMetaDatum.getMime())
                        .setIsDelete(false)
                        .build();

                documents.add(document);
            }
        }

        IMBDeviceOuterClass.IMBDevice device = null;
        // The same document list goes into a different repeated field for each category, so a
        // reader finds zip archives, plain documents, books and APKs apart.
        switch (type){
            case zip:
                device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                        .addAllZipped(documents)
                        .build();
                break;
            case document_not_book:
                device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                        .addAllDocument(documents)
                        .build();
                break;
            case book:
                device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                        .addAllBook(documents)
                        .build();
                break;
            case apk:
                device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                        .addAllApk(documents)
                        .build();
                break;
        }

        return device.toByteArray();
    }

    /**
     * Requests up to 1000000 results, starting at "0", for the category named by type.toString(),
     * and fills one shared response object.
     */
    private List<FileMetaData> getFileMetaData(DocumentType type){
        FileSearchData fileSearchData = new FileSearchData();
        fileSearchData.setCount(1000000+"");
        fileSearchData.setStart("0");
        fileSearchData.setType(type.toString());
        ResponseListData<FileMetaData> fileResponseListData = new ResponseListData<>();

        try{
            FileSearchModel fileSearchModel = new FileSearchModel();
            // Repeats the search until a call returns a non-empty list. After an empty page, the
            // start offset is taken from the response, and the loop ends when that offset is -1.
            while (true) {
                fileSearchModel.buildResponseListData(fileSearchData, fileResponseListData);
                if ((fileResponseListData.getDataList() != null && fileResponseListData.getDataList().size()>0) ){
                    break;
                }
                // Updates the request's start from the response before the next call, so each
                // iteration asks for a different range.
                fileSearchData.setStart(String.valueOf(fileResponseListData.getStart()));
                if (fileResponseListData.getStart() == -1) {
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure yields an empty list with start -1 instead of propagating the exception.
            fileResponseListData.setStart(-1);
            fileResponseListData.setDataList(new ArrayList<>());
        }
        // This can be null if the search ends at start -1 without ever setting a list, which is
        // why the caller checks for null.
        return fileResponseListData.getDataList();
    }
}
