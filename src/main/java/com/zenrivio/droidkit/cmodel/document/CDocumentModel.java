/*
 * Builds document lists by running one full "document" search through FileSearchModel and
 * filtering it by the media type FileClassification gives each mime type. list pages that filtered
 * list in the background, and statistical sums all documents. delete removes only the file.
 * transfer sends paths to the peer's /fileupload route with no album.
 */
package com.zenrivio.droidkit.cmodel.document;

import android.graphics.Bitmap;

import com.zenrivio.droidkit.cmodel.common.CMediaBaseModel;
import com.zenrivio.droidkit.cmodel.common.StatisticalResult;
import com.zenrivio.droidkit.cmodel.common.TransferEntity;
import com.zenrivio.droidkit.model.file.FileClassification;
import com.zenrivio.droidkit.model.file.FileSearchModel;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.view.viewinterface.DeleteRequestModel;
import com.zenrivio.droidkit.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The phone's documents by the document categories word, excel, ppt, pdf, txt and epub (null: all of them).
 */
public class CDocumentModel extends CMediaBaseModel<List<FileMetaData>> {

    /**
     * The category's documents, in path order.
     */
    public List<FileMetaData> query(String category) {
        FileSearchData searchData = new FileSearchData();
        searchData.setType("document");
        searchData.setStart("0");
        // A count of Integer.MAX_VALUE fetches every document in one result, so each call rescans
        // all of them.
        searchData.setCount(String.valueOf(Integer.MAX_VALUE));
        ResponseListData<FileMetaData> found = new ResponseListData<>();
        new FileSearchModel().buildResponseListData(searchData, found);
        List<FileMetaData> items = new ArrayList<>();
        // Only txt and epub differ from FileClassification's media names, mapping to text and
        // book; word, excel, ppt and pdf are compared unchanged. Example: category epub keeps
        // items whose mime classifies as book.
        String media = "txt".equals(category) ? "text" : "epub".equals(category) ? "book" : category;
        for (FileMetaData data : found.getDataList()) {
            // A null category keeps every item; media is then null but is never used, because the
            // first test short-circuits.
            if (category == null || media.equals(FileClassification.getInstance().getFileTypeMedia(data.getMime()))) {
                items.add(data);
            }
        }
        return items;
    }

    @Override
    public void list(PageQueryRequestModel pageQuery, IConsumer<List<FileMetaData>> iConsumer) {
        // The whole category is queried again for every page request, then page slices it; the
        // result is cast back to the list that page produced.
        new RxJavaUtil<PageQueryRequestModel>().syncRun(pageQuery, p -> page(query(pageQuery.getCategory()), pageQuery),
                result -> iConsumer.accept((List<FileMetaData>) result));
    }

    /**
     * Documents have no albums.
     */
    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> iConsumer) {
        // The empty list is delivered at once, on the caller's thread.
        iConsumer.accept(Collections.emptyList());
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        // Only the url is used, and no database row is touched, unlike CMediaBaseModel.deleteFile.
        FileUtil.delete(deleteRequestModel.getUrl());
    }

    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        // Documents get no picture, so MediaThumbnail callers receive null.
        return null;
    }

    @Override
    public StatisticalResult statistical() {
        long size = 0;
        List<FileMetaData> items = query(null);
        for (FileMetaData data : items) {
            size += data.getSize();
        }
        return statistical(new long[]{items.size(), size});
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo, List<TransferEntity> entityList, IConsumer<ProgressData> iConsumer) {
        // Uploads carry the type "documents" and no album id.
        send(commonInfo, entityList, "/fileupload", null, "documents", iConsumer);
    }
}
